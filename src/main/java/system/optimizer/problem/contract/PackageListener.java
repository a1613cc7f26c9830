package system.optimizer.problem.contract;

/**
 * Receives a package being checked, unchecked or uninstalled, and the start of an uninstall.
 */
public interface PackageListener {
    void uninstallPackage(String pkg);

    void onPackageChanged(String pkg);

    void onPackageRemoved(String pkg);

    void onClear();
}
