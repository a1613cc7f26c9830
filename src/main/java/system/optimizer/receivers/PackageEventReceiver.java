/*
 * Copies the broadcast's action and package name into extras and starts MonitorShieldService with
 * them. All handling happens in the service.
 */
package system.optimizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import system.optimizer.problems.services.MonitorShieldService;

/**
 * Hands a package added or removed broadcast to MonitorShieldService.
 */
public class PackageEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MonitorShieldService.class);
        service.putExtra("action", intent.getAction());
        // The package broadcasts carry a "package:" URI, so for "package:com.example.app" the
        // scheme-specific part is "com.example.app".
        service.putExtra("packageName", intent.getData().getSchemeSpecificPart());
        context.startService(service);
    }
}
