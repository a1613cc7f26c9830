package system.optimizer.problem.contract;

/**
 * Told when threat monitoring starts and stops.
 */
public interface LifecycleListener {

    void onMonitoringStarted();
    void onMonitoringStopped();
}
