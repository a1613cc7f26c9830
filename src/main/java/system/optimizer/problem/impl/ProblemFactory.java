/*
 * Maps a stored type key to an empty problem that JsonProblemStore.load then fills through
 * fromJson.
 */
package system.optimizer.problem.impl;

import android.util.Log;

import system.optimizer.problem.contract.Factory;
import system.optimizer.problem.contract.Problem;

public class ProblemFactory implements Factory<Problem> {
    @Override
    public Problem create(String typeKey) throws IllegalArgumentException {
        // Keys match the getTypeKey values written by toJson, so "usb" comes back as a UsbProblem;
        // any other key is logged and yields null, which load skips.
        switch(typeKey) {
            case "app": return new AppProblem();
            case "usb": return new UsbProblem();
            case "unknownApp": return new UnknownAppProblem();
            default:
                Log.d("OptimizerAv-ProbFactory", "Unknown problem type " + typeKey);
                return null;
        }
    }
}
