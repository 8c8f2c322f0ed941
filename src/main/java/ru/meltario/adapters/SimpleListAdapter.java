/*
 * Shows each item as one line of text by writing its string form into the row's text view. The
 * varargs and List constructors default to the item_list layout.
 */
package ru.meltario.adapters;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import ru.meltario.baseapp.R;

public class SimpleListAdapter<T> extends BaseAdapter<T, SimpleListTag> {
	public SimpleListAdapter(Activity activity, T... ts) {
		super(activity, Arrays.asList(ts), R.layout.item_list);
	}

	public SimpleListAdapter(Activity activity, List<T> items) {
		super(activity, items, R.layout.item_list);
	}

	public SimpleListAdapter(Activity activity, List<T> items, int resource) {
		super(activity, items, resource);
	}

	@Override
	public void fillView(SimpleListTag tag, T item) {
		tag.text.setText(prepareText(item));
	}

	/**
	 * A null item shows as "null" because it is concatenated with "". Subclasses override this to
	 * change the displayed text.
	 */
	public String prepareText(T item) {
		return "" + item;
	}

}
