/*
 * Picks each row's adapter by the item's runtime class, matched against each child's getTypeClass;
 * the class-to-adapter map is rebuilt on every mix.
 */
package ru.meltario.adapters;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixedTypesAdapter extends MixedAdapter {

	private Map<Class<?>, BaseAdapter> map;

	
	public MixedTypesAdapter(Activity activity) {
		super(activity);
	}

	public MixedTypesAdapter(Activity activity,List<Object> items, List<BaseAdapter> adapters) {
		super(activity);
		setItems(items);
		setAdapters(adapters);
		mix();
	}

	public MixedTypesAdapter(Activity activity,List<Object> items, BaseAdapter... adapters) {
		this(activity,items, Arrays.asList(adapters));
	}

	@Override
	public void mix() {
		map = new HashMap<Class<?>, BaseAdapter>();
		for (BaseAdapter adapter : getAdapters()) {
			// Two adapters with the same item class leave only the later one in the map.
			map.put(adapter.getTypeClass(), adapter);
			adapter.getItems().clear();
		}
		super.mix();
	}

	@Override
	public BaseAdapter getAdapter(int position) {
		// Only an exact class match is found, so a subclass instance gets null.
		return map.get(getItem(position).getClass());
	}

}
