/*
 * Wraps one inflated layout in a FrameLayout: the constructor stores the layout id, then init
 * inflates it as the only child and passes this view and that child to Utils.autoInit.
 */
package ru.meltario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout {

    private View targetView;
    private int layoutId;

    public BaseView(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        targetView = inflater.inflate(layoutId, this, false);
        addView(targetView);
        Utils.autoInit(getContext(), this, targetView);
    }

}
