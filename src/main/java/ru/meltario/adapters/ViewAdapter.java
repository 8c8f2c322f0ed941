/*
 * Inflates its layout a single time and returns that same view for every position, refilling it on
 * each request. getView() gives direct access to it.
 */
package ru.meltario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.meltario.BaseActivity;
import ru.meltario.Utils;

public class ViewAdapter extends StaticViewAdapter {
	@SkipView
	private View view;

	public ViewAdapter(BaseActivity activity, int layout) {
		super(activity, layout);
		// Requesting the view here inflates it and runs Utils.autoInit during construction, so
		// getView() is non-null once the constructor returns.
		getView(0, null, null);
	}

	public View getView() {
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only on the first call, and convertView and parent are ignored.
		// fillView runs on every call, so subclasses can refresh the contents there.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(getLayout(), null);
			Utils.autoInit(getActivity(), this, view);
		}
		fillView();
		return view;
	}

	public void fillView() {

	}

}
