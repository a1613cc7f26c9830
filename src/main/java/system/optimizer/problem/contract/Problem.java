package system.optimizer.problem.contract;

import android.content.Context;

/**
 * Every problem is JSON-serializable so that stores can persist it; the system problems shown here
 * return null from getPackageName.
 */
public interface Problem extends JsonSerializable {
    public static enum ProblemType {
        AppProblem,
        SystemProblem
    }

    /**
     * @return Returns whether this problem is present in the system
     */
    boolean isPresent(Context context);

    /**
     * @return Returns whether this object is ignored by the user
     */
    boolean isIgnored();

    /**
     * @return Returns the package name, if available
     */
    String getPackageName();

    /**
     * @return Returns whether this problem is a <code>SystemProblem</code> or an <code>AppProblem</code>
     */
    ProblemType getType();
}
