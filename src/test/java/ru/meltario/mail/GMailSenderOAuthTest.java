/*
 * Checks that GMailSenderOAuth.sendMail, called from a bare Robolectric activity, hands an
 * exception to the listener's onError before the assertion that directly follows the call.
 */
package ru.meltario.mail;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GMailSenderOAuthTest {
    @Test
    public void withoutAGoogleAccountTheListenerGetsTheError() {
        // A one-slot array lets the anonymous listener store the error, since captured locals must
        // be effectively final.
        Exception[] error = new Exception[1];
        new GMailSenderOAuth().sendMail(Robolectric.buildActivity(Activity.class).setup().get(), "Отзыв", "Текст",
                "reports@sputnik.test", new OnResultListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        error[0] = e;
                    }
                });
        assertNotNull(error[0]);
    }
}
