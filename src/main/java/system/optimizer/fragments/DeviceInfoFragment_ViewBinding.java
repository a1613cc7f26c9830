package system.optimizer.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.liulishuo.magicprogresswidget.MagicProgressBar;

import system.optimizer.R;

public class DeviceInfoFragment_ViewBinding implements Unbinder {
    public DeviceInfoFragment_ViewBinding(DeviceInfoFragment deviceInfoFragment, View view) {
        // storageText, ramText and cpuText are not bound here. populateInfo looks them up itself.
        deviceInfoFragment.pb_cpu = Utils.c(view, R.id.pb_cpu, "field 'pb_cpu'", MagicProgressBar.class);
        deviceInfoFragment.pb_ram = Utils.c(view, R.id.pb_ram, "field 'pb_ram'", MagicProgressBar.class);
        deviceInfoFragment.pb_storage = Utils.c(view, R.id.pb_storage, "field 'pb_storage'", MagicProgressBar.class);
        // tvIMEI binds to the id tv_imei. The field name and the id do not follow the same
        // pattern.
        deviceInfoFragment.tvIMEI = Utils.c(view, R.id.tv_imei, "field 'tvIMEI'", TextView.class);
        deviceInfoFragment.tv_basic_information = Utils.c(view, R.id.tv_basic_information, "field 'tv_basic_information'", TextView.class);
        deviceInfoFragment.tv_title_cpu = Utils.c(view, R.id.tv_title_cpu, "field 'tv_title_cpu'", TextView.class);
        deviceInfoFragment.tv_title_imei = Utils.c(view, R.id.tv_title_imei, "field 'tv_title_imei'", TextView.class);
        deviceInfoFragment.tv_title_ram = Utils.c(view, R.id.tv_title_ram, "field 'tv_title_ram'", TextView.class);
        deviceInfoFragment.tv_title_root_state = Utils.c(view, R.id.tv_title_root_state, "field 'tv_title_root_state'", TextView.class);
        deviceInfoFragment.tv_title_storage = Utils.c(view, R.id.tv_title_storage, "field 'tv_title_storage'", TextView.class);
        deviceInfoFragment.tv_title_system_os_version = Utils.c(view, R.id.tv_title_system_os_version, "field 'tv_title_system_os_version'", TextView.class);
    }
}
