/*
 * Builds an expandable list on MixedTypesAdapter: each remix lists every group followed, when that
 * group is open, by its elements, and rows go to the group or element adapter by item class.
 * Opening or closing a group records its state and remixes through notifyDataSetChanged.
 */
package ru.meltario.adapters;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Адаптер для создания раскрывающихся списков
 *
 */
public abstract class ExpandableAdapter<G,E> extends MixedTypesAdapter {
	
	private Map<Integer,Boolean> groupStates = new HashMap<Integer, Boolean>();

	public ExpandableAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public void mix()
	{
		getAdapters().clear();
		// Since adapters are picked by item class, groups and elements must be of different
		// classes, or the element adapter takes every row.
		getAdapters().add(getGroupAdapter());
		getAdapters().add(getGroupElementAdapter());
		
		getItems().clear();
		for(int i=0;i<getGroupCount();i++)
		{
			getItems().add(getGroup(i));
			if(isGroupOpened(i))
			{
				for(int j=0;j<getGroupElementCount(i);j++)
				{
					getItems().add(getGroupElement(i, j));
				}
			}
		}
		
		super.mix();
	}
	
	public abstract BaseAdapter<G,?> getGroupAdapter();
	public abstract BaseAdapter<E,?> getGroupElementAdapter();
	
	public abstract int getGroupCount();
	
	public abstract G getGroup(int group);
	
	public abstract int getGroupElementCount(int group);
	public abstract E getGroupElement(int group,int child);
	
	public boolean isGroupOpened(int group)
	{
		// Groups never opened or closed count as closed.
		return groupStates.get(group)!=null && groupStates.get(group);
	}
	
	public void openGroup(int group)
	{
		groupStates.put(group, true);
		notifyDataSetChanged();
	}
	
	public void closeGroup(int group)
	{
		groupStates.put(group, false);
		notifyDataSetChanged();
	}
}
