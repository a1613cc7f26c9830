/*
 * Data for one installed-app row: name, package, version text, icon, size and date, plus a mutable
 * checked flag that AppAdapter reads and flips.
 */
package system.optimizer.scan.adapter;

import android.graphics.drawable.Drawable;

public class AppItem {
    String name = "";
    String packageName = "";
    String version = "";
    Drawable icon;
    /**
     * Boxed values; both stay null when the no-argument constructor is used.
     */
    Long size, date;
    private boolean checked;

    public AppItem() {

    }

    public String getName() {
        return this.name;
    }

    public Long getDate() {
        return this.date;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public Long getSize() {
        return this.size;
    }

    public String getVersion() {
        return this.version;
    }

    public Boolean getChecked() {
        return this.checked;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive field, and
     * the constructor's checked parameter behaves the same way.
     */
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public AppItem(String name, String packageName, String version, int appVersion, Drawable icon, Long size, Long date, Boolean checked) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.icon = icon;
        this.size = size;
        this.date = date;
        this.checked = checked;
    }
}
