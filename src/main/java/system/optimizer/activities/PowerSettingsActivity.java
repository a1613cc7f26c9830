/*
 * Base activity for screens that change system power settings: brightness and its auto mode,
 * auto-rotation, master sync, Bluetooth and Wi-Fi. Each setter saves the live value into the
 * PowerSettings object when it turns a feature off, and restores from that saved value when it
 * turns the feature back on; savePowerState can also capture all values up front.
 * tryApplyPowerSettings checks write-settings permission and either calls the subclass's
 * applyPowerSettings at once or asks for the permission. Request code 1 routes the answer back
 * through onActivityResult or onRequestPermissionsResult, and a denial returns the user to
 * MainActivity.
 */
package system.optimizer.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import system.optimizer.R;
import system.optimizer.helpers.PowerSettings;

public abstract class PowerSettingsActivity
		extends Activity {
	/**
	 * Created in onCreate, and every save and restore method uses it, so subclasses must not touch
	 * it before super.onCreate has run.
	 */
	protected PowerSettings powerSettings;
	private AlertDialog permissionDialog;

	/**
	 * The dialog cannot be cancelled, so OK is the only way out. On Android 6.0 and newer OK opens
	 * the system write-settings screen, and on older releases it makes a runtime permission
	 * request; both use request code 1.
	 */
	private void showWriteSettingsPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.system_settings_permission);
		builder.setCancelable(false);
		Activity activity = this;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					Intent intent;
					intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + activity.getPackageName()));
					activity.startActivityForResult(intent, 1);
				} else {
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
				}
				PowerSettingsActivity.this.permissionDialog.dismiss();
			}
		});
		Log.d("Optimizer-PowerBase", "Before show permissions dialog");
		permissionDialog = builder.create();
		permissionDialog.show();
	}

	/**
	 * Each setting is read only when the matching has... check on powerSettings returns false, so
	 * values recorded earlier are kept. Every setting has its own try block, so one failure (for
	 * example a null adapter on a device without Bluetooth) is logged and the rest are still read.
	 */
	protected void savePowerState() {
		if (!this.powerSettings.hasBrightness()) {
			try {
				ContentResolver contentResolver = this.getContentResolver();
				// The raw level is stored even in auto mode, so a later manual restore has a value
				// to write.
				this.powerSettings.setBrightnessAuto(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(contentResolver, "screen_brightness_mode"));
				this.powerSettings.setBrightness(Settings.System.getInt(contentResolver, "screen_brightness"));
			} catch (Exception e) {
				Log.d("Optimizer-PowerBase", "Can not store brightness state: " + e.getMessage());
			}
		}
		if (!this.powerSettings.hasAutoRotation()) {
			try {
				ContentResolver contentResolver = this.getContentResolver();
				this.powerSettings.setAutoRotation(Settings.System.getInt(contentResolver, "accelerometer_rotation"));
			}
			catch (Exception e) {
				Log.d("Optimizer-PowerBase", "Can not store autorotation state: " + e.getMessage());
			}
		}
		if (!this.powerSettings.hasSync()) {
			try {
				this.powerSettings.setSync(ContentResolver.getMasterSyncAutomatically());
			}
			catch (Exception e) {
				Log.d("Optimizer-PowerBase", "Can not store sync state: " + e.getMessage());
			}
		}
		if (!this.powerSettings.hasBluetooth()) {
			try {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				this.powerSettings.setBluetooth(bluetoothAdapter.isEnabled());
			} catch(Exception e) {
				Log.d("Optimizer-PowerBase", "Can not store Bluetooth state: " + e.getMessage());
			}
		}
		if (!this.powerSettings.hasWifi()) {
			try {
				WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService("wifi");
				this.powerSettings.setWifi(wifiManager.isWifiEnabled());
			} catch(Exception e) {
				Log.d("Optimizer-PowerBase", "Can not store WiFi state: " + e.getMessage());
			}
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity by removing the activities
	 * above it, instead of stacking a new one. This screen is then finished.
	 */
	protected void returnToMain() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.putExtra("ShowActionsDialog", 0);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(mainIntent);
		this.finish();
	}

	/**
	 * 255 means restore: if auto mode was saved as on, auto mode is switched back on; otherwise
	 * the saved manual level is written. Any other value first saves the current mode and level,
	 * then forces manual mode and writes the value. Example: setBrightness(40) in auto mode saves
	 * auto = true and sets manual level 40; a later setBrightness(255) writes the automatic mode
	 * back.
	 */
	protected void setBrightness(int brightness) {
		try {
			ContentResolver contentResolver = this.getContentResolver();
			if (brightness == 255) {
				if (this.powerSettings.isBrightnessAuto()) {
					Settings.System.putInt(contentResolver, "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					Settings.System.putInt(contentResolver, "screen_brightness", this.powerSettings.getBrightness());
				}
			} else {
				// These live values replace anything savePowerState recorded, so a restore returns
				// to the state just before this call.
				this.powerSettings.setBrightnessAuto(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(contentResolver, "screen_brightness_mode"));
				this.powerSettings.setBrightness(Settings.System.getInt(contentResolver, "screen_brightness"));
				Settings.System.putInt(contentResolver, "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(contentResolver, "screen_brightness", brightness);
			}
		} catch (Exception e) {
			Log.d("Optimizer-PowerBase", "Set brightness error: " + e.getMessage());
		}
	}

	/**
	 * Android 6.0 and newer report WRITE_SETTINGS through Settings.System.canWrite, while older
	 * releases use the ordinary permission check.
	 */
	protected void tryApplyPowerSettings() {
		boolean canWrite;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
			Log.d("Optimizer-PowerBase", "tryApplyPowerSettings " + "new permission model " + canWrite);
		} else {
			canWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED;
			Log.d("Optimizer-PowerBase", "tryApplyPowerSettings " + "old permission model " + canWrite);
		}
		if (canWrite) {
			applyPowerSettings();
		} else {
			this.showWriteSettingsPermissionDialog();
		}
	}

	/**
	 * Called directly when writing is allowed, and again from either result callback once the
	 * permission is granted.
	 */
	protected abstract void applyPowerSettings();

	@Override
	public void onBackPressed() {}

	/**
	 * Turning off saves the current accelerometer_rotation value and then writes 0. Turning on
	 * writes the saved value only when it is non-zero: a saved 1 writes 1, and a saved 0 leaves
	 * rotation as it is.
	 */
	protected void setAutoRotation(boolean on) {
		try {
			ContentResolver contentResolver = this.getContentResolver();
			if (!on) {
				this.powerSettings.setAutoRotation(Settings.System.getInt(contentResolver, "accelerometer_rotation"));
				Settings.System.putInt(contentResolver, "accelerometer_rotation", 0);
			} else {
				int savedAutoRotation = this.powerSettings.getAutoRotation();
				if (savedAutoRotation != 0) {
					Settings.System.putInt(contentResolver, "accelerometer_rotation", savedAutoRotation);
				}
			}
		} catch (Exception e) {
			Log.d("Optimizer-PowerBase", "Set auto orientation error: " + e.getMessage());
		}
	}

	/**
	 * Turning off saves whether the adapter was enabled and disables it only if it was. Turning on
	 * enables it only when the saved state was on and the adapter is now off, so Bluetooth the
	 * user had switched off stays off.
	 */
	protected void setBluetooth(boolean on) {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!on) {
				this.powerSettings.setBluetooth(bluetoothAdapter.isEnabled());
				if (bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.disable();
				}
			} else if (this.powerSettings.isBluetoothOn() && !bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
		} catch (Exception e) {
			Log.d("Optimizer-PowerBase", "Change bluetooth state error: " + e.getMessage());
		}
	}

	/**
	 * Same pattern for the master sync switch: save the current state and disable it, then
	 * re-enable it only if the saved state was on.
	 */
	protected void setAutoSync(boolean on) {
		try {
			if (!on) {
				this.powerSettings.setSync(ContentResolver.getMasterSyncAutomatically());
				ContentResolver.setMasterSyncAutomatically(false);
			} else if (this.powerSettings.isSyncOn()) {
				ContentResolver.setMasterSyncAutomatically(true);
			}
		} catch (Exception e) {
			Log.d("Optimizer-PowerBase", "Update sync state error: " + e.getMessage());
		}
	}

	/**
	 * Same save-then-disable and restore-only-if-saved-on pattern, using the Wi-Fi service from
	 * the application context.
	 */
	protected void setWifi(boolean on) {
		try {
			WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService("wifi");
			if (!on) {
				this.powerSettings.setWifi(wifiManager.isWifiEnabled());
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
			} else if (this.powerSettings.isWifiOn() && !wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		} catch (Exception e) {
			Log.d("Optimizer-PowerBase", "Change WiFi state error: " + e.getMessage());
		}
	}

	/**
	 * In this class, request code 1 is only started through startActivityForResult on Android 6.0
	 * or newer, so canWrite (an API 23 call) needs no version check here. The permission is
	 * checked again instead of relying on resultCode.
	 */
	@Override
	@SuppressLint(value={"NewApi"})
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (Settings.System.canWrite(this)) {
				Log.d("Optimizer-PowerBase", "onActivityResult granted");
				this.applyPowerSettings();
			} else {
				Log.d("Optimizer-PowerBase", "onActivityResult denied");
				this.returnToMain();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.powerSettings = new PowerSettings(this);
	}

	/**
	 * Code 1 here comes from the pre-6.0 request for a single permission, so only the first grant
	 * result matters. An empty result array triggers neither apply nor return.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (grantResults.length == 0) {
			return;
		}
		if (requestCode == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("Optimizer-PowerBase", "onRequestPermissionsResult granted");
				applyPowerSettings();
			} else {
				Log.d("Optimizer-PowerBase", "onRequestPermissionsResult denied");
				this.returnToMain();
			}
		}
	}

}
