/*
 * Posts a high-priority notification that opens a given activity and plays a sound from the app's
 * raw resources. show turns the sound into an android.resource URI. On Android O and later it
 * makes sure the shared channel exists with at least high importance, using createChannel to build
 * it; below O the sound goes on the notification itself. Every call uses the same notification id
 * and PendingIntent request code, so each new notification replaces the one before it.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import net.weldevik.speedresto.R;

public class NotificationHelper {

    /**
     * Returns null below Android O, where channels don't exist; on O and later it always returns a
     * new channel whose sound is the given URI.
     */
    static NotificationChannel createChannel(Uri data) {
        NotificationChannel ch = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ch = new NotificationChannel("cnotifid","Ticket Notification",NotificationManager.IMPORTANCE_HIGH);
            ch.setLightColor(Color.GRAY);
            ch.enableLights(true);
            ch.setImportance(NotificationManager.IMPORTANCE_HIGH);
            ch.setSound(data, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        return ch;
    }


    public static void show(Context context, String title, String body, String sound, Intent resultIntent) {
        // With no sound name the bundled default ring is used; otherwise the name is looked up as
        // a raw resource in the app's own package.
        int soundId = R.raw.bmring;
        if (sound != null) {
            Resources resources = context.getResources();
            soundId = resources.getIdentifier(sound, "raw", context.getApplicationContext().getPackageName());
        }
        Uri data = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_UPDATE_CURRENT with the fixed request code 235 makes a pending intent left from an
        // earlier call take this call's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,235,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager!=null) {
            NotificationChannel ch = NotificationHelper.createChannel(data);
            if (ch!=null) {
                // A channel with lowered importance is dropped so it can be recreated
                NotificationChannel existing = mNotificationManager.getNotificationChannel("cnotifid");
                if (existing!=null && existing.getImportance() < NotificationManager.IMPORTANCE_HIGH) {
                    mNotificationManager.deleteNotificationChannel("cnotifid");
                }

                // If the channel survived the check above, the registered one is passed back as it
                // is, so this call's sound URI does not reach it; only a missing or just deleted
                // channel is built fresh with the new sound.
                ch = mNotificationManager.getNotificationChannel("cnotifid");
                if (ch==null)
                    ch = NotificationHelper.createChannel(data);
                if (ch!=null)
                    mNotificationManager.createNotificationChannel(ch);
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "cnotifid");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setLights(Color.BLUE, 300, 1000)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Below O there is no channel to carry the sound, so the builder sets it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            mBuilder.setSound(data);
        if (mNotificationManager != null)
            mNotificationManager.notify(235,mBuilder.build());
    }

}
