/*
 * Drives a cooling screen: onCreateView binds the views, caches the thermometer, background and
 * button drawables, shows a normal state and fills a shared list with up to six non-system apps
 * for a horizontal list. The host pushes readings into updateTemperature, which switches the
 * screen once to an overheated state and shows the list whenever MainActivity.isOverheating()
 * reports true. The cool button then calls startScanAndCool. It launches Cpu_Scanner, and two
 * seconds later the screen goes back to normal. The isOverheated flag links these three paths.
 */
package system.optimizer.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import system.optimizer.R;
import system.optimizer.activities.Cpu_Scanner;
import system.optimizer.activities.MainActivity;
import system.optimizer.adapters.AppRecyclerAdapter;
import system.optimizer.helpers.ToastHelper;
import system.optimizer.model.NamedIcon;

public class CPUCooler extends BaseCleanerFragment {

    /**
     * Static, so every instance and the adapter built in onCreateView share one list, and each
     * reload clears and refills it in place rather than replacing it.
     */
    public static List<NamedIcon> apps = new ArrayList<>();
    View rootView;
    Button coolButton;
    ImageView tempImage;
    TextView mainText, secondaryText, statusText;
    View tempBackground;
    TextView batteryTemp;
    RecyclerView appRecycler;
    AppRecyclerAdapter adapter;
    /**
     * True only between an overheating switch in updateTemperature and the next startScanAndCool;
     * it stops repeated readings from redrawing the overheated state and picks what the cool
     * button does.
     */
    private boolean isOverheated;
    private Drawable greenThermometer, redThermometer, okBackground, errorBackground, activeButtonBackground, inactiveButtonBackground;
    /**
     * Counts non-system apps added in the current loadInstalledApps pass; it is reset there before
     * the loop.
     */
    int appCount = 0;

    @Override
    protected String getTitle() {
        return getString(R.string.cpu_cooler);
    }

    @Override
    protected String getLogTag() {
        return "Optimizer-CPU";
    }

    /**
     * Needs adapter to exist already, because it ends by notifying it; onCreateView creates the
     * adapter first and only then calls this.
     */
    private void loadInstalledApps() {

        Log.d(getLogTag(), "fillApps start");
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager == null) {
            Log.d(getLogTag(), "PackageManager is null");
            return;
        }

        List<ApplicationInfo> applicationList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        apps.clear();
        appCount = 0;
        for (int i = 0; i < applicationList.size(); i++) {

            String packageName = applicationList.get(i).packageName;
            // The package named here is left out of the list.
            if (packageName.equals("system.optimizer")) {
                continue;
            }

            try {
                String label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
                NamedIcon item = new NamedIcon();
                //APP SIZE PART
                long appSize = new File(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).publicSourceDir).length();
                // Integer division drops the remainder before 20 is added, so a 45,600,000-byte
                // APK gives 45 + 20 = 65, shown as "65MB".
                long fullMB = appSize/1000000+20;
                String realMB = fullMB +"MB";
                // The size text, not the label, is what goes into the item's name.
                item.setName(realMB);

                ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                item.setIcon(packageManager.getApplicationIcon(applicationList.get(i).packageName));
                // Only apps without FLAG_SYSTEM are counted and added; system apps still get their
                // size and icon looked up but are dropped here.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // The check runs before the increment, so apps are added while appCount is 0
                    // to 5; the seventh non-system app finds 6 and ends the loop, giving at most
                    // six entries.
                    if (appCount > 5) {
                        break;
                    }
                    appCount++;
                    apps.add(item);
                }

            } catch (PackageManager.NameNotFoundException e) {

                // A package that vanishes between listing and lookup is logged and skipped, and
                // the loop goes on.
                Log.e("ERROR", "Unable to find icon for package '" + packageName + "': " + e.getMessage());
            }
        }

        Log.d(getLogTag(), "fillApps before notify");
        adapter.notifyDataSetChanged();
        Log.d(getLogTag(), "fillApps end");
    }

    private void showAlreadyNormalToast() {

        ToastHelper.showToastResource(getActivity(), R.string.cpu_temperature_is_already_normal, Toast.LENGTH_LONG);
    }

    /**
     * Runs only from the cool button while isOverheated is true.
     */
    public void startScanAndCool() {

        MainActivity.resetTemperatureOverride();

        final Intent intent = new Intent(getActivity(), Cpu_Scanner.class);
        startActivity(intent);

        // Cleared right away, not in the delayed task, so a second tap during the two-second wait
        // shows the already-normal toast instead of launching the scanner again.
        isOverheated = false;
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The task may run after the fragment is detached; a null activity means
                        // the views and resources can't be used, so nothing is changed.
                        if (getActivity() != null) {
                            statusText.setText(getString(R.string.currently_no_app_causing_overheating));
                            mainText.setText(getString(R.string.normal));
                            mainText.setTextColor(getResources().getColor(R.color.textOK));
                            secondaryText.setText(getString(R.string.cpu_temperature_is_good));
                            secondaryText.setTextColor(getResources().getColor(R.color.textOK));
                            coolButton.setBackground(inactiveButtonBackground);
                            coolButton.setTextColor(getResources().getColor(R.color.textOK));
                            coolButton.setText(R.string.cooled);
                            tempBackground.setBackground(okBackground);
                            tempImage.setImageDrawable(greenThermometer);
                            // A fixed text, not a reading, until the next updateTemperature call
                            // replaces it.
                            batteryTemp.setText("25.3°C");

                            appRecycler.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 2000);
    }

    /**
     * The reading is always shown, but the overheated state is applied only on the first
     * overheating call after a reset; later calls just refresh the text.
     */
    public void updateTemperature(float temperature) {

        try {
            // show the temperature
            batteryTemp.setText(temperature + "°C");

            // check if the CPU is overheating
            boolean overheating = MainActivity.isOverheating();

            // Nothing happens here when MainActivity reports no overheating, even if the screen is
            // currently in the overheated state; only startScanAndCool puts it back to normal.
            if (!overheating || isOverheated) {
                return;
            }

            isOverheated = true;

            // ------------------------------------------------------------------------------------
            // CHANGE TO OVERHEATING STATUS
            // ------------------------------------------------------------------------------------
            tempBackground.setBackground(errorBackground);
            tempImage.setImageDrawable(redThermometer);
            mainText.setText(getString(R.string.overheated));
            mainText.setTextColor(getResources().getColor(R.color.textError));

            secondaryText.setText(getString(R.string.application_class_problem));

            statusText.setText("");
            coolButton.setBackground(activeButtonBackground);
            coolButton.setTextColor(getResources().getColor(R.color.textButton));
            coolButton.setText(R.string.cool_down);

            appRecycler.setVisibility(View.VISIBLE);

            // Before API 23 only the Context-taking setTextAppearance exists. The colour is set
            // again after it in both branches because applying an appearance can replace the
            // colour set earlier.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                secondaryText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
                secondaryText.setTextColor(getResources().getColor(R.color.textError));
            } else {
                secondaryText.setTextAppearance(android.R.style.TextAppearance_Small);
                secondaryText.setTextColor(getResources().getColor(R.color.textError));
            }
        }
        catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cpu_cooler, container, false);

        try{

            tempBackground = rootView.findViewById(R.id.tempbg);
            tempImage = rootView.findViewById(R.id.tempimg);
            mainText = rootView.findViewById(R.id.showmain);
            secondaryText = rootView.findViewById(R.id.showsec);
            coolButton = rootView.findViewById(R.id.coolbutton);
            statusText = rootView.findViewById(R.id.nooverheating);
            greenThermometer = getResources().getDrawable(R.drawable.thermometer_green);
            redThermometer = getResources().getDrawable(R.drawable.thermometer_red);
            okBackground = getResources().getDrawable(R.drawable.fragment_image_bg_ok);
            errorBackground = getResources().getDrawable(R.drawable.fragment_image_bg_error);
            activeButtonBackground = getResources().getDrawable(R.drawable.button_round);
            inactiveButtonBackground = getResources().getDrawable(R.drawable.button_round_inactive);

            // Each new view starts in the normal state whatever the previous view showed.
            isOverheated = false;
            mainText.setText(getString(R.string.normal));
            secondaryText.setText(getString(R.string.cpu_temperature_is_good));
            statusText.setText(getString(R.string.currently_no_app_causing_overheating));
            coolButton.setBackground(inactiveButtonBackground);
            coolButton.setTextColor(getResources().getColor(R.color.textOK));
            coolButton.setText(R.string.cooled);

            coolButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The flag is read on every tap, so the button follows whatever state
                    // updateTemperature or startScanAndCool last set.
                    if (isOverheated) {
                        startScanAndCool();
                    }
                    else {
                        showAlreadyNormalToast();
                    }
                }
            });

            tempBackground.setBackground(okBackground);
            tempImage.setImageDrawable(greenThermometer);
            batteryTemp = rootView.findViewById(R.id.batterytemp);

            appRecycler = rootView.findViewById(R.id.recycler_view);
            appRecycler.setItemAnimator(new SlideInLeftAnimator());
            appRecycler.getItemAnimator().setAddDuration(10 * (1000));

            adapter = new AppRecyclerAdapter(apps);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            appRecycler.setLayoutManager(layoutManager);

            // This call replaces the animator set above, so this is the one the list uses.
            appRecycler.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
            appRecycler.computeHorizontalScrollExtent();
            appRecycler.setAdapter(adapter);

            loadInstalledApps();

            // The list is filled but kept hidden until updateTemperature switches to the
            // overheated state.
            appRecycler.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) { Log.e(getLogTag(), "View setup failed", e); }

        return rootView;
    }
}
