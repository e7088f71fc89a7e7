/*
 * Home screen that starts ad loading and the daily reminder. onCreate asks AdHelper to load a
 * full-page ad, loads three MoPub icon ads and an AdView banner, and creates and loads an
 * interstitial. On the first run only, it schedules a repeating alarm that delivers to
 * CodeAlarmReceiver. tap opens CodeMainActivity with a slide that onActivityResult reverses, and
 * setting_Button opens WhatsappsMsgSettingActivity. The banner follows pause and resume, onDestroy
 * tears down the banner and all three MoPub views, and back presses use a first-press interstitial
 * rule.
 */
package me.dekh.bhai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubView;

import java.util.Calendar;

public class CodeLauncherActivity extends Activity
{
    public static int launchCount = 0;
    private AdView bannerAd;                    // Banner ad
    private MoPubView mopubView;
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    /**
     * Number of back presses so far; it is never reset.
     */
    private int backPressCount;


    @Override
    public void closeContextMenu() {
        super.closeContextMenu();
    }

    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean isVoiceInteractionRoot() {
        return super.isVoiceInteractionRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bhai_homescreen);
        // Uses the same AdHelper that CodeFinalActivity.showInterstitialAd checks before showing
        // an ad.
        AdHelper.loadFullPageAd(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // All three loaders assign the same mopubView field, so afterwards it refers only to
        // moPub_Rounded_Icon_Two. onDestroy finds each view by its id to destroy it.
        loadRoundedIconAd();
        loadRoundedIconAd1();
        loadRoundedIconAd2();

        // Banner ad
        bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.loadAd(new AdRequest.Builder().build());

        getWindowManager().getDefaultDisplay();

        // The unit id must be set before loadInterstitial calls loadAd.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_id));
        loadInterstitial();

        // This local variable shadows the prefs field; both read the package's default
        // preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean alreadyExecuted = prefs.getBoolean("alarmset", false);

        // The "alarmset" flag makes scheduling happen once per install. The flag is written with a
        // synchronous commit before the alarm is set, and later launches skip this block.
        if (!alreadyExecuted) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("alarmset", true);
            editor.commit();
            scheduleDailyAlarm();
        }
    }

    /**
     * Public with a single View parameter, which is the form an android:onClick layout attribute
     * calls.
     */
    public void setting_Button(View view){
        Intent intent = new Intent(this, WhatsappsMsgSettingActivity.class);
        startActivity(intent);

    }

    // Notifications
    public void scheduleDailyAlarm() {
        Intent intentAlarm = new Intent(this, CodeAlarmReceiver.class);
        // Request code 0 and flags 0 give the same PendingIntent on every call. Scheduling again
        // therefore replaces the earlier alarm rather than adding a second one.
        PendingIntent alarmSender = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Sets today's date to 20:15, while seconds and milliseconds keep their current values. If
        // this runs at 21:00, the trigger is already 45 minutes past, so the first delivery comes
        // right away. After that it repeats about every INTERVAL_DAY, inexactly, and RTC_WAKEUP
        // wakes the device for it.
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 15);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmSender);
    }

    @Override
    public void onBackPressed() {
        backPressCount++;
        // The first press only tries the interstitial; the second and later presses finish the
        // activity.
        if (backPressCount == 1 ) {
            showInterstitial();
        } else {
            super.onBackPressed();
        }
    }

    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        // Shows the ad only if it has loaded; with none ready, the back press does nothing
        // visible.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume.
        bannerAd.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        bannerAd.destroy();
        ((MoPubView) findViewById(R.id.moPub_Rounded_Icon)).destroy();
        ((MoPubView) findViewById(R.id.moPub_Rounded_Icon1)).destroy();
        ((MoPubView) findViewById(R.id.moPub_Rounded_Icon_Two)).destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerAd.resume();
    }

    public void tap(View view)
    {
        final Intent intent = new Intent(this, CodeMainActivity.class);
        // onActivityResult ignores the request code, result code and data; it only plays the
        // reverse slide.
        startActivityForResult(intent, 500);
        // Called right after starting the activity, so the new screen slides in from the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void loadRoundedIconAd() {
        mopubView = (MoPubView) findViewById(R.id.moPub_Rounded_Icon);
        mopubView.setAdUnitId(getResources().getString(R.string.mopub_roundedIcon_id));
        mopubView.loadAd();
    }
    private void loadRoundedIconAd1() {
        mopubView = (MoPubView) findViewById(R.id.moPub_Rounded_Icon1);
        mopubView.setAdUnitId(getResources().getString(R.string.mopub_roundedIcon_id1));
        mopubView.loadAd();
    }
    private void loadRoundedIconAd2() {
        mopubView = (MoPubView) findViewById(R.id.moPub_Rounded_Icon_Two);
        mopubView.setAdUnitId(getResources().getString(R.string.mopub_roundedIcon_id2));
        mopubView.loadAd();
    }
}
