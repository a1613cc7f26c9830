/*
 * Static helpers with no shared state. Each call goes straight to the PackageManager, Settings,
 * the file system, ActivityManager or NotificationManager and returns at once. Most failures
 * become fallbacks rather than exceptions: empty text, null, the package name itself or the
 * default icon. writeFile and save are the exceptions and let their IOException through. The two
 * notification builders share notificationManager, which creates the channel on Android O and
 * later before anything is posted to it.
 */
package system.optimizer.problem.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import system.optimizer.R;

/**
 * Static helpers for packages, files, system settings and notifications.
 */
public class AppLabels {

    /**
     * Reads the global ADB_ENABLED setting. It returns true only when the value is exactly 1, and
     * a missing setting counts as 0.
     */
    public static boolean isUsbConnected(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /**
     * Reads the secure INSTALL_NON_MARKET_APPS setting with the same rule: only 1 is true, and a
     * missing value gives false.
     */
    public static boolean isUnknownSourcesEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the settings screen from a receiver, service or
     * application context, not only from an Activity.
     */
    public static void fixUsb(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void fixUnknownSources(Context context) {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A pattern ending in '*' matches every package starting with what precedes it; any other
     * pattern matches only itself.
     */
    public static boolean matchesPackage(String packageName, String pattern) {
        // The trailing '*' is cut off and the rest is used as a prefix. For example,
        // "com.example*" matches "com.example.app" and "com.examples", and "*" alone matches every
        // package.
        if (pattern.endsWith("*"))
            return packageName.startsWith(pattern.substring(0, pattern.length() - 1));
        return packageName.equals(pattern);
    }

    /**
     * Whether the package asks for the given permission.
     */
    public static boolean hasPermission(PackageInfo info, String permission) {
        // requestedPermissions is null when the package asks for nothing or the PackageInfo was
        // fetched without GET_PERMISSIONS. In both cases this returns false instead of throwing.
        return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDataDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static void writeFile(Context context, String path, String text) throws IOException {
        // The stream truncates and overwrites any existing file. Try-with-resources closes it even
        // when the write fails, and the IOException still reaches the caller.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Returns an empty string when the file can't be read.
     */
    public static String readFile(Context context, String path) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // ends up as the empty string.
            return readText(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    public static String readAssetText(Context context, String name) {
        try {
            return readText(context.getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Takes ownership of the stream and always closes it. Bytes are gathered in 4096-byte chunks
     * until read returns -1. They are decoded as UTF-8 only once at the end, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String readText(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    public static void save(Context context, Serializable object, String name) throws IOException {
        // Writes into the app's private files directory under name and replaces any earlier file.
        // An object graph holding a non-serializable field fails with NotSerializableException, an
        // IOException, which reaches the caller.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
        }
    }

    /**
     * Returns null when nothing can be read.
     */
    public static Object load(Context context, String name) {
        // Reads what save wrote under the same name. A missing file, corrupt data or a class that
        // can no longer be resolved all give null, and the caller must cast the result.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), name)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static CharSequence getLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Goes through getApplicationInfo because getApplicationLabel needs an
            // ApplicationInfo; an uninstalled package falls back to its own name.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String getAppName(Context context, String packageName) {
        return getLabel(context, packageName).toString();
    }

    public static Drawable getIcon(Context context, String packageName) {
        try {
            // An unknown package gets the system's default activity icon, so callers never receive
            // null.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageManager().getDefaultActivityIcon();
        }
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        return context.getPackageManager().getInstalledPackages(flags);
    }

    /**
     * The packages that are not part of the system image.
     */
    public static List<PackageInfo> getPotentiallyBadApps(Context context, List<PackageInfo> packages) {
        List<PackageInfo> apps = new ArrayList<>();
        // Keeps packages without FLAG_SYSTEM. Updates of preinstalled apps keep that flag, so they
        // are excluded as well.
        for (PackageInfo info : packages)
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                apps.add(info);
        return apps;
    }

    private static NotificationManager notificationManager(Context context, String channel, int name, int importance) {
        // Channel creation exists only from Android O. Calling it again with the same id doesn't
        // make a second channel, so it is run on every notification.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(name), importance));
        return manager;
    }

    /**
     * One notification per package; it opens intent when there is one.
     */
    public static void showPackageNotification(Context context, String appName, String packageName, String ticker,
                                               String details, boolean menace, Intent intent) {
        // The channel id here must equal the one given to the builder below, or Android O and
        // later would drop the notification.
        NotificationManager manager = notificationManager(context, "threats", R.string.threats_channel, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "threats")
                .setSmallIcon(menace ? R.mipmap.ic_information : R.mipmap.information)
                .setColor(ContextCompat.getColor(context, menace ? R.color.HighRiskColor : R.color.SafeColor))
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(details)
                .setAutoCancel(true);
        // The request code is the package's hash, so each package keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of that package's earlier intent with this
        // one's.
        if (intent != null)
            builder.setContentIntent(PendingIntent.getActivity(context, packageName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The same hash is the notification id, so a newer notice for a package replaces the older
        // one instead of stacking. Two packages with equal hash codes would also replace each
        // other's.
        manager.notify(packageName.hashCode(), builder.build());
    }

    /**
     * The ongoing notification of the monitoring service; its action sends Monitor_Disable.
     */
    public static Notification buildMonitorNotification(Context context) {
        // Called only so the "monitoring" channel exists; the returned manager isn't needed
        // because the caller posts the notification.
        notificationManager(context, "monitoring", R.string.monitoring_channel, NotificationManager.IMPORTANCE_LOW);
        // Request code 0 and the fixed "Monitor_Disable" action always yield the same
        // PendingIntent, so repeated builds reuse it.
        PendingIntent disable = PendingIntent.getBroadcast(context, 0, new Intent("Monitor_Disable"), PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, "monitoring")
                .setSmallIcon(R.mipmap.information)
                .setContentTitle(context.getString(R.string.threat_monitoring_enabled))
                .setContentText(context.getString(R.string.monitoring_notification_text))
                .setOngoing(true)
                .addAction(0, context.getString(R.string.disable_monitoring), disable)
                .build();
    }

    public static long getTotalStorage() {
        // Measures the partition behind Environment.getDataDirectory, which is where installed
        // apps and their data live.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage() {
        // getAvailableBytes counts only the space an app may use, which excludes blocks the system
        // reserves.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getFreeMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit is TB. For example, 1536 gives
     * "1.5 KB", 1023 gives "1023.0 B", and 2^50 stops at "1024.0 TB". Negative sizes stay in B.
     * Locale.US always prints a dot as the decimal separator.
     */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
