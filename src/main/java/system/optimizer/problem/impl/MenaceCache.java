/*
 * Persists detected problems to menacescache.json, rebuilding each entry through ProblemFactory by
 * its type key.
 */
package system.optimizer.problem.impl;

import android.content.Context;

import system.optimizer.problem.contract.Problem;

public class MenaceCache extends JsonProblemStore<Problem> {
    public MenaceCache(Context context) {
        super(context, "menacescache.json", new ProblemFactory());
    }
}
