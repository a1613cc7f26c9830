package system.optimizer.problem.contract;

/**
 * Two callbacks named after the Android resume and pause lifecycle steps.
 */
public interface LifecycleListener {

    void onResume();
    void onPause();
}
