/*
 * Builds one mixed list that alternates the items of the wrapped adapter with generated separator
 * strings, and picks the adapter for each position by its parity. The constructor registers both
 * adapters and calls mix once, so mix must be called again after the wrapped items change.
 */
package ru.meltario.adapters;

import ru.meltario.BaseActivity;

/**
 * Микс адаптер с разделителями
 *
 */
public class SeparatorAdapter extends MixedAdapter {
	public SeparatorAdapter(final BaseActivity activity, final BaseAdapter adapter, final BaseAdapter separatorAdapter) {
		super(activity);
		this.adapter = adapter;
		this.separatorAdapter = separatorAdapter;
		getAdapters().add(adapter);
		getAdapters().add(separatorAdapter);
		mix();
	}

	private BaseAdapter adapter;
	private BaseAdapter separatorAdapter;

	@SuppressWarnings("unchecked")
	public void mix() {
		// Both lists are cleared first so a repeated call does not duplicate entries. For three
		// items the result is item0, "Separator between 0 and 1", item1, "Separator between 1 and
		// 2", item2, and the separator adapter receives the two strings.
		getItems().clear();
		separatorAdapter.getItems().clear();
		if (adapter.getItems().size() > 0) {
			// The i++ inside the string concatenation is the loop step. The loop stops one short,
			// so the last item gets no trailing separator.
			for (int i = 0; i < adapter.getItems().size() - 1; ) {
				getItems().add(adapter.getItems().get(i));
				String separator = "Separator between " + (i++) + " and " + i;
				getItems().add(separator);
				separatorAdapter.getItems().add(separator);
			}
			getItems().add(adapter.getItems().get(adapter.getItems().size() - 1));
		}
	}

	@Override
	public BaseAdapter getAdapter(int index) {
		// Even positions hold items because mix always starts with an item and then alternates.
		if (index % 2 == 0) {
			return adapter;
		} else {
			return separatorAdapter;
		}
	}
}
