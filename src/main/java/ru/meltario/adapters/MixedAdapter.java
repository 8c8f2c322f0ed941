/*
 * Shows one list of mixed items while handing each row to one of several BaseAdapters chosen by
 * the subclass's getAdapter. mix() empties every child's item list, then appends each item to the
 * child chosen for its position, so each child holds its share in list order; getView converts the
 * global position to the child's own index. Every change notification remixes and refills the
 * remembered target group before telling observers.
 */
package ru.meltario.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meltario.Utils;

public abstract class MixedAdapter extends android.widget.BaseAdapter {
	private List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
	private List<Object> items = new ArrayList<Object>();
	
	private Activity activity;
	
	public MixedAdapter(Activity activity) {
		this.activity = activity;
	}
	
	
	public MixedAdapter(Activity activity,List<Object> items,List<BaseAdapter> adapters) {
		this.activity = activity;
		this.adapters = adapters;
		this.items = items;
		// Mixing here requires the adapters' item lists to accept clear and add.
		mix();
	}
	
	
	public MixedAdapter(Activity activity,List<Object> items,BaseAdapter... adapters) {
		this(activity,items, Arrays.asList(adapters));
	}
	
	
	public void setAdapters(List<BaseAdapter> adapters) {
		this.adapters = adapters;
	}
	
	public void setItems(List<Object> items) {
		this.items = items;
	}
	
	public List<Object> getItems() {
		return items;
	}
	
	public List<BaseAdapter> getAdapters() {
		return adapters;
	}
	
	public void mix()
	{
		for(BaseAdapter adapter:getAdapters())
		{
			adapter.getItems().clear();
		}
		
		for(int i=0;i<items.size();i++)
		{
			BaseAdapter adapter = getAdapter(i);
			adapter.getItems().add(items.get(i));
		}
	}
	
	public abstract BaseAdapter getAdapter(int position);
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return -1;
	}
	
	@Override
	public int getViewTypeCount() {
		return getAdapters().size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// The view type is the chosen adapter's index in the list, matching getViewTypeCount.
		return getAdapters().indexOf(getAdapter(position));
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		BaseAdapter adapter = getAdapter(position);
		// indexOf maps the item back to its index in the child's list; with equal items it returns
		// the first occurrence's index.
		return adapter.getView(adapter.getItems().indexOf(item), convertView, parent);
	}
	@Override
	public void notifyDataSetChanged() {
		mix();
		refill();
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		mix();
		refill();
		super.notifyDataSetInvalidated();
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	private ViewGroup targetViewGroup;
	
	public void addTo(ViewGroup viewGroup)
	{
		this.targetViewGroup = viewGroup;
		Utils.fillViewGroup(viewGroup,this);
	}
	
	public void fillTo(ViewGroup viewGroup)
	{
		addTo(viewGroup);
	}
	
	public void refill()
	{
		// Remixing first keeps the children's lists in step with items before the group is
		// rebuilt.
		mix();
		if(targetViewGroup!=null)
		{
			Utils.fillViewGroup(targetViewGroup,this);
		}
		
	}
}
