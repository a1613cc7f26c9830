package system.optimizer.problem.contract;

/**
 * Single hook for asking an implementer to refresh its data.
 */
public interface Notifier {

    /**
     * Asks this notifier to update its data.
     */
    public void notifyUpdate();
}
