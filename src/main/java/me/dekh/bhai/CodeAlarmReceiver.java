/*
 * Turns an incoming broadcast into a promotional notification. onReceive passes the context to
 * showNotification, which picks a message through randomIndex and builds a notification titled
 * with the app name. The notification plays the default notification sound, opens
 * CodeLauncherActivity when tapped, and is then posted. CodeLauncherActivity.scheduleDailyAlarm
 * registers this receiver with a daily repeating alarm, so each alarm delivery yields one
 * notification.
 */
package me.dekh.bhai;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class CodeAlarmReceiver extends BroadcastReceiver {
    public final String[] messages = { "Share with your love ones new mesmerising love emoji",
            "Enjoy this season of love by getting free bunch of cutest romantic stickers",
            "Give your chat more romance ",
            "Let's share these beautiful love stickers",
            "Make your chat more loving by sending these emoji, Let's start now",
            "Do romance on social chat with love stickers, It's so easy now",
            "Bored with the traditional emoticons now it's time to get the new trendy emoticons",
            "Time for Most exciting and cutest love Stickers for your chat",
            "Make chat a heart felting and melodies experience by sharing these Romantic stickers, and have a great time",
            "Get here the Latest collection of Love Emoticons ever",
            "Share New Funny Stickers over social media", };


    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
    }

    private void showNotification(Context context) {
        Intent i = new Intent(context, CodeLauncherActivity.class);
        // Request code 0 and flags 0, so each call asks for the same PendingIntent that opens
        // CodeLauncherActivity.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, i, 0);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The same string fills the collapsed line and the BigTextStyle body, so a long message
        // can be read in full when the notification is expanded.
        String text = messages[randomIndex()];
        // setAutoCancel removes the notification when it is tapped. Posting with the fixed id 0
        // replaces any earlier one still showing, so at most one of these is visible at a time.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(uri)
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(notificationIntent)
                .setAutoCancel(true).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
    }

    /**
     * nextInt(6) yields 0 through 5, so messages[0] to messages[5] are the entries that can be
     * shown. A new Random is created on every call.
     */
    private int randomIndex() {
        return new Random().nextInt(6);
    }

}
