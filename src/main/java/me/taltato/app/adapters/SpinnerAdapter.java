/*
 * An ArrayAdapter for spinners that uses item_spinner for the closed view and
 * item_spinner_dropdown for the open list's rows.
 */
package me.taltato.app.adapters;

import android.widget.ArrayAdapter;

import java.util.List;

import me.taltato.app.R;

import ru.meltario.BaseActivity;

public class SpinnerAdapter<T> extends ArrayAdapter<T> {

	public SpinnerAdapter(BaseActivity activity, List<T> data) {
		super(activity,R.layout.item_spinner , data);
		setDropDownViewResource(R.layout.item_spinner_dropdown);
	}
}
