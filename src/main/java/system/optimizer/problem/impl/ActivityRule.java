package system.optimizer.problem.impl;

/**
 * Rule matched against a package's activities by its package name; see addMatchingRules.
 */
public class ActivityRule {
    private String packageName = null;
    private int count = -1;

    public ActivityRule(String packageName, int count) {
        super();
        this.packageName = packageName;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object object) {
        if(object == null)
            return false;

        ActivityRule that = (ActivityRule)object;
        return this.packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
