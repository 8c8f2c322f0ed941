/*
 * Stand-in for the floating action button of com.melnykov:floatingactionbutton, which cannot load
 * here (it needs a support library that is not served). An ImageButton that slides out of sight
 * while its list scrolls down and back while it scrolls up; only the members the app calls.
 */
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show() {
        setTranslationY(0);
    }

    private void hide() {
        setTranslationY(((View) getParent()).getHeight() - getTop());
    }

    public void attachToListView(AbsListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItem;
            private int lastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstItem, int visibleCount, int totalCount) {
                int top = view.getChildCount() == 0 ? 0 : view.getChildAt(0).getTop();
                // Any scroll moves the button at once; the library's button animates and waits for
                // a scroll threshold.
                if (firstItem > lastItem || (firstItem == lastItem && top < lastTop)) {
                    hide();
                } else if (firstItem < lastItem || top > lastTop) {
                    show();
                }
                lastItem = firstItem;
                lastTop = top;
            }
        });
    }
}
