package system.optimizer.problem.contract;

/**
 * ProblemFactory maps type keys to instances and returns null for unknown keys.
 */
public interface Factory<T> {
    /**
     * Creates a new T with the type specified in <code>type</code>
     *
     * @param type String specifying a T among a limited set
     */
    T create(String type);
}
