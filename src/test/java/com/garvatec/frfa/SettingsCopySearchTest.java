/*
 * Tests the copy-search feature. The settings switch asks for the overlay permission and starts
 * CBWatcherService. The running service reacts to copied text with a toast, with a notification
 * titled with the word, and with an overlay view for text it does not know. It changes these flags
 * when a ServiceMessageEvent is posted on EventBus. The home screen starts the service at launch
 * while everySearch is on. service holds the running controller so that stopService() can destroy
 * it after each test.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsCopySearchTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start the service; otherwise it stays null, which stopService()
     * checks.
     */
    ServiceController<CBWatcherService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
    }

    private String notificationTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with TRANSLATION_ID is posted, and its content title
        // otherwise.
        return shadowOf(nm).getNotification(CBWatcherService.TRANSLATION_ID) == null ? null
                : shadowOf(shadowOf(nm).getNotification(CBWatcherService.TRANSLATION_ID)).getContentTitle().toString();
    }

    private List<View> overlays() {
        // Lists the views the service has added to its WindowManager, read through the shadow; the
        // overlay button appears here.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static Intent lastService(SettingsActivity s) {
        // The switch also sends a start command to turn the service off, so the last started
        // intent is the current command.
        List<Intent> started = shadowOf(s).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    @Test
    public void searchEverySwitchAsksOverlayPermissionThenRunsServiceThatTranslatesCopiedWord() {
        // Starts with the setting off so that the click turns it on.
        SettingsTest.prefs().edit().putBoolean("everySearch", false).apply();
        SettingsActivity s = SettingsTest.openSettings();
        s.findViewById(R.id.searchEverySwitch).performClick();
        Intent ask = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // Permission is granted before the result arrives, and RESULT_CANCELED still turns the
        // setting on, so the outcome follows canDrawOverlays rather than the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(s).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(SettingsTest.prefs().getBoolean("everySearch", false));
        Intent start = lastService(s);
        assertEquals("ACTION_START_FOREGROUND_SERVICE", start.getAction());
        // The service reacts only after it has been created and given the start command.
        service = Robolectric.buildService(CBWatcherService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The spaces and the capital are removed before lookup, so the toast and the title show
        // chat.
        copy(" Chat ");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("chat: "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("گربه"));
        assertEquals("chat", notificationTitle());

        s.findViewById(R.id.searchEverySwitch).performClick();
        // Delivers the stop command that settings sent, under a new start id.
        service.withIntent(lastService(s)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void flagsFollowPostedEventsAndEverySearchOffersUnknownText() {
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(CBWatcherService.class, new Intent("ACTION_START_FOREGROUND_SERVICE")).create().startCommand(0, 1);
        ServiceMessageEvent e = new ServiceMessageEvent();
        // With the toast and button flags off, copying a known word gives only the notification.
        e.setSsToast(false);
        e.setSsButton(false);
        EventBus.getDefault().post(e);
        copy("chat");
        assertNull(ShadowToast.getLatestToast());
        assertEquals("chat", notificationTitle());
        assertTrue(overlays().isEmpty());

        // Unknown text still gets one overlay view while everySearch is on, even with the button
        // flag off.
        copy("zzqx");
        assertEquals(1, overlays().size());
        overlays().get(0).performClick();
        Intent search = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("zzqx", search.getStringExtra("wordName"));

        // A fresh event sets only everySearch to false, and the next unknown text gets no overlay.
        e = new ServiceMessageEvent();
        e.setEverySearch(false);
        EventBus.getDefault().post(e);
        copy("zzqy");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void appStartRunsCopySearchWhileItsSettingIsOn() {
        // With everySearch never set, the home screen still starts the service, so on is its
        // default.
        Intent start = shadowOf(HomeScreenTest.start(new Intent())).getNextStartedService();
        assertEquals(CBWatcherService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(CBWatcherService.class, start).create().startCommand(0, 1);
        copy("chat");
        assertEquals("chat", notificationTitle());

        SettingsTest.prefs().edit().putBoolean("everySearch", false).commit();
        assertNull(shadowOf(HomeScreenTest.start(new Intent())).getNextStartedService());
    }
}
