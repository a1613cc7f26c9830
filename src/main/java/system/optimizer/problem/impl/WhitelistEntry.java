/*
 * Holds a package name used as a whitelist pattern and, in ProblemUtils, as an activity-name
 * prefix.
 */
package system.optimizer.problem.impl;

public class WhitelistEntry {
    private String packageName = null;

    /**
     * packageName stays null until setPackageName runs.
     */
    public WhitelistEntry() {
        super();
    }

    public WhitelistEntry(String packageName) {
        setPackageName(packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Requires the exact same class before comparing names, so subclasses never equal this class.
     */
    @Override
    public boolean equals(Object object) {
        if(object == null || object.getClass() != getClass())
            return false;

        WhitelistEntry that = (WhitelistEntry)object;
        return this.packageName.equals(that.packageName);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
