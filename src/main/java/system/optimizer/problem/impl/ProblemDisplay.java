package system.optimizer.problem.impl;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for the icon, title and message shown for one problem; every field starts as null.
 */
public class ProblemDisplay {
    /**
     * Icon to be displayed
     */
    public Drawable icon = null;
    /**
     * Problem title
     */
    public String title = null;
    /**
     * Problem description
     */
    public String message = null;
}
