/*
 * Collects, for one package, the blacklisted activities and the permission rules a scan attaches
 * to it, and counts as a menace when either set is non-empty. isPresent refreshes the installed
 * and known-source flags from the package manager. toJson and fromJson carry the package name,
 * both flags, the activity names and each rule's permission and danger level through storage.
 * Because equality and hash use only the package name, a set of problems holds one entry per
 * package, and the name must be set before either is called.
 */
package system.optimizer.problem.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import system.optimizer.R;
import system.optimizer.problem.util.AppLabels;

/**
 * The problem of one installed package: its blacklisted (ad) activities and the dangerous
 * permission rules it matches. Equal by package name; persisted under type key "app".
 */
public class AppProblem extends BaseProblem {
    private String packageName = null;
    /**
     * Insertion-ordered sets drop duplicates, judged by PackageId and ActivityRule equality, and
     * keep the JSON arrays in the order the items were added.
     */
    private Set<PackageId> activities = new LinkedHashSet<>();
    private Set<ActivityRule> rules = new LinkedHashSet<>();
    private boolean installed = true;
    private boolean knownSource = false;

    public AppProblem() {
    }

    public AppProblem(String packageName) {
        this.packageName = packageName;
    }

    public void addActivity(PackageId activity) {
        activities.add(activity);
    }

    /**
     * Returns the live set, so a caller's changes alter this problem.
     */
    public Set<PackageId> getAds() {
        return activities;
    }

    public void addRule(ActivityRule rule) {
        rules.add(rule);
    }

    public Set<ActivityRule> getRules() {
        return rules;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isMenace() {
        return !activities.isEmpty() || !rules.isEmpty();
    }

    public boolean isFromKnownSource() {
        return knownSource;
    }

    /**
     * Present while the package is installed; also reads whether the Play Store installed it.
     */
    @Override
    public boolean isPresent(Context context) {
        installed = AppLabels.isPackageInstalled(context, packageName);
        // The installer is asked only when the package is installed, since asking about a missing
        // package throws; any installer other than the Play Store package counts as an unknown
        // source.
        knownSource = installed && "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(packageName));
        return installed;
    }

    /**
     * Problems on the menace list are never ignored: ignored ones go to the user whitelist.
     */
    @Override
    public boolean isIgnored() {
        return false;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public ProblemType getType() {
        return ProblemType.AppProblem;
    }

    /**
     * Asks the user to uninstall the package.
     */
    @Override
    public void fix(Context context) {
        // Opens the system uninstall prompt; NEW_TASK lets a non-activity context, such as a
        // service, start it.
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public String getMessage(Context context) {
        return String.format(context.getString(R.string.app_is_menace_ticker), getTitle(context));
    }

    @Override
    public Drawable getIcon(Context context) {
        return AppLabels.getIcon(context, packageName);
    }

    @Override
    public Drawable getLargeIcon(Context context) {
        return getIcon(context);
    }

    @Override
    public String getTitle(Context context) {
        return AppLabels.getAppName(context, packageName);
    }

    @Override
    public String getMenaceTitle(Context context) {
        return getTitle(context);
    }

    @Override
    public String getTypeKey() {
        return "app";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("packageName", packageName);
        object.put("installed", installed);
        object.put("knownSource", knownSource);
        JSONArray activityArray = new JSONArray();
        for (PackageId activity : activities)
            activityArray.put(activity.getPackageName());
        object.put("activities", activityArray);
        JSONArray ruleArray = new JSONArray();
        for (ActivityRule rule : rules)
            ruleArray.put(new JSONObject().put("permissionName", rule.getPermissionName()).put("dangerous", rule.getDangerLevel()));
        object.put("rules", ruleArray);
        return object;
    }

    @Override
    public void fromJson(JSONObject object) {
        packageName = object.optString("packageName");
        // Missing keys fall back to installed true and knownSource false.
        installed = object.optBoolean("installed", true);
        knownSource = object.optBoolean("knownSource");
        JSONArray activityArray = object.optJSONArray("activities");
        // Entries are added to the existing sets, not in place of them, so calling this on a
        // filled instance merges the entries; a missing array adds nothing.
        for (int i = 0; activityArray != null && i < activityArray.length(); i++)
            activities.add(new PackageId(activityArray.optString(i)));
        JSONArray ruleArray = object.optJSONArray("rules");
        for (int i = 0; ruleArray != null && i < ruleArray.length(); i++) {
            JSONObject rule = ruleArray.optJSONObject(i);
            // A missing danger level reads as 0.
            rules.add(new ActivityRule(rule.optString("permissionName"), rule.optInt("dangerous")));
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof AppProblem && packageName.equals(((AppProblem) object).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
