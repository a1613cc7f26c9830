/*
 * System problem reported while USB is connected; AppLabels detects and fixes it, and the text and
 * icons come from app resources.
 */
package system.optimizer.problem.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import system.optimizer.R;
import system.optimizer.problem.util.AppLabels;

/**
 * Equality is by class through BaseProblem, so addSystemProblems adding a second UsbProblem leaves
 * the set unchanged.
 */
public class UsbProblem extends BaseProblem {

    /**
     * Asks AppLabels on every call instead of caching, so a disconnect shows up at the next check.
     */
    @Override
    public boolean isPresent(Context context) {
        return AppLabels.isUsbConnected(context);
    }

    @Override
    public void fix(Context context) {
        AppLabels.fixUsb(context);
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    /**
     * Null because the issue is device-wide; findAppProblem skips it since getType is
     * SystemProblem.
     */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.usb_message);
    }

    @Override
    public ProblemType getType() {
        return ProblemType.SystemProblem;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_usb);
    }

    @Override
    public Drawable getLargeIcon(Context context) {
        // Reuses the small icon resource.
        return ContextCompat.getDrawable(context, R.mipmap.ic_usb);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.usb_title);
    }

    @Override
    public String getMenaceTitle(Context context) {
        return context.getString(R.string.system_app_usb_menace_title);
    }

    /**
     * Stored as "type" by toJson; ProblemFactory turns "usb" back into this class.
     */
    @Override
    public String getTypeKey() {
        return "usb";
    }
}
