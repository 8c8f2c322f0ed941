/*
 * Abstract header fragment that declares the header's modes: back with a title, menu with a title,
 * and search with an optional starting query.
 */
package me.taltato.app.fragments;

import me.taltato.app.MedFragment;

public abstract class FragmentAbstractMedHeader extends MedFragment {

	public FragmentAbstractMedHeader(int layoutId) {
		super(layoutId);
	}
	
	public abstract void showBackWithTitle(String title);
	public abstract void showMenuWithTitle(String title);
	public abstract void showSearch(String query);
	public abstract void showSearch();

}
