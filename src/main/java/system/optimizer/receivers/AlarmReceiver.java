/*
 * Every alarm posts a new auto-cancelling notification on the "actions" channel, with a fresh id
 * from AppSettings. Tapping it opens MainActivity with the ShowActionsDialog extra.
 */
package system.optimizer.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import system.optimizer.R;
import system.optimizer.activities.MainActivity;
import system.optimizer.helpers.AppSettings;

/**
 * The repeating reminder MainActivity sets: a notification that opens the main screen with the
 * actions dialog.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist on Android O and later before notify. Creating it again with the
        // same id adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("actions", context.getString(R.string.actions_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("ShowActionsDialog", 1);
        // NEW_TASK is needed because a receiver's context isn't an Activity. CLEAR_TOP with
        // SINGLE_TOP reuses a MainActivity already on top and delivers this intent to it instead
        // of stacking a new one.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same id serves as notification id and request code. Earlier reminders therefore stay
        // separate, and FLAG_UPDATE_CURRENT never overwrites another reminder's intent.
        int id = AppSettings.nextNotificationId(context);
        manager.notify(id, new NotificationCompat.Builder(context, "actions")
                .setSmallIcon(R.mipmap.information)
                .setContentTitle(context.getString(R.string.actions_notification_title))
                .setContentText(context.getString(R.string.actions_notification_text))
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
