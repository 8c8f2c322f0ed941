/*
 * Header fragment with three bars (menu with title, back with title, and a search input) plus an
 * actions area. Each show method calls hideBars first, so only the bar it asks for ends up
 * visible. On every edit, the search field's watcher sends the whole query to the current screen
 * fragment if that fragment implements Searchable.
 */
package me.taltato.app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.taltato.app.R;

import ru.meltario.BaseFragment;
import ru.meltario.Utils;

public class FragmentMedHeader extends FragmentAbstractMedHeader {
	
	private View menuBar;
	private View searchBar;
    private View actions;
	private View titleBar;
	
	private TextView menuTitle;
	private TextView title;
	private EditText searchInput;
	
	private View back;
	private View menu;
	
	private View closeSearch;

	public FragmentMedHeader() {
		super(R.layout.fragment_header);
	}

	@Override
	public void onFragmentCreate() {
		super.onFragmentCreate();
		// The watcher is attached before any mode is shown, so later setText calls in showSearch
		// reach it.
		searchInput.addTextChangedListener(searchTextWatcher);
		// The default mode is the menu bar with an empty title.
		showMenuWithTitle("");
	}
	
	public boolean isSearchBarVisible(){
		return searchBar.getVisibility() == View.VISIBLE;
	}
	
	public void hideBars(){
		menuBar.setVisibility(View.GONE);
		titleBar.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
        // hideBars hides only the three bars and leaves the actions area visible.
        actions.setVisibility(View.VISIBLE);
	}

    public void showActionsBar(){
        actions.setVisibility(View.VISIBLE);
    }

	@Override
	public void showSearch() {
		showSearch("");
	}
	
	@Override
	public void showSearch(String query){
		hideBars();
		searchBar.setVisibility(View.VISIBLE);
		// setText fires afterTextChanged, so the current Searchable screen receives the starting
		// query right away, including an empty one.
		searchInput.setText(query);
		searchInput.requestFocus();
		// Focus is requested first so the soft keyboard opens for this input.
		Utils.showSoftKeyboard(searchInput);
	}
	
	@Override
	public void showMenuWithTitle(String title){
		hideBars();
		menuBar.setVisibility(View.VISIBLE);
		menuTitle.setText(title);
	}
	
	@Override
	public void showBackWithTitle(String t){
		hideBars();
		titleBar.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(t);
	}

	private void back(){
		getHostActivity().back();
	}

	private void closeSearch(){
		// Closing search is handled the same way as back, through the host activity.
		getHostActivity().back();
	}

	private void menu(){
		getHostActivity().toggleMenu();
	}
	
	private TextWatcher searchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The current screen is looked up on each change, so queries go to whichever screen is
			// showing at that moment.
			BaseFragment f = getHostActivity().getCurrentScreenFragment();
			if(f instanceof Searchable){
				((Searchable) f).onQueryChanged(s.toString());
			}
		}
	};
	
	/**
	 * Screens implement this to receive the search field's full text after each edit.
	 */
	public interface Searchable{
		public void onQueryChanged(String query);
	}
}
