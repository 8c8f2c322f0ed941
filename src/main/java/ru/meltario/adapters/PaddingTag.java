/*
 * Holds the spacer view PaddingAdapter resizes; BaseAdapter.createTag builds it reflectively.
 */
package ru.meltario.adapters;

import android.widget.LinearLayout;

class PaddingTag
{
	LinearLayout padding;
}
