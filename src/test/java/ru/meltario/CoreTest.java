/*
 * Tests cover the base framework through small subclasses: Host saves one value as its state,
 * Broken fails while building its views, and Buttons declares click handlers by naming. show hosts
 * a fragment in a fresh Host and runs the main looper so the fragment is really on screen. The
 * remaining tests call background actions and the Utils helpers directly with fixed inputs.
 */
package ru.meltario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.taltato.sputnik.Background;
import ru.meltario.baseapp.R;

/** The framework's core: the base activity and screen, background actions and Utils. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** An activity that keeps one value in its saved state. */
    public static class Host extends BaseActivity {
        @Override
        public void saveState() {
            saveNextParam("Сочи");
        }
    }

    public static class Broken extends BaseFragment {
        @Override
        protected void initViews(View container) {
            // Failing here checks that the base shows a text view in place of the screen instead
            // of crashing.
            throw new IllegalStateException("no views");
        }
    }

    public static class Buttons extends BaseFragment {
        /**
         * yes and no are set from the confirmation layout by the base; the tests use them after
         * show without assigning them.
         */
        View yes;
        View no;
        final List<String> clicks = new ArrayList<>();

        public Buttons() {
            super(R.layout.fragment_confirmation);
        }

        /**
         * Bound by the click prefix before the view's name.
         */
        void clickYes() {
            clicks.add("yes");
        }

        /**
         * Bound by the Click suffix after the view's name.
         */
        void noClick() {
            clicks.add("no");
        }
    }

    private static Host show(BaseFragment fragment) {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        activity.showFragment(fragment);
        // Idling lets the fragment transaction run, so the fragment's views exist when show
        // returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void stateSavedTwiceBeforeRecreationIsRestored() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // State is saved twice, and only the second bundle is used, so saving again must not lose
        // the value.
        controller.saveInstanceState(new Bundle());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A new activity restored from that bundle returns the saved value through loadNextParam.
        String city = Robolectric.buildActivity(Host.class).setup(state).get().loadNextParam();
        assertEquals("Сочи", city);
    }

    @Test
    public void aScreenWhoseViewsFailShowsInPlaceOfACrash() {
        Host activity = show(new Broken());
        // The phone content container holds a TextView instead of the failing fragment's own
        // views.
        assertTrue(activity.findFragment(R.id.ipv_phone_content).getView() instanceof TextView);
    }

    @Test
    public void clickHandlersNamedWithThePrefixOrTheSuffixAreBound() {
        Buttons screen = new Buttons();
        show(screen);
        screen.yes.performClick();
        screen.no.performClick();
        // The order of the list shows each handler ran once, for its own button.
        assertEquals(Arrays.asList("yes", "no"), screen.clicks);
    }

    @Test
    public void anActionWithoutRetriesReportsItsFailure() throws Exception {
        final List<Exception> errors = new ArrayList<>();
        BackgroundAction<Void> action = new BackgroundAction<Void>(show(new Buttons())) {
            @Override
            public Void doAction() throws Exception {
                throw new IOException("offline");
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        };
        // With no retries the first IOException goes straight to onError, which must run exactly
        // once.
        action.setRetryCount(0);
        action.execute();
        Background.settle();
        assertEquals(1, errors.size());
    }

    @Test
    public void moneyKeepsEveryCent() {
        // A double and a float each format with both decimal places kept.
        assertEquals("0.29", Utils.moneyToString(0.29));
        assertEquals("1.15", Utils.moneyToString(1.15f));
        // Parsing takes a comma as the decimal separator.
        assertEquals(0.29, Utils.stringToMoney("0,29"), 0);
    }

    @Test
    public void sha1HashesAllOfACyrillicText() throws Exception {
        // The whole Cyrillic text is hashed, so the result is checked as a 40-character lowercase
        // hex string.
        assertEquals("26014e5a98a861906afa0bf7256861add8482b0a", Utils.SHA1("Привет, мир"));
    }

    @Test
    public void distanceFromAPlaceToItselfIsZero() {
        assertEquals(0, Utils.distanceKm(38.5, -4.0, 38.5, -4.0), 0);
    }

    @Test
    public void zeroesPadToTheFullLength() {
        // Padding adds zeroes on the left: "7" to length 3 gives "007".
        assertEquals("007", Utils.completeByZeroes("7", 3));
    }
}
