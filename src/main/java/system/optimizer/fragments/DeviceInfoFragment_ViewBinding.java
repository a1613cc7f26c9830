/*
 * Binds DeviceInfoFragment's annotated view fields by id. The constructor looks up each view in
 * the given root and assigns it to the matching package-visible field, and unbind sets them all
 * back to null. Utils.findRequiredViewAsType throws when an id is absent or the view has another
 * type, and the quoted field name goes into its message. A binding can be cleared only once: a
 * second unbind throws IllegalStateException. The views that DeviceInfoFragment finds itself with
 * findViewById are not part of this class.
 */
package system.optimizer.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.liulishuo.magicprogresswidget.MagicProgressBar;

import system.optimizer.R;

public class DeviceInfoFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind. Null means the bindings have already been cleared.
     */
    private DeviceInfoFragment target;

    public DeviceInfoFragment_ViewBinding(DeviceInfoFragment deviceInfoFragment, View view) {
        this.target = deviceInfoFragment;
        // Each line here must match an @BindView field in DeviceInfoFragment. Adding a bound field
        // needs one line here and one matching null assignment in unbind.
        deviceInfoFragment.pb_cpu = Utils.findRequiredViewAsType(view, R.id.pb_cpu, "field 'pb_cpu'", MagicProgressBar.class);
        deviceInfoFragment.pb_ram = Utils.findRequiredViewAsType(view, R.id.pb_ram, "field 'pb_ram'", MagicProgressBar.class);
        deviceInfoFragment.pb_storage = Utils.findRequiredViewAsType(view, R.id.pb_storage, "field 'pb_storage'", MagicProgressBar.class);
        deviceInfoFragment.tvIMEI = Utils.findRequiredViewAsType(view, R.id.tv_imei, "field 'tvIMEI'", TextView.class);
        deviceInfoFragment.tv_basic_information = Utils.findRequiredViewAsType(view, R.id.tv_basic_information, "field 'tv_basic_information'", TextView.class);
        deviceInfoFragment.tv_title_cpu = Utils.findRequiredViewAsType(view, R.id.tv_title_cpu, "field 'tv_title_cpu'", TextView.class);
        deviceInfoFragment.tv_title_imei = Utils.findRequiredViewAsType(view, R.id.tv_title_imei, "field 'tv_title_imei'", TextView.class);
        deviceInfoFragment.tv_title_ram = Utils.findRequiredViewAsType(view, R.id.tv_title_ram, "field 'tv_title_ram'", TextView.class);
        deviceInfoFragment.tv_title_root_state = Utils.findRequiredViewAsType(view, R.id.tv_title_root_state, "field 'tv_title_root_state'", TextView.class);
        deviceInfoFragment.tv_title_storage = Utils.findRequiredViewAsType(view, R.id.tv_title_storage, "field 'tv_title_storage'", TextView.class);
        deviceInfoFragment.tv_title_system_os_version = Utils.findRequiredViewAsType(view, R.id.tv_title_system_os_version, "field 'tv_title_system_os_version'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is nulled before the fields are cleared, so a second unbind call takes the
        // exception branch.
        DeviceInfoFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Dropping the view references lets the views be collected while the fragment instance
        // lives on.
        target.pb_cpu = null;
        target.pb_ram = null;
        target.pb_storage = null;
        target.tvIMEI = null;
        target.tv_basic_information = null;
        target.tv_title_cpu = null;
        target.tv_title_imei = null;
        target.tv_title_ram = null;
        target.tv_title_root_state = null;
        target.tv_title_storage = null;
        target.tv_title_system_os_version = null;
    }
}
