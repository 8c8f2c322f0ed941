/*
 * Feeds a small HTML fragment to HtmlAdapter inside a MedActivity and checks the rows it produces.
 * Five rows are expected: the heading, the paragraph, the image, and one row for each ordered-list
 * item. Text is read from each row's view.
 */
package me.taltato.libs.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static me.taltato.sputnik.Background.text;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.taltato.app.MedActivity;
import me.taltato.html.R;
import me.taltato.libs.html.adapters.HtmlAdapter;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class HtmlAdapterTest {
    @Test
    public void htmlBecomesRows() throws Exception {
        // The picture url points at the test server, so the image row has a reachable address.
        String picture = HealthPortalServer.start().url() + "upload/articles/gripp.png";
        MedActivity activity = Robolectric.buildActivity(MedActivity.class).setup().get();
        HtmlAdapter adapter = new HtmlAdapter(activity,
                "<h1>Ожог</h1><p>Охладите <b>кожу</b> водой</p><img src=\"" + picture + "\">"
                        + "<ol><li>Снимите украшения</li><li>Наложите повязку</li></ol>");
        LinearLayout parent = new LinearLayout(activity);

        // One row for the h1, one for the p, one for the img and one for each of the two li
        // elements.
        assertEquals(5, adapter.getCount());
        assertEquals("Ожог", text(adapter.getView(0, null, parent), R.id.text));
        // The bold tag does not split the paragraph; its words stay in the same row's text.
        assertEquals("Охладите кожу водой", text(adapter.getView(1, null, parent), R.id.text));
        // The image row is checked only for an ImageView under R.id.image, not for loaded pixels.
        assertTrue(adapter.getView(2, null, parent).findViewById(R.id.image) instanceof ImageView);
        View first = adapter.getView(3, null, parent);
        assertEquals("1", text(first, R.id.index));
        // Each list item carries its 1-based number in R.id.index and its text prefixed with three
        // tab characters.
        assertEquals("\t\t\tСнимите украшения", text(first, R.id.text));
        View second = adapter.getView(4, null, parent);
        assertEquals("2", text(second, R.id.index));
        assertEquals("\t\t\tНаложите повязку", text(second, R.id.text));
    }
}
