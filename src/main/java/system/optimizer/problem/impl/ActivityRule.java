/*
 * Pairs a permission name with an integer danger level, and identity rests on the permission name
 * alone.
 */
package system.optimizer.problem.impl;

/**
 * Rule matched against a package's requested permissions by its permission name; see addMatchingRules.
 */
public class ActivityRule {
    private String permissionName = null;
    private int dangerLevel = -1;

    public ActivityRule(String permissionName, int dangerLevel) {
        super();
        this.permissionName = permissionName;
        this.dangerLevel = dangerLevel;
    }

    public int getDangerLevel() {
        return dangerLevel;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /**
     * Two rules with the same permission name are equal whatever their danger levels, so a Set
     * keeps only the first added.
     */
    @Override
    public boolean equals(Object object) {
        if(object == null)
            return false;

        ActivityRule that = (ActivityRule)object;
        return this.permissionName.equals(that.permissionName);
    }

    /**
     * Hashes only the permission name, matching equals.
     */
    @Override
    public int hashCode() {
        return permissionName.hashCode();
    }
}
