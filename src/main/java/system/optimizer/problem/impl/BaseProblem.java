package system.optimizer.problem.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import system.optimizer.problem.contract.Problem;

/**
 * Base for problems identified by class alone. equals and hashCode use only getClass(), so a set
 * holds at most one instance of each subclass unless that subclass overrides them. The type
 * defaults to SystemProblem.
 */
public abstract class BaseProblem implements Problem {
    /**
     * Write the configuration of this problem to a json object which can later be used to restore
     * the problem
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // ProblemFactory switches on this key when reloading, so subclasses must return a key it
        // knows. Subclasses with state add their own fields to this object.
        object.put("type", getTypeKey());
        return object;
    }

    /**
     * Nothing to read by default
     */
    @Override
    public void fromJson(JSONObject object) {

    }

    public abstract String getTypeKey();

    @Override
    public boolean equals(Object object) {
        return object != null && object.getClass() == getClass();
    }

    /**
     * Attempts to fix an appProblem if applicable and possible.
     *
     * @param context Context to be used for this operation
     */
    public abstract void fix(Context context);

    /**
     * Returns the message
     */
    abstract public String getMessage(Context context);

    /**
     * Returns the icon to be displayed to the user
     */
    abstract public Drawable getIcon(Context context);

    /**
     * Returns the big icon to be displayed to the user
     */
    abstract public Drawable getLargeIcon(Context context);

    /**
     * Returns the title to be displayed for this app problem
     */
    public abstract String getTitle(Context context);

    /**
     * Returns the title to be displayed for the menace
     */
    abstract public String getMenaceTitle(Context context);

    @Override
    public ProblemType getType() {
        return ProblemType.SystemProblem;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
