/*
 * Side menu fragment that draws MenuItem entries as buttons. Items come from the next fragment
 * argument, or from saved params when restoring, and saveState stores them again. refresh rebuilds
 * the buttons from the visible items sorted by priority. Selection is a flag on each item, so the
 * select methods change flags and then call refresh to redraw. Taps on items that are not selected
 * are passed to the host activity by id.
 */
package me.taltato.app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.app.R;

import ru.meltario.adapters.BaseAdapter;

public class FragmentMedMenu extends MedFragment {
	private ViewGroup menuItems;
	
	private View logo;

    private TextView balance;
    private View balancePanel;
    private View balanceProgress;

	private List<MenuItem> items;

	public FragmentMedMenu(int layoutId) {
		super(layoutId);
	}
	
	public FragmentMedMenu(int layoutId, List<MenuItem> items){
		this(layoutId);
		addNextArgument(items);
	}

	public FragmentMedMenu() {
		super(R.layout.fragment_menu);
	}
	
	public FragmentMedMenu(List<MenuItem> items){
		this();
		addNextArgument(items);
	}

	@Override
	public void onFragmentCreate() {
		super.onFragmentCreate();
		// Takes the argument first, then replaces it with the saved list when restoring.
		items = (List<MenuItem>) getNextArgument();
		if(isRestoring()){
			items = (List<MenuItem>) loadNextParam();
		}
		refresh();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFragmentShown() {
	}
	
	@Override
	public void saveState() {
		super.saveState();
		// Nothing is saved when there are no items.
		if(items!=null){
			saveNextParam(items);
		}
	}

    /**
     * Changes only the first item with a matching id and does not redraw, so callers must call
     * refresh to show the change.
     */
    public void setMenuItemVisibility(int id,boolean visible){
        if(items == null)
            return;

		for(MenuItem item:items){
			if(item.getId() == id){
                item.setVisible(visible);
                break;
			}
		}
    }
	
	public void refresh(){
		if(items == null) return;
		
		// Old views are removed first, so repeated refreshes do not duplicate buttons.
		menuItems.removeAllViews();
		List<MenuItem> filtered = new ArrayList<MenuItem>();
		for(MenuItem item:items){
			if(item.isVisible()) filtered.add(item);
		}
		
		// Ascending priority; Collections.sort is stable, so items with equal priority keep their
		// list order. For example, priorities 2, 0, 1 are drawn as 0, 1, 2.
		Collections.sort(filtered, new Comparator<MenuItem>() {
			@Override
			public int compare(MenuItem t1, MenuItem t2) {
				return new Integer(t1.getPriority()).compareTo(t2.getPriority());
			}
		});
		new MenuItemsAdapter(filtered)
		.addTo(menuItems);
	}
	
	/**
	 * Clears every flag, then sets one; passing null leaves nothing selected.
	 */
	public void selectMenuItem(MenuItem item){
		for(MenuItem it:items){
			it.setSelected(false);
		}
		if(item!=null)item.setSelected(true);
		refresh();
	}
	
	/**
	 * Deselects everything, then selects the first visible item whose fragment list contains the
	 * current screen's exact class. Subclasses do not match, because the test is Class.equals.
	 * Each select call refreshes, so a match redraws twice.
	 */
	public void selectItemByScreen(){
        if(items == null)
            return;

		selectMenuItem(null);
		if(getHostActivity().getCurrentScreenFragment() == null)
			return;
        Class currentFragment = getHostActivity().getCurrentScreenFragment().getClass();
		for(MenuItem mi:items){
			if(mi.getFragments()!=null && mi.isVisible()){
				Iterator iterator = mi.getFragments().iterator();
				while(iterator.hasNext()){
					if(currentFragment.equals((Class) iterator.next())){
						selectMenuItem(mi);
						return;
					}
				}
			}
		}
	}

	/**
	 * Activates the given view only when the current screen's class equals one of the given
	 * classes, and returns whether it did.
	 */
	public boolean selectMenuItemView(View item,Class<?> ...mFragments){
        item.setActivated(false);
		if(getHostActivity().getCurrentScreenFragment() == null)
			return false;
		Class currentFragment = getHostActivity().getCurrentScreenFragment().getClass();
		for(Class c:mFragments){
			if(currentFragment.equals(c)){
                item.setActivated(true);
                return true;
            }
		}
        return false;
	}
	
	private void logo(){
		getHostActivity().showAboutApp();
	}
	

	class MenuItemsAdapter extends BaseAdapter<MenuItem,MenuItemTag> {

		MenuItemsAdapter(List<MenuItem> data){
			super(getHostActivity(),data, R.layout.item_menu);
		}

		@Override
		public void fillView(MenuItemTag t, final MenuItem data) {
			t.menuItem.setText(data.getText());
			// The icon field is read directly as a drawable resource id.
			Drawable icon = getHostActivity().getResources().getDrawable(data.icon);
			// setCompoundDrawables draws nothing without bounds, so they are set from the
			// drawable's minimum size.
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			t.menuItem.setCompoundDrawables(icon, null, null, null);
			t.menuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on the item that is already selected are ignored.
					if(data.isSelected())return;
					getHostActivity().onMenuItemClicked(data.getId());
				}
			});
			t.menuItem.setActivated(data.isSelected());
		}
	}

	static class MenuItemTag{
		Button menuItem;
	}
	
	/**
	 * Serializable so the item list can be stored with saveNextParam. Its fragment list holds
	 * Class objects, which are serializable.
	 */
	public static class MenuItem implements Serializable{
		private boolean visible = true;
		private String text;
		private int icon;
		private boolean selected = false;
		private int id;
        private int priority = 0;
        public MenuItem(){

        }

        /**
         * Only this constructor sets fragments. Items built any other way have a null list, which
         * selectItemByScreen skips.
         */
        public MenuItem(int id,int priority,String text,int icon,Class<?>...fragmentClasses){
			this(id,priority,text,icon);
			fragments = new ArrayList<Class<?>>();
			fragments.addAll(Arrays.asList(fragmentClasses));
		}

		/**
		 * Leaves id and priority at 0.
		 */
		public MenuItem(String text, int icon){
			this.text = text;
			this.icon = icon;
		}

        public MenuItem(int id,int priority,String text, int icon){
			this.id = id;
            this.priority = priority;
			this.text = text;
			this.icon = icon;
		}
		
		public int getId(){
			return id;
		}

        public void setId(int id){
            this.id = id;
        }

		private ArrayList<Class<?>> fragments;
		
		public List<Class<?>> getFragments(){
			return fragments;
		}
		
		public String getText(){
			return text;
		}
		
		public int getIcon(){
			return icon;
		}

        public void setVisible(boolean v){
            visible = v;
        }
		
		public boolean isVisible(){
			return visible;
		}
		
		public void setSelected(boolean s){
			selected = s;
		}
		
		public boolean isSelected(){
			return selected;
		}
		
		public void setPriority(int priority) {
			this.priority = priority;
		}
		
		public int getPriority() {
			return priority;
		}
	}
}
