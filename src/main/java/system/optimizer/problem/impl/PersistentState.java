package system.optimizer.problem.impl;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

import system.optimizer.problem.util.AppLabels;

/**
 * This class holds global data that are shared and saved
 * across instances of this application.
 */
public class PersistentState implements Serializable {
    static transient PersistentState instance = null;
    private boolean dirty = false;

    static {
        // Reference date is created but not kept
        new org.joda.time.DateTime(1973,1,1,0,0);
    }

    public PersistentState() {
        // Reference dates are created but not kept
        new org.joda.time.DateTime(1973,1,1,0,0);
        new org.joda.time.DateTime(1973,1,1,0,0);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Write failures are only printed, so callers get no signal that saving failed.
     */
    public synchronized void save(Context context) {
        try {
            AppLabels.save(context, this, "state.data");
        }
        catch(IOException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Lazy singleton. The first call loads state.data through AppLabels and falls back to defaults
     * when nothing can be read; later calls return the cached instance without touching the file.
     */
    public synchronized static PersistentState getInstance(Context context) {
        if(instance != null)
            return instance;

        // Try to read data from file
        instance = (PersistentState) AppLabels.load(context, "state.data");
        // Data could not be read, define defaults
        if(instance == null)
            instance = new PersistentState();

        return instance;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setReferenceDate(org.joda.time.DateTime refDate) {
    }
}
