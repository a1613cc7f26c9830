package system.optimizer.problem.contract;

/**
 * Receives callbacks as packages are added, changed or removed, and when everything is cleared.
 */
public interface PackageListener {
    void onPackageAdded(String pkg);

    void onPackageChanged(String pkg);

    void onPackageRemoved(String pkg);

    void onClear();
}
