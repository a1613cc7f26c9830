package system.optimizer.problem.contract;

import java.util.Set;

/**
 * Minimal store contract; JsonProblemStore implements it over a set backed by a JSON file.
 */
public interface ProblemStore<T> {
    /**
     * Removes an item from the database.
     *
     * @param element item to be removed
     * @return True if the element was removed
     */
    boolean remove(T element);

    /**
     * @return Returns all elements in the database
     */
    Set<T> getEntries();
}
