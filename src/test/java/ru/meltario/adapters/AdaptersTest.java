/*
 * Checks two adapters. MixedTypesAdapter gets a list of mixed items and one BaseAdapter per item
 * type, and is expected to add one view per item to a layout, in order, each filled by the adapter
 * for that item's type. AutoFillAdapter is expected to fill a holder field from the model field of
 * the same name. It should also route that view's clicks to a method named after the field, with
 * the row's item as the view's tag.
 */
package ru.meltario.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.meltario.baseapp.R;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A holder whose text field the adapters fill. It is passed to BaseAdapter as a type argument.
     */
    public static class Line {
        public TextView text;
    }

    public static class Note {
        public String text;

        Note(String text) {
            this.text = text;
        }
    }

    /**
     * Words and Numbers share a layout and a holder and differ only in item type, so
     * MixedTypesAdapter must choose by type.
     */
    static class Words extends BaseAdapter<String, Line> {
        Words(Activity activity) {
            super(activity, new ArrayList<String>(), R.layout.item_list);
        }

        @Override
        public void fillView(Line line, String word) {
            line.text.setText(word);
        }
    }

    static class Numbers extends BaseAdapter<Integer, Line> {
        Numbers(Activity activity) {
            super(activity, new ArrayList<Integer>(), R.layout.item_list);
        }

        @Override
        public void fillView(Line line, Integer number) {
            // The # prefix lets rows drawn by Numbers be told apart from Words rows.
            line.text.setText("#" + number);
        }
    }

    @Test
    public void mixedTypesAdapterGivenItsItemsAndAdaptersDrawsEachItemWithItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout group = new LinearLayout(activity);
        // Strings a and b go to Words and the Integer 2 goes to Numbers. The expected texts a, #2,
        // b check both that choice and the order.
        new MixedTypesAdapter(activity, Arrays.<Object>asList("a", 2, "b"), new Words(activity), new Numbers(activity)).addTo(group);
        List<String> texts = new ArrayList<>();
        // Each child is cast to TextView, so the root of the item_list layout must be a TextView.
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("a", "#2", "b"), texts);
    }

    @Test
    public void autoFillAdapterTellsTheClickHandlerWhichRowWasClicked() {
        final List<Object> clicked = new ArrayList<>();
        // A null activity and layout 0 suffice here because fillView is called directly on a
        // hand-built holder.
        AutoFillAdapter<Note, Line> adapter = new AutoFillAdapter<Note, Line>(null, new ArrayList<Note>(), 0) {
            // This method has the same name as the holder and model field text, and is expected to
            // become the click handler of that view.
            public void text(View view) {
                clicked.add(view.getTag());
            }
        };
        Line line = new Line();
        line.text = new TextView(RuntimeEnvironment.getApplication());
        Note note = new Note("first");
        adapter.fillView(line, note);
        line.text.performClick();
        assertEquals("first", line.text.getText().toString());
        // The clicked view's tag is the note itself, which is how the handler learns which row was
        // clicked.
        assertEquals(Arrays.<Object>asList(note), clicked);
    }
}
