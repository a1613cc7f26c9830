package system.optimizer.problem.contract;

/**
 * JsonProblemStore calls onChanged only when a mutation actually changed its contents.
 */
public interface ChangeListener {
    /**
     * Fires when information in a JsonProblemStore has been changed
     */
    void onChanged();
}
