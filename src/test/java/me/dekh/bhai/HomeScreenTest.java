/*
 * Checks the launcher screen and what it sets up: the image loader, the ad requests and their
 * release, the first-launch daily reminder alarm, the reminder notification, and the taps that
 * open the editor, the settings screen and a store page. Screens.openHome runs a full launcher
 * lifecycle, and the alarm, notification and package checks read Robolectric's shadows of the
 * system services. Preferences persist within one test, which is how the second launch in the
 * alarm test counts as a repeat.
 */
package me.dekh.bhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpImageLoaderAndRequestsEveryAdAndCloseReleasesTheIcons() {
        // setup runs create, start and resume, so everything the launcher starts on opening has
        // already run.
        ActivityController<CodeLauncherActivity> controller = Robolectric.buildActivity(CodeLauncherActivity.class).setup();
        CodeLauncherActivity home = controller.get();

        assertTrue(ImageLoader.getInstance().isInited());
        // request is set once the banner has been asked for an ad.
        assertNotNull(((AdView) home.findViewById(R.id.adView)).request);
        // The two arrays are parallel: icon i must request the unit id at index i.
        int[] icons = {R.id.moPub_Rounded_Icon, R.id.moPub_Rounded_Icon1, R.id.moPub_Rounded_Icon_Two};
        int[] units = {R.string.mopub_roundedIcon_id, R.string.mopub_roundedIcon_id1, R.string.mopub_roundedIcon_id2};
        for (int i = 0; i < icons.length; i++) {
            MoPubView icon = home.findViewById(icons[i]);
            assertTrue(icon.loaded);
            assertEquals(home.getString(units[i]), icon.adUnitId);
        }
        // The launcher also requests the shared full-page ad through AdHelper.
        assertTrue(AdHelper.isFullPageAdLoaded());

        // Taking the launcher down to destroy must destroy every icon view.
        controller.pause().stop().destroy();
        for (int icon : icons) {
            assertTrue(((MoPubView) home.findViewById(icon)).destroyed);
        }
    }

    @Test
    public void firstLaunchOnlySetsTheDailyAlarmFor2015() {
        Screens.openHome();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // A first launch schedules exactly one alarm.
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // It fires at 20:15 on today's date, repeats every day and delivers to CodeAlarmReceiver.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(CodeAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarmset flag records the alarm, which is why the second launch below adds none.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alarmset", false));

        Screens.openHome();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void reminderNotificationShowsOneOfTheFirstSixMessagesAndOpensHome() {
        CodeAlarmReceiver receiver = new CodeAlarmReceiver();
        // Only the first six entries of messages may appear.
        List<String> firstSix = Arrays.asList(receiver.messages).subList(0, 6);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each of 30 deliveries is checked, so a message outside the first six on any of them
        // fails the test.
        for (int i = 0; i < 30; i++) {
            receiver.onReceive(context, new Intent(context, CodeAlarmReceiver.class));
            Notification notification = shadowOf(manager).getNotification(0);
            assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
            assertTrue(firstSix.contains(shadowOf(notification).getContentText().toString()));
            assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
            assertEquals(CodeLauncherActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Every notification uses id 0, so each delivery replaces the last and only one remains.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void tapOpensTheEditorWithSlidesBothWays() {
        CodeLauncherActivity home = Screens.openHome();
        // Tapping the Create Meme text starts the editor for a result, sliding in from the right.
        Screens.clickText(home.getWindow().getDecorView(), "Create Meme");

        assertEquals(CodeMainActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(R.anim.slide_in_right, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_left, shadowOf(home).getPendingTransitionExitAnimationResourceId());

        // Delivering the editor's result plays the reverse slides.
        shadowOf(home).receiveResult(new Intent(home, CodeMainActivity.class), 0, null);
        assertEquals(R.anim.slide_in_left, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void settingsKeepTheWhatsappMessage() {
        CodeLauncherActivity home = Screens.openHome();
        Screens.clickText(home.getWindow().getDecorView(), "Settings");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WhatsappsMsgSettingActivity.class.getName(), opened.getComponent().getClassName());

        // The settings screen is built from the intent the launcher sent.
        WhatsappsMsgSettingActivity settings = Screens.open(WhatsappsMsgSettingActivity.class, opened);
        EditTextPreference message = (EditTextPreference) settings.getPreferenceScreen()
                .findPreference(WhatsappsMsgSettingActivity.MESSAGE_KEY);
        // setText on the preference saves it to the default SharedPreferences under MESSAGE_KEY.
        message.setText("Dekh bhai!");
        assertEquals("Dekh bhai!", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(WhatsappsMsgSettingActivity.MESSAGE_KEY, null));
    }

    @Test
    public void firstBackStaysAndSecondLeaves() {
        CodeLauncherActivity home = Screens.openHome();
        // The first back leaves the launcher open; the second finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void appImageOpensThePackagesStorePage() {
        CodeLauncherActivity home = Screens.openHome();
        CodeAppImageView image = new CodeAppImageView(home);
        // The store link is built from whatever package name is set on the view.
        image.setPackageName("com.example.app");
        image.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.app"), opened.getData());

        // With no app for market: links, the tap does nothing instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // No assertion follows: the test fails only if this click throws.
        image.performClick();
    }
}
