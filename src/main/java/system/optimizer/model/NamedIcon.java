/*
 * Plain holder that pairs a String name with a Drawable icon, set through setters after the empty
 * constructor; both fields start null.
 */
package system.optimizer.model;

import android.graphics.drawable.Drawable;

public class NamedIcon {

    String name;
    Drawable icon;

    public NamedIcon() {

    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
