/*
 * Supplies a single spacer row whose height is given in dp and converted to pixels each time the
 * row is filled.
 */
package ru.meltario.adapters;

import android.app.Activity;
import android.widget.LinearLayout;

import ru.meltario.Utils;
import ru.meltario.baseapp.R;

/**
 * 
 * Адаптер, который служит для задания величины отступа между элементами
 *
 */
public class PaddingAdapter extends SingleViewAdapter<PaddingTag> {

	private int height;
	public PaddingAdapter(Activity activity,int height) {
		super(activity, R.layout.item_padding);
		this.height = height;
	}
	
	@Override
	public void fillView(PaddingTag tag) {
		// The zero width leaves only the height to open the gap.
		tag.padding.setLayoutParams(new LinearLayout.LayoutParams(0,Utils.convertDP2PX(getActivity(), height)));
	}

}
