/*
 * Repeats one layout a chosen number of times as disabled rows. The items are bare placeholder
 * objects, so there is nothing to bind per row.
 */
package ru.meltario.adapters;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class StaticViewAdapter extends BaseAdapter<Object, Object> {
	/**
	 * Builds size distinct placeholders. A size of zero, or a negative size, gives an empty list
	 * because the loop never runs.
	 */
	private static List<Object> list(int size) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < size; i++) {
			list.add(new Object());
		}
		return list;
	}

	public StaticViewAdapter(Activity activity, int layout, int size) {
		super(activity, list(size), layout);
	}

	public StaticViewAdapter(Activity activity, int layout) {
		// The layout is shown exactly once.
		super(activity, list(1), layout);
	}


	@Override
	public void fillView(Object o, Object item) {

	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
