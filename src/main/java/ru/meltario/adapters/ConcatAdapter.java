/*
 * Presents several adapters as one list by laying their rows end to end. Each positional call
 * walks the adapters, subtracting each count until the position falls inside one, then delegates
 * with the local position; view types are offset by the type counts of the adapters before it so
 * children's types stay apart. Observers and change notifications are passed down to every child,
 * and after addTo the remembered ViewGroup is refilled once any MixedAdapter children have
 * remixed.
 */
package ru.meltario.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meltario.Utils;

public class ConcatAdapter extends android.widget.BaseAdapter {
	
	private List<android.widget.BaseAdapter> adapters = new ArrayList<android.widget.BaseAdapter>();
	
	public ConcatAdapter()
	{
		
	}
	
	public ConcatAdapter(List<android.widget.BaseAdapter> adapters) {
		super();
		this.adapters = adapters;
	}
	
	
	
	public ConcatAdapter(android.widget.BaseAdapter... adapters) {
		// The varargs array is wrapped as a fixed-size list.
		this.adapters = Arrays.asList(adapters);
	}



	public List<android.widget.BaseAdapter> getAdapters() {
		return adapters;
	}



	@Override
	public int getCount() {
		int c = 0;
		for(Adapter adapter:adapters)
		{
			c+=adapter.getCount();
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		// Example: with children of 3 and 5 rows, position 4 skips the first (4 - 3 = 1) and
		// returns the second child's item 1; a position past the total yields null.
		for(android.widget.BaseAdapter adapter:adapters)
		{
			int c = adapter.getCount();
			if(position<c)
			{
				return adapter.getItem(position);
			}
			else
			{
				position-=c;
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled(int position) {
		
		for(android.widget.BaseAdapter adapter:adapters)
		{
			int c = adapter.getCount();
			if(position<c)
			{
				return adapter.isEnabled(position);
			}
			else
			{
				position-=c;
			}
		}
		return false;
	}
	
	@Override
	public long getItemId(int position) {
		
		for(Adapter adapter:adapters)
		{
			int c = adapter.getCount();
			if(position<c)
			{
				return adapter.getItemId(position);
			}
			else
			{
				position-=c;
			}
		}
		return -1;
	}
	
	@Override
	public int getViewTypeCount() {
		int c = 0;
		for(Adapter adapter:adapters)
		{
			c+=adapter.getViewTypeCount();
		}
		// With no adapters the sum is zero, but a list adapter must report at least one view type.
		if(c==0)
			c = 1;
		return c;
	}
	
	@Override
	public int getItemViewType(int position) {
		int n = 0;
		for(int i=0;i<adapters.size();i++)
		{
			Adapter adapter = adapters.get(i);
			int c = adapter.getCount();
			if(position<c)
			{
				// Example: if the first child has 2 view types, the second child's type 0 is
				// reported as 2.
				return n+adapter.getItemViewType(position);
			}
			else
			{
				position-=c;
				n+=adapter.getViewTypeCount();
			}
		}
		return -1;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for(Adapter adapter:adapters)
		{
			int c = adapter.getCount();
			if(position<c)
			{
				return adapter.getView(position, convertView, parent);
			}
			else
			{
				position-=c;
			}
		}
		return null;
	}
	
	@Override
	public void notifyDataSetChanged() {
		for(android.widget.BaseAdapter a:adapters)
		{
			a.notifyDataSetChanged();
		}
		refill();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		for(android.widget.BaseAdapter a:adapters)
		{
			a.notifyDataSetInvalidated();
		}
		refill();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registering on the children too means a change in any single child reaches this
		// adapter's observers.
		super.registerDataSetObserver(observer);
		for(android.widget.BaseAdapter a:adapters)
		{
			a.registerDataSetObserver(observer);
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		for(android.widget.BaseAdapter a:adapters)
		{
			a.unregisterDataSetObserver(observer);
		}
		super.unregisterDataSetObserver(observer);
	}

	public void setAdapters(List<android.widget.BaseAdapter> adapters) {
		this.adapters = adapters;
	}
	
	private ViewGroup targetViewGroup;
	
	public ConcatAdapter addTo(ViewGroup viewGroup)
	{
		this.targetViewGroup = viewGroup;
		Utils.fillViewGroup(viewGroup,this);
		return this;
	}
	
	public ConcatAdapter fillTo(ViewGroup viewGroup)
	{
		return addTo(viewGroup);
	}
	
	
	public void refill()
	{
		for(android.widget.BaseAdapter a:getAdapters())
		{
			// MixedAdapter children rebuild their per-adapter lists first so the filled group
			// reflects their current items.
			if(a instanceof MixedAdapter)
			{
				((MixedAdapter)a).mix();
			}
		}
		if(targetViewGroup!=null)
		{
			Utils.fillViewGroup(targetViewGroup,this);
		}
		
	}
}
