package me.taltato.app.adapters;

import java.util.List;

import me.taltato.app.R;

import ru.meltario.BaseActivity;
import ru.meltario.adapters.ViewAdapter;

/**
 * Progress placeholder row; without a list it keeps the base adapter's count.
 */
public class ProgressItemAdapter extends ViewAdapter {
    private List list;

    public ProgressItemAdapter(BaseActivity activity){
        super(activity, R.layout.item_progress);
    }

    public ProgressItemAdapter(BaseActivity activity, List array){
        super(activity, R.layout.item_progress);
        list = array;
    }

    // With a list attached, the progress item is shown only while that list is empty
    public int getCount() {
        if(list!=null) {
            return list.size() == 0 ? 1 : 0;
        } return super.getCount();
    }
}
