/*
 * When the view is built it reads the booster flag from AppSettings. While the flag is on, the
 * page lists every user app other than itself, keeping the display rows in apps and the package
 * names in packages at the same indexes, and shows the memory in use as total minus available.
 * Pressing the button calls startBoost, which asks the system to end the background processes of
 * each package in packages, switches the page to its boosted look and clears the flag, so the next
 * build shows the boosted state at once. With the flag off the button only shows a toast.
 */
package system.optimizer.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import system.optimizer.R;
import system.optimizer.adapters.AppListAdapter;
import system.optimizer.helpers.AppSettings;
import system.optimizer.helpers.ToastHelper;
import system.optimizer.model.NamedIcon;

/**
 * Booster page. While boosterStore.isBoosterOn() it shows the memory in use and the user apps a
 * boost would close; Boost ends their background processes and the page shows the boosted state.
 */
public class PhoneBooster extends BaseCleanerFragment {

    View rootView;
    View rocketBg;
    Button boostButton;
    TextView mainText;
    TextView secondaryText;
    RecyclerView appRecycler;
    AppListAdapter adapter;
    /**
     * AppListAdapter draws from this same list, so it is changed in place and the adapter
     * notified, and it is never replaced.
     */
    List<NamedIcon> apps = new ArrayList<>();
    /**
     * Parallel to apps: filled and cleared with it, and the only list used to end processes.
     */
    List<String> packages = new ArrayList<>();
    AppSettings boosterStore;

    @Override
    protected String getTitle() {
        return getString(R.string.phone_booster);
    }

    @Override
    protected String getLogTag() {
        return "Optimizer-Booster";
    }

    private void loadUserApps() {
        PackageManager packageManager = getActivity().getPackageManager();
        apps.clear();
        packages.clear();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            // Skips system apps and this app, so the booster never asks to end its own process.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(getActivity().getPackageName())) {
                continue;
            }
            NamedIcon item = new NamedIcon();
            item.setName(packageManager.getApplicationLabel(info).toString());
            item.setIcon(packageManager.getApplicationIcon(info));
            apps.add(item);
            packages.add(info.packageName);
        }
        // The list was cleared and refilled in place, so the adapter needs a full refresh.
        adapter.notifyDataSetChanged();
    }

    private void showBoosted() {
        rocketBg.setBackgroundResource(R.drawable.fragment_image_bg_ok);
        boostButton.setBackgroundResource(R.drawable.button_round_inactive);
        boostButton.setTextColor(getResources().getColor(R.color.textOK));
        boostButton.setText(R.string.boosted);
        mainText.setText(getString(R.string.optimized));
        mainText.setTextColor(getResources().getColor(R.color.textOK));
        secondaryText.setText(getString(R.string.memory_is_optimized));
        apps.clear();
        packages.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Ends the background processes of the listed apps, then shows the boosted state and clears
     * the booster flag. With the flag off a toast says the phone is already boosted.
     */
    public void startBoost() {
        // A click can arrive after the fragment is detached; without an activity there is no
        // context for the toast or the system service.
        if (getActivity() == null) {
            return;
        }
        if (!boosterStore.isBoosterOn()) {
            ToastHelper.showToastResource(getActivity(), R.string.already_boosted, Toast.LENGTH_LONG);
            return;
        }
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packages) {
            // killBackgroundProcesses ends only processes the system treats as background and
            // needs the KILL_BACKGROUND_PROCESSES permission; a foreground app keeps running.
            activityManager.killBackgroundProcesses(packageName);
        }
        showBoosted();
        // The flag is cleared after the page is updated, so a second tap gets the already-boosted
        // toast.
        boosterStore.setBooster(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_phone_booster, container, false);

        rocketBg = rootView.findViewById(R.id.rocket_bg);
        boostButton = rootView.findViewById(R.id.boostbutton);
        mainText = rootView.findViewById(R.id.maintext);
        secondaryText = rootView.findViewById(R.id.secondarytext);
        appRecycler = rootView.findViewById(R.id.recycler_view);
        appRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AppListAdapter(apps);
        appRecycler.setAdapter(adapter);

        boosterStore = new AppSettings(getActivity());
        if (boosterStore.isBoosterOn()) {
            loadUserApps();
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            rocketBg.setBackgroundResource(R.drawable.fragment_image_bg_error);
            boostButton.setBackgroundResource(R.drawable.button_round);
            boostButton.setTextColor(getResources().getColor(R.color.textButton));
            boostButton.setText(R.string.boost);
            // totalMem minus availMem is the memory in use; 4 GB total with 1.5 GB available shows
            // about 2.5 GB.
            mainText.setText(Formatter.formatShortFileSize(getActivity(), memoryInfo.totalMem - memoryInfo.availMem));
            mainText.setTextColor(getResources().getColor(R.color.textError));
            secondaryText.setText(getString(R.string.apps_to_close, apps.size()));
        } else {
            showBoosted();
        }

        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBoost();
            }
        });

        return rootView;
    }
}
