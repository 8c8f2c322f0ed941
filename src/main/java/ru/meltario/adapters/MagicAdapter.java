/*
 * Inflates a fixed layout per row, applying the default font on inflation, and passes the row view
 * and its item to fillView, which walks the whole view tree depth-first. It records the current
 * position and the most recently inflated row; getTypeClass resolves its item type argument the
 * way BaseAdapter does.
 */
package ru.meltario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import ru.meltario.BaseActivity;
import ru.meltario.Utils;

public class MagicAdapter<Type> extends android.widget.BaseAdapter {
	private List<Type> list;
	private BaseActivity activity;
	private LayoutInflater inflater;
	private int layout;
	
	private int currentPosition;
	
	private View currentView;

	public MagicAdapter(BaseActivity activity,List<Type> list,int layout) {
		this.activity = activity;
		this.list = list;
		this.layout = layout;
		this.inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recorded before filling so fillView can read it through getCurrentPosition.
		this.currentPosition = position;
		View view = convertView;
		if (view == null)
		{
			view = inflater.inflate(layout, parent, false);
			this.currentView = view;
			// The font is applied only to newly inflated rows; recycled ones already have it.
			Utils.setDefaultFont(view);
		}
		fillView(view, getItem(position));
		return view;
	}
	
	
	
	protected Class<?> getTypeClass() {
		// Index 0 is the item type argument of MagicAdapter.
		java.lang.reflect.Type type = Utils.getParameterizedTypes(getClass(), MagicAdapter.class)[0];
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		} else {
			return (Class<?>) type;
		}
	}
	
	public void fillView(View view,Type type)
	{
		getBaseActivity();
		if(view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			for(int i=0;i<viewGroup.getChildCount();i++)
			{
				fillView(viewGroup.getChildAt(i), type);
			}
			return;
		}
		
		
		if(view.getId()==View.NO_ID)
		{
			
		}
	}
	
	
	public List<Type> getItems() {
		return list;
	}
	
	public BaseActivity getBaseActivity() {
		return activity;
	}
	
	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, since size() is called on it
		// directly.
		return getItems().size();
	}

	@Override
	public Type getItem(int position) {
		return getItems().get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return -1;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	
}
