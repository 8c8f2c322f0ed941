/*
 * Base for list adapters that bind one layout to a list of items through a typed holder, the tag.
 * getView records the position, reuses convertView or inflates the layout and attaches a new tag
 * built by reflection from the subclass's second type argument, then hands tag and item to the
 * subclass's fillView. The first type argument, read the same way, is what MixedTypesAdapter
 * dispatches on. After addTo the target ViewGroup is kept, and every notifyDataSetChanged or
 * notifyDataSetInvalidated fills it again through Utils.fillViewGroup.
 */
package ru.meltario.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meltario.Utils;

/**
 * 
 * Базовый адаптер, от которого могут быть наследованы все остальные адаптеры
 *
 */
public abstract class BaseAdapter<Type,Tag> extends android.widget.BaseAdapter  {
	private List<Type> list = new ArrayList<Type>();
	
	private Activity activity;
	
	
	private LayoutInflater inflater;
	
	private boolean enabled = true;
	
	private int layout;
	
	
	private int currentPosition;
	
	private @SkipView View currentView;

	private @SkipView ViewGroup targetViewGroup;
	
	
	public abstract void fillView(Tag tag,Type type);
	
	protected BaseAdapter() 
	{
		
	}
	
	public BaseAdapter(Activity activity) {
		this.activity = activity;
	}
	
	public BaseAdapter(Activity activity,int layout) {
		this.activity = activity;
		this.layout = layout;
	}
	
	
	public BaseAdapter(Activity activity,List<Type> result)
	{
		super();
		this.activity = activity;
		this.list = result;
	}
	
	public BaseAdapter(Activity activity,Type type,int layout)
	{
		// Arrays.asList yields a fixed-size list, so add or clear on getItems() throws
		// UnsupportedOperationException for an adapter built this way.
		this(activity,Arrays.asList(type),layout);
	}
	
	public BaseAdapter(Activity activity,List<Type> result,int layout)
	{
		this(activity,result);
		this.layout = layout;
	}
	
	public List<Type> getItems() {
		return list;
	}
	
	public LayoutInflater getInflater()
	{
		if(inflater==null)
			inflater = LayoutInflater.from(this.activity);
		return inflater;
	}
	
	
	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public int getCount() {
		// A null list, possible through the list constructors, counts as empty.
		if(getItems()==null)
			return 0;
		return getItems().size();
	}
	

	@Override
	public Type getItem(int i) {
		return getItems().get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return -1;
	}
	
	
	
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	
	
	
	public List<Type> getList() {
		return getItems();
	}


	public int getLayout() {
		return layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.currentPosition = position;
		View view = createView(convertView, parent);
		fillView((Tag) view.getTag(), getItem(position));
		return view;
	}
	
	
	public View createView(View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = getInflater().inflate(layout, parent, false);
			// currentView is set only on inflation, so findView(int) searches the most recently
			// inflated row, not necessarily the one being filled when convertView is recycled.
			this.currentView = view;
			view.setTag(createTag(view));
			Utils.setDefaultFont(currentView);
		}
		
		return view;
	}

	
	public <T> T findView(int id)
	{
		return this.<T>findView(currentView, id);
	}
	
	public <T> T findView(View view,int id)
	{
		return (T)view.findViewById(id);
	}
	
	
	
	private boolean isSubclass(Class<?> where,Class<?> parent)
	{
		
		while(where.getSuperclass().equals(Object.class))
		{
			if(where.getSuperclass().equals(parent))
			{
				return true;
			}
			where = where.getSuperclass();
		}
		return false;
	}
	
	protected Class<?> getTypeClass() {
		Class<? extends BaseAdapter> cls = this.getClass();
		// For SingleViewAdapter subclasses the only type argument is the tag, so the item class is
		// reported as Object.
		if(SingleViewAdapter.class.isAssignableFrom(cls))
		{
			return Object.class;
		}
		java.lang.reflect.Type type = Utils.getParameterizedTypes(cls, BaseAdapter.class)[0];
		if (type instanceof ParameterizedType) {
			// A parameterized argument such as List<String> is reduced to its raw class, List.
			return (Class<?>) ((ParameterizedType) type).getRawType();
		} else {
			return (Class<?>) type;
		}
	}
	
	protected Class<?> getTagClass() {
		Class<? extends BaseAdapter> cls = this.getClass();
		if(SingleViewAdapter.class.isAssignableFrom(cls))
		{
			return (Class<?>) Utils.getParameterizedTypes(cls, SingleViewAdapter.class)[0];
		}
		return (Class<?>) Utils.getParameterizedTypes(cls, BaseAdapter.class)[1];
	}
	
	
	@SuppressWarnings("unchecked")
	public Tag createTag(View view)
	{
		try {
			// The tag class needs a no-argument constructor; setAccessible allows one that is not
			// public.
			Constructor<?> constructor = getTagClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Object object = constructor.newInstance();
			Utils.autoInit(getActivity(),object,view);
			return (Tag)object;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	public boolean isEnabled(int position) {
		// The same flag applies to every position.
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
	
	public <T extends BaseAdapter> T addTo(ViewGroup viewGroup)
	{
		this.targetViewGroup = viewGroup;
		Utils.fillViewGroup(viewGroup,this);
		return (T)this;
	}
	
	public void fillTo(ViewGroup viewGroup)
	{
		addTo(viewGroup);
	}
	
	public void refill()
	{
		// Before addTo has been called there is no target group and refilling does nothing.
		if(targetViewGroup!=null)
		{
			Utils.fillViewGroup(targetViewGroup,this);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Observers are told first, then the remembered group is rebuilt.
		super.notifyDataSetChanged();
		refill();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		refill();
	}
}
