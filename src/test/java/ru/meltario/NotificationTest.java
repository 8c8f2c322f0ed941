/*
 * Checks Utils.showNotification and Utils.hideNotification through Robolectric's shadow
 * notification manager. A notification posted under id 7 must carry the given title, text and
 * icon, a channel that exists in the manager, and a pending intent that starts the given activity
 * intent. Hiding id 7 must then leave no notifications at all.
 */
package ru.meltario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void showNotificationPostsItAndHideNotificationCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sputnik://weather"));
        Utils.showNotification(context, 7, "Погода", "Ожидается жара", android.R.drawable.ic_dialog_alert, intent);

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ShadowNotificationManager shadow = shadowOf(manager);
        // The shadow looks notifications up by the same id that was passed to showNotification.
        Notification notification = shadow.getNotification(7);
        assertEquals("Погода", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ожидается жара", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.ic_dialog_alert, notification.getSmallIcon().getResId());
        // The channel the notification names must have been created in the manager, not only
        // referenced.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        // filterEquals compares action, data, type, class and categories but not extras, so this
        // checks that a tap opens the same target.
        assertTrue(intent.filterEquals(shadowOf(notification.contentIntent).getSavedIntent()));

        Utils.hideNotification(context, 7);
        assertNull(shadow.getNotification(7));
        // A size of 0 shows that cancelling removed the only posted notification and did not
        // replace it.
        assertEquals(0, shadow.size());
    }
}
