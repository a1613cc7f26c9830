/*
 * Holds one Problem and hands it back downcast to AppProblem or BaseProblem, throwing
 * ClassCastException when the runtime class does not fit.
 */
package system.optimizer.scan.adapter;

import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.BaseProblem;

class ThreatWrapper {

    Problem problem = null;

    public ThreatWrapper(Problem problem) {
        this.problem = problem;
    }

    public AppProblem asAppProblem() throws ClassCastException {
        // isAssignableFrom also accepts subclasses; a null problem throws NullPointerException at
        // getClass.
        if (!AppProblem.class.isAssignableFrom(this.problem.getClass())) {
            throw new ClassCastException();
        }

        return (AppProblem) problem;
    }

    public BaseProblem asSystemProblem() throws ClassCastException {
        if (!BaseProblem.class.isAssignableFrom(this.problem.getClass())) {
            throw new ClassCastException();
        }
        return (BaseProblem) problem;
    }


}
