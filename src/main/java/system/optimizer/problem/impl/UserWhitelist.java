package system.optimizer.problem.impl;

import android.content.Context;

import system.optimizer.problem.contract.Problem;

/**
 * Problems stored here suppress system problems of the same class in addSystemProblems; persisted
 * in userwhitelist.json.
 */
public class UserWhitelist extends JsonProblemStore<Problem> {

    public UserWhitelist(Context context) {
        super(context, "userwhitelist.json", new ProblemFactory());
    }

    /**
     * Returns whether the whitelist contains a problem of a certain class type
     *
     * @param problemClass Valid problem class
     * @return True if an element of this type exists
     */
    public boolean containsType(Class<?> problemClass) {
        // Only SystemProblem entries are checked, and the class must match exactly, so subclasses
        // do not count.
        for(Problem p : getEntries()) {
            if(p.getType() == Problem.ProblemType.SystemProblem) {
                if(p.getClass() == problemClass)
                    return true;
            }
        }
        return false;
    }
}
