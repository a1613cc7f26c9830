package system.optimizer.problem.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.util.AppLabels;

public class ProblemUtils {
    /**
     * Clears and refills the caller's list with activities whose class name starts with filter. It
     * returns that same list, so callers can reuse one buffer; a package without activities yields
     * an empty list.
     */
    public static List<ActivityInfo> findActivities(PackageInfo packageInfo, String filter,
                                                    List<ActivityInfo> activities) {
        activities.clear();
        // The trailing wildcard is stripped together with the character before it, so "com.foo.*"
        // becomes "com.foo". The filter must be non-empty whenever the package has activities.
        if(packageInfo.activities != null) {
            // Remove trailing wildcard in filter
            if (filter.charAt(filter.length() - 1) == '*')
                filter = filter.substring(0, filter.length() - 2);

            for (ActivityInfo info : packageInfo.activities) {
                if (info.name.startsWith(filter))
                    activities.add(info);
            }
        }
        return activities;
    }

    /**
     * Finds the app problem corresponding to an app from a set of problems
     */
    public static AppProblem findAppProblem(Set<Problem> problems, String packageName) {
        // Linear scan that returns the first AppProblem for the package, or null. Only entries
        // typed AppProblem are cast.
        for(Problem p : problems) {
            if(p.getType() == Problem.ProblemType.AppProblem) {
                AppProblem ap = (AppProblem)p;
                if(ap.getPackageName().equals(packageName))
                    return ap;
            }
        }
        return null;
    }

    /**
     * Returns whether a set of problems contains a certain package name
     */
    public static boolean containsProblem(String packageName, Set<Problem> problems) {
        // equals is called on packageName, so it must be non-null. Entries with a null package
        // name, such as the system problems, never match.
        for (Problem problem : problems) {
            if (packageName.equals(problem.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Returns whether one packageName matches a whitelist entry
     */
    public static boolean matchesWhitelist(String pkg, Set<WhitelistEntry> whitelist) {
        // Matching follows AppLabels.matchesPackage. The loop returns true on the first hit, and
        // an empty whitelist gives false.
        for (WhitelistEntry entry : whitelist) {
            if (AppLabels.matchesPackage(pkg, entry.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * Adds the activities of a package that match the blacklist to a problem
     */
    public static AppProblem addActivityProblems(PackageInfo info, AppProblem problem,
                                                 Set<WhitelistEntry> blacklist,
                                                 List<ActivityInfo> activityInfos) {
        // Blacklist entries are used as activity-name prefixes, and the shared activityInfos list
        // is overwritten on each pass.
        for (WhitelistEntry entry : blacklist) {
            findActivities(info, entry.getPackageName(), activityInfos);
            if(activityInfos.size() > 0) {
                for (ActivityInfo ai : activityInfos)
                    problem.addActivity(new PackageId(ai.name));
            }
        }
        return problem;
    }

    /**
     * Collects all app which match the criteria defined by the blacklist
     */
    public static Set<Problem> collectAppProblems(List<PackageInfo> installedApps,
                                                 Set<WhitelistEntry> blacklist, Set<Problem> resultProblems) {
        // Create a temporary list for activities
        List<ActivityInfo> availableActivities = new ArrayList<ActivityInfo>();

        // One activity buffer is reused for every package and prefix. findAppProblem ensures each
        // package gets at most one AppProblem, but it rescans resultProblems each time, so the
        // cost grows with the set size.
        for (PackageInfo info : installedApps) {
            // Check each prefix in the blacklist
            for (WhitelistEntry entry : blacklist) {
                findActivities(info, entry.getPackageName(), availableActivities);
                if (availableActivities.size() > 0) {
                    // Load the appProblem or create a new one if it does not yet exist
                    AppProblem ap = ProblemUtils.findAppProblem(resultProblems, info.packageName);
                    if(ap == null) {
                        ap = new AppProblem(info.packageName);
                        resultProblems.add(ap);
                    }

                    // Add all activities
                    for (ActivityInfo child : availableActivities)
                        ap.addActivity(new PackageId(child.name));
                }
            }
        }

        return resultProblems;
    }

    /**
     * Adds the rules whose permission the package requests to a problem
     */
    public static AppProblem addMatchingRules(PackageInfo info, AppProblem problem,
                                                 Set<ActivityRule> rules) {
        // Adds every rule whose permission name AppLabels.hasPermission finds in this package.
        for (ActivityRule entry : rules) {
            if(AppLabels.hasPermission(info, entry.getPermissionName()))
                problem.addRule(entry);
        }
        return problem;
    }

    /**
     * Collects all apps which match the criteria defined by the rules
     */
    public static Set<Problem> collectRuleProblems(List<PackageInfo> installedApps,
                                                 Set<ActivityRule> rules, Set<Problem> resultProblems) {
        // Check each app for problems
        for (PackageInfo info : installedApps) {
            // Retrieve the problem for this package if it already exists
            AppProblem ap = ProblemUtils.findAppProblem(resultProblems, info.packageName);
            // A new problem is added only when it has activities or rules; problems already in
            // the set stay there either way.
            if(ap == null)
                ap = new AppProblem(info.packageName);

            // Add all matching rules
            addMatchingRules(info, ap, rules);

            // Add rulesProblem if necessary
            if(ap.isMenace())
                resultProblems.add(ap);
        }

        return resultProblems;
    }

    /**
     * Updates the installed state of a problem
     */
    public static AppProblem updateInstalled(Context context, AppProblem problem) {
        // Sets the flag from the current install check and returns the same instance for chaining.
        if(AppLabels.isPackageInstalled(context, problem.getPackageName()))
            problem.setInstalled(true);
        else
            problem.setInstalled(false);
        return problem;
    }

    /**
     * Updates the installed state of the problems for a list of apps
     */
    public static Set<Problem> updateInstallState(Context context, List<PackageInfo> installedApps,
                                                 Set<Problem> problems) {
        // Installed packages only update existing problems. A package that is not installed gets a
        // problem created if it has none, so every such package ends up in the set marked
        // uninstalled.
        for (PackageInfo info : installedApps) {
            if (AppLabels.isPackageInstalled(context, info.packageName)) {
                AppProblem ap = ProblemUtils.findAppProblem(problems, info.packageName);
                if (ap != null)
                    ap.setInstalled(true);
            } else {
                AppProblem ap = ProblemUtils.findAppProblem(problems, info.packageName);
                if(ap == null) {
                    ap = new AppProblem(info.packageName);
                    problems.add(ap);
                }
                ap.setInstalled(false);
            }
        }
        return problems;
    }

    /**
     * Adds system problems such as the Usb issues and the unknown resources problem to a set of
     * problems
     */
    public static Set<Problem> addSystemProblems(Context context,
                                                 UserWhitelist whitelist, Set<Problem> problems) {
        // Check for Usb problems
        if(AppLabels.isUsbConnected(context) && !whitelist.containsType(UsbProblem.class))
            problems.add(new UsbProblem());

        // Check for unknown
        if(AppLabels.isUnknownSourcesEnabled(context) && !whitelist.containsType(UnknownAppProblem.class))
            problems.add(new UnknownAppProblem());

        // Each system problem is added only while its condition holds and its class is absent from
        // the user whitelist. Class-based equality in BaseProblem keeps at most one of each.
        return problems;
    }
}
