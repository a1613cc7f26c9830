/*
 * Works on lists of Problem. It removes one package's app problem from a MenaceCache, turns a
 * UserWhitelist's app problems into WhitelistEntry values, and sorts problems by type into a
 * collection the caller supplies. Nothing here saves, so callers that need the change kept must
 * save the cache themselves.
 */
package system.optimizer.problem.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.MenaceCache;
import system.optimizer.problem.impl.ProblemUtils;
import system.optimizer.problem.impl.UserWhitelist;
import system.optimizer.problem.impl.WhitelistEntry;

/**
 * Helpers over the menace cache, the user whitelist and problem lists.
 */
public class MenaceListHelper {

    /**
     * Removes the app problem of a package from the cache; false if there was none.
     */
    public static boolean removePackage(MenaceCache cache, String packageName) {
        AppProblem problem = ProblemUtils.findAppProblem(cache.getEntries(), packageName);
        // The && skips cache.remove when no app problem matches, and the result is otherwise
        // whatever remove reports.
        return problem != null && cache.remove(problem);
    }

    /**
     * The packages of the app problems in the user whitelist.
     */
    public static Set<WhitelistEntry> getWhitelistEntries(UserWhitelist whitelist) {
        Set<WhitelistEntry> entries = new HashSet<>();
        // Only AppProblem entries are copied; system problems in the whitelist are left out of the
        // set.
        for (Problem problem : whitelist.getEntries())
            if (problem.getType() == Problem.ProblemType.AppProblem)
                entries.add(new WhitelistEntry(problem.getPackageName()));
        return entries;
    }

    public static void collectAppProblems(Collection<Problem> problems, Collection<Problem> result) {
        collect(problems, Problem.ProblemType.AppProblem, result);
    }

    public static void collectSystemProblems(Collection<Problem> problems, Collection<Problem> result) {
        collect(problems, Problem.ProblemType.SystemProblem, result);
    }

    /**
     * Appends to result without clearing it, so calling both collectors with one target fills it
     * with app problems followed by system problems.
     */
    private static void collect(Collection<Problem> problems, Problem.ProblemType type, Collection<Problem> result) {
        for (Problem problem : problems)
            if (problem.getType() == type)
                result.add(problem);
    }
}
