/*
 * Holds the single text view of a row that SimpleListAdapter.fillView writes to.
 */
package ru.meltario.adapters;

import android.widget.TextView;

class SimpleListTag {
	TextView text;
}
