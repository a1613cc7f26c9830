package system.optimizer.problem.contract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonProblemStore saves the toJson output and restores entries by calling fromJson on objects
 * created by its factory.
 */
public interface JsonSerializable {
    /**
     * Reads the object from a JSONObject
     */
    void fromJson(JSONObject object);

    /**
     * @return Returns a JSONObject with the values of this object
     * @throws JSONException If anything goes wrong while writing to the JSONObject
     */
    JSONObject toJson() throws JSONException;
}
