/*
 * Robolectric tests of the audio and signup notification calls and of the tap that answers a
 * waiting getClickedNotificationData call. The tap path runs through MainActivity.onNewIntent,
 * which the kept ActivityController drives with newIntent. The tests check the shadow
 * NotificationManager and AlarmManager instead of a device.
 */
package org.lorritor.saispeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lorritor.saispeaks.DartSide.send;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorritor.saispeaks.DartSide.Reply;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Kept so that newIntent can deliver tap intents to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void audioNotificationShowsReplacesAndHides() throws Exception {
        assertEquals(Boolean.TRUE, send(activity, "showAudioNotification", "{action: 'show', args: {title: 'Talk 1', text: 'Playing'}}").value);
        // This second show has no text, and it replaces the first under the same id, so one
        // notification remains with the new title.
        send(activity, "showAudioNotification", "{action: 'show', args: {title: 'Talk 2'}}");
        assertEquals(1, notifications.size());
        assertEquals("Talk 2", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        assertEquals(Boolean.TRUE, send(activity, "showAudioNotification", "{action: 'hide', args: {}}").value);
        assertEquals(0, notifications.size());
        // Any action other than show or hide reaches the notImplemented branch.
        assertTrue(send(activity, "showAudioNotification", "{action: 'pause', args: {}}").notImplemented);
    }

    @Test
    public void scheduledNotificationIsPostedAndItsTapAnswersTheParkedCall() throws Exception {
        // Read before scheduling: the alarm should fire at now + 60 × 1000 = now + 60 000 ms, and
        // the 5 000 ms margin covers the time the call takes.
        long now = System.currentTimeMillis();
        assertEquals(Boolean.TRUE, send(activity, "scheduleSignupNotification",
                "{args: {title: 'Welcome', text: 'Sign up today', delay: 60, link: 'https://example.org/signup'}}").value);
        ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 60_000)) < 5_000);

        // Firing the alarm's PendingIntent broadcasts to NotificationScheduler.onReceive; idling
        // the looper lets that broadcast run and post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = notifications.getNotification(NotificationScheduler.NOTIFICATION_ID);
        assertEquals("Welcome", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sign up today", posted.extras.getString(Notification.EXTRA_TEXT));

        // The reply stays pending until a tap arrives.
        Reply clicked = send(activity, "getClickedNotificationData", null);
        // A plain intent without data leaves the call unanswered.
        controller.newIntent(new Intent(activity, MainActivity.class));
        assertFalse(clicked.replied);
        // The saved tap intent carries the scheduled link as its data, and delivering it answers
        // the pending call with that link.
        controller.newIntent(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals("https://example.org/signup", clicked.value);
        // A second tap finds no parked call, so the answered one is not answered again.
        controller.newIntent(shadowOf(posted.contentIntent).getSavedIntent());
    }
}
