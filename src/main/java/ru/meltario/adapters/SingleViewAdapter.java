/*
 * Shows one custom, non-clickable row. It backs the list with a single empty placeholder string,
 * so exactly one view is built from the given resource.
 */
package ru.meltario.adapters;

import android.app.Activity;

import java.util.Arrays;

/**
 * Адаптер для кастомного экрана
 * Tag - должен соответствовать resource
 *
 */
public class SingleViewAdapter<Tag> extends BaseAdapter<Object, Tag> {
	public SingleViewAdapter(Activity activity, int resource) {
		super(activity, Arrays.asList(new Object[]{new String()}), resource);
	}
	
	/**
	 * The placeholder carries no data, so it is dropped and only the tag is passed on.
	 */
	public void fillView(Tag tag, Object item) {
		fillView(tag);
	}
	
	public void fillView(Tag tag) {
		
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}


}
