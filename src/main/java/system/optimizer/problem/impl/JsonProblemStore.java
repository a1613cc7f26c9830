package system.optimizer.problem.impl;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import system.optimizer.problem.contract.ChangeListener;
import system.optimizer.problem.contract.Factory;
import system.optimizer.problem.contract.JsonSerializable;
import system.optimizer.problem.contract.ProblemStore;
import system.optimizer.problem.util.AppLabels;

/**
 * Set of JSON-serializable items persisted as {"data": [...]} in the app data directory. Mutations
 * notify the listener only on an actual change, and nothing is written to disk until save() is
 * called.
 */
public abstract class JsonProblemStore<T extends JsonSerializable> implements ProblemStore<T> {
    @Override
    public Set<T> getEntries() {
        // Returns the live set, so changes made through it bypass the listener. After load() runs,
        // a set returned earlier is no longer the one in use.
        return items;
    }

    Context context = null;
    /**
     * The items currently present in this database
     */
    private Set<T> items;
    /**
     * Listener that should be notified of any changes to this database
     */
    ChangeListener listener = null;
    /**
     * Path to the json file that serializes this data
     */
    String filePath = null;
    /**
     * Factory that produces object of the appropriate type of this database
     */
    Factory<T> factory = null;

    public JsonProblemStore(Context context, String filename, Factory<T> factory) {
        this.context = context;
        this.factory = factory;
        items = new HashSet<T>();

        // Probe the file for existence
        filePath = AppLabels.getDataDirectory(this.context) + File.separatorChar + filename;
        // An existing file is loaded right away; otherwise an empty {"data": []} document is
        // written so that later loads find a valid file.
        if(AppLabels.exists(filePath)) {
            // Load the file
            load();
        }
        else {
            // Create a new file
            try {
                AppLabels.writeFile(context, filePath, "{\n  \"data\": [  ]\n}\n");
            }
            catch (IOException e) {
                // A write failure here is only logged; the store still starts empty in memory.
                Log.d("OptimizerAv-Json", "Error writing to file from .ctor: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an item to the database
     *
     * @param item item to be added
     */
    public boolean add(T item) {
        // Add the new entry
        boolean changed = items.add(item);

        // Notify of changes
        if(changed && listener != null)
            listener.onChanged();

        return changed;
    }

    /**
     * Adds a collection of items to the database
     *
     * @param collection collection to be added to the database
     */
    public boolean addAll(Collection<? extends T> collection) {
        boolean changed = items.addAll(collection);

        // Notify of changes
        if(changed && listener != null)
            listener.onChanged();

        return changed;
    }

    /**
     * @return Returns the number of items in this database
     */
    public int size() {
        return items.size();
    }

    /**
     * Loads the database from the default location
     */
    public void load() {
        try {
            // The set is replaced before parsing, so a parse error leaves only the entries read
            // before the failing one.
            items = new HashSet<T>();

            // Load the json file
            String jsonString = AppLabels.readFile(context, filePath);
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("data");

            // Loop through the items and create new T objects
            for(int i = 0; i < array.length(); ++i) {
                JSONObject entry = array.getJSONObject(i);

                // Each entry's "type" selects the concrete class, and fromJson then fills in the
                // rest. An entry of a type the factory does not know is skipped.
                T next = factory.create(entry.getString("type"));
                if(next == null)
                    continue;
                next.fromJson(entry);
                items.add(next);
            }
        }
        catch(JSONException exc) {
            Log.d("OptimizerAv-Json", "Error reading from file: " + exc.getMessage());
            exc.printStackTrace();
        }
    }

    /**
     * Clears the database
     */
    public void clear() {
        // An empty store returns early so the listener is not fired for a no-op.
        if(size() == 0)
            return;

        items.clear();

        // Notify of changes
        if (listener != null)
            listener.onChanged();
    }

    @Override
    public boolean remove(T element) {
        // Actually remove the item
        boolean changed = items.remove(element);

        // Notify of changes
        if(changed && listener != null)
            listener.onChanged();

        return changed;
    }

    /**
     * Save the current state of the database to the underlying json file
     */
    public synchronized void save() {
        try {
            // The whole set is rewritten on each save; the order follows HashSet iteration, not
            // insertion.
            JSONArray array = new JSONArray();
            for(T next : items)
                array.put(next.toJson());

            JSONObject root = new JSONObject();
            root.put("data", array);
            // IO and JSON errors are only logged, and the in-memory set is left as it is.
            AppLabels.writeFile(context, filePath, root.toString());
        }
        catch(JSONException exc) {
            Log.d("OptimizerAv-Json", "Error writing to file: " + exc.getMessage());
            exc.printStackTrace();
        }
        catch(IOException exc) {
            Log.d("OptimizerAv-Json", "Error writing to file: " + exc.getMessage());
            exc.printStackTrace();
        }
    }
}
