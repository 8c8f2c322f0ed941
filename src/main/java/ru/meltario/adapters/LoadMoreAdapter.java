/*
 * Wraps another adapter and, while visible, appends one footer row inflated from itemLayoutId;
 * binding that footer calls the listener's onLoading. Every other position goes straight to the
 * wrapped adapter, whose change notifications are relayed to this adapter's observers. The footer
 * gets the view type after the wrapped adapter's last one, and is neither enabled nor backed by an
 * item.
 */
package ru.meltario.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadMoreAdapter extends android.widget.BaseAdapter {

	private android.widget.BaseAdapter adapter;
	private LayoutInflater layoutInflater;
	private int itemLayoutId;
	public LoadMoreAdapter(Context context, android.widget.BaseAdapter adapter,int itemLayoutId) {
		this.adapter = adapter;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemLayoutId = itemLayoutId;
		// Changes of the wrapped adapter reach this adapter's observers too.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}
	
	private boolean visible = true;
	
	/**
	 * Stays -1 until getItemViewType first reaches the footer position, which sets it to the
	 * wrapped adapter's view type count.
	 */
	private int loadMoreViewType = -1;
	
	public static interface OnLoadingListener
	{
		public void onLoading();
	}
	
	private OnLoadingListener listener;
	
	public void setListener(OnLoadingListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean isEnabled(int position) {
		if(getItemViewType(position)==loadMoreViewType)
			return false;
		return adapter.isEnabled(position);
	}
	
	public OnLoadingListener getListener() {
		return listener;
	}
	
	
	public void setVisible(boolean visible,boolean notify) {
		this.visible = visible;
		if(notify)
		{
			notifyDataSetChanged();
		}
	}
	public void setVisible(boolean visible) {
		this.setVisible(visible, true);
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	@Override
	public int getCount() {
		if(visible)
			return adapter.getCount()+1;
		else
			return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		if(getItemViewType(position)==loadMoreViewType)
			return null;
		return adapter.getItem(position);
		
	}

	@Override
	public long getItemId(int position) {
		if(getItemViewType(position)==loadMoreViewType)
			return -1;
		return adapter.getItemId(position);
	}
	
	
	@Override
	public int getViewTypeCount() {
		// The footer's type is counted even while it is hidden.
		return adapter.getViewTypeCount()+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position<adapter.getCount())
		{
			return adapter.getItemViewType(position);
		}
		else
		{
			// Example: a wrapped adapter with 10 rows and 2 view types puts the footer at position
			// 10 with type 2.
			loadMoreViewType = adapter.getViewTypeCount();
			return  loadMoreViewType;
		}
		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position)==loadMoreViewType)
		{
			View view = convertView;
			if(view==null)
			{
				view = layoutInflater.inflate(itemLayoutId, parent,false);
			}
			if(listener!=null)
			{
				// Runs on each bind of the footer, not just once.
				listener.onLoading();
			}
			return view;
		}
		else
		{
			return adapter.getView(position, convertView, parent);
		}
		
	}
	
}
