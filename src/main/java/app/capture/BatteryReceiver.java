/*
 * A broadcast receiver for battery changes that turns each intent into a battery system event in
 * the stream through EventTracker.
 */
package app.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

import pro.userx.streaming.events.SystemStreamEvent;

/**
 * Battery changes as system events of the stream: the level in percent and whether plugged in.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        Map<String, String> params = new HashMap<>();
        // The level is scaled to percent by integer division: level 45 on scale 50 gives 90, a
        // missing level gives -1 * 100 / 100 = -1, and the max keeps a scale of 0 from dividing by
        // zero.
        params.put("level", String.valueOf(level * 100 / Math.max(1, scale)));
        params.put("plugged", String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0));
        EventTracker.track(new SystemStreamEvent(0, "battery", params));
    }
}
