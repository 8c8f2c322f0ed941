package me.taltato.sputnik;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import me.taltato.sputnik.models.Country;

import stubs.HealthPortalServer;

/**
 * The app's start (README: mvn test -Dtest=Start): the server stand-in runs, Robolectric launches
 * SputnikActivity as Android would, and the texts of the first screen are printed and a 480x800
 * screenshot saved; with -Dcountry=<name> that country is chosen first. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        HealthPortalServer.start();
        // The activity is launched with setup() as the system would, without Background.start, so
        // no country is preset.
        SputnikActivity activity = Robolectric.buildActivity(SputnikActivity.class).setup().get();
        Background.settle();
        String country = System.getProperty("country");
        if (country != null) {
            // As a person would: the splash's button, then the country's row in the list.
            activity.findViewById(R.id.select_country).performClick();
            Background.settle();
            ListView list = activity.getCurrentScreenFragment().getList();
            // The name must match exactly. If nothing matches, no row is clicked and the
            // screenshot shows the country list.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (country.equals(((Country) list.getAdapter().getItem(i)).getName())) {
                    shadowOf(list).performItemClick(i);
                }
            }
            Background.settle();
        }

        View screen = activity.getWindow().getDecorView();
        // The view is measured and laid out at exactly 480x800 so it fills the bitmap below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in the target folder of
        // the directory the run starts in.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        printTexts(screen);
        System.out.println("Screenshot: " + file);
    }

    /**
     * Hidden views and their subtrees are skipped, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children under the topmost opaque child that fills the group (an overlay) are hidden.
            int first = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Only a visible child with an opaque background and exactly the group's size
                // counts as covering. The last such child wins.
                if (child.getVisibility() == View.VISIBLE && child.getBackground() != null
                        && child.getBackground().getOpacity() == PixelFormat.OPAQUE
                        && child.getWidth() == group.getWidth() && child.getHeight() == group.getHeight()) {
                    first = i;
                }
            }
            for (int i = first; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
