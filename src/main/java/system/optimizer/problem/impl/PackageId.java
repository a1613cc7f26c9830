/*
 * Wraps a package or activity name so it can act as a set key compared by that string.
 */
package system.optimizer.problem.impl;

public class PackageId {
    private String packageName = null;

    public PackageId(String packageName) {
        super();
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Equality and hashing both use packageName alone.
     */
    @Override
    public boolean equals(Object object) {
        if(object == null)
            return false;

        PackageId that = (PackageId)object;
        return this.packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
