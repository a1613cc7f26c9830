/*
 * System problem reported while installs from unknown sources are enabled; detection and fix both
 * go through AppLabels, and text and icons come from app resources.
 */
package system.optimizer.problem.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import system.optimizer.R;
import system.optimizer.problem.util.AppLabels;

/**
 * BaseProblem compares by class and hashes by class, so a set holds at most one UnknownAppProblem.
 */
public class UnknownAppProblem extends BaseProblem {

    /**
     * Rechecked on every call, so the answer follows the current device setting rather than any
     * saved state.
     */
    @Override
    public boolean isPresent(Context context) {
        return AppLabels.isUnknownSourcesEnabled(context);
    }

    @Override
    public void fix(Context context) {
        AppLabels.fixUnknownSources(context);
    }

    @Override
    public boolean isIgnored() {
        return false;
    }

    /**
     * No package belongs to this problem; ProblemUtils.containsProblem calls
     * packageName.equals(null) here, which never matches.
     */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.unknownApp_message);
    }

    @Override
    public ProblemType getType() {
        return ProblemType.SystemProblem;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_information);
    }

    /**
     * Same resource as the small icon.
     */
    @Override
    public Drawable getLargeIcon(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.ic_information);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.unknownApp_title);
    }

    @Override
    public String getMenaceTitle(Context context) {
        return context.getString(R.string.system_app_unknown_app_menace_title);
    }

    /**
     * BaseProblem.toJson writes this as the "type" field and ProblemFactory maps it back, so
     * changing it stops saved entries from loading.
     */
    @Override
    public String getTypeKey() {
        return "unknownApp";
    }
}
