/*
 * Lists installed apps that are not system apps, not this app and not named with a "com.android"
 * prefix, lets the user select, filter and re-sort them, and opens the system uninstall screen for
 * each selected package. LoadAppsTask builds the list on a background thread. In onPostExecute it
 * swaps that list into apps and binds a new AppAdapter, which receives this fragment as its
 * PackageListener. onPackageChanged and onPackageRemoved keep the static selectedPackages and
 * selectedCount in step and refresh the uninstall label. Every reload cancels the running task
 * first and clears the selection, while sorting and searching only rebind an adapter over apps.
 */
package system.optimizer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;
import org.fentavik.ads.services.InterstitialServiceConnection;
import org.fentavik.tracking.EventTracker;

import system.optimizer.R;
import system.optimizer.helpers.ToastHelper;
import system.optimizer.scan.adapter.AppAdapter;
import system.optimizer.scan.adapter.AppItem;
import system.optimizer.problem.contract.PackageListener;

/**
 * Lists user-installed apps and uninstalls the checked ones. The selection fields are static, so
 * every instance shares them and they outlive the view.
 */
public class AppManagerFragment extends BaseCleanerFragment implements PackageListener, SearchView.OnQueryTextListener, AdShowCallback {

    /**
     * Replaced whole by each finished load, sorted in place by the sort button, and the source
     * that the search filter reads from.
     */
    ArrayList<AppItem> apps = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    InterstitialServiceConnection adService;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    LinearLayout unitAdsLayout;

    int appCount = 0;
    CheckBox selectAllCheckBox;
    ImageButton sortButton;

    /**
     * Read by the load task to decide whether every listed package joins the selection, and passed
     * to every adapter built here.
     */
    Boolean selectAll = false;
    int sortMode = 0; // 0 - date, 1 - size, 2 - name

    TextView uninstallCountText;
    public static ArrayList<String> selectedPackages = new ArrayList<>();
    public static int selectedCount = 0;
    private LoadAppsTask loadTask;

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
     * binds its list and hides the spinner.
     */
    private void reloadApps() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        this.loadTask = new LoadAppsTask();
        this.loadTask.execute();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.app_manager_title);
    }

    /**
     * With count 3 the label becomes the uninstall_count text formatted with 3 in bold; with 0 or
     * less it falls back to the plain uninstall text.
     */
    public void updateUninstallCount(int count) {
        if (count > 0) {
            uninstallCountText.setText(String.format(getString(R.string.uninstall_count), count));
            uninstallCountText.setTypeface(null, Typeface.BOLD);
        } else {
            uninstallCountText.setText(getString(R.string.uninstall));
            uninstallCountText.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void onClear() {
        EventTracker.logEvent(getContext(), "AppManager_Uninstall");

        adService.loadAds();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on the label, so "cam" keeps "Camera"; an empty query
        // keeps every app because any string contains "".
        ArrayList<AppItem> filtered = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                filtered.add(apps.get(i));
            }
        }

        // The filtered list goes only to this adapter, and apps stays whole, so a later, shorter
        // query filters from the full list again.
        AppAdapter appAdapter = new AppAdapter(this, this.getActivity(), filtered, selectAll);
        recyclerView.setAdapter(appAdapter);
        appAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onPackageRemoved(String packageName) {
        // Paired with onPackageChanged: one package leaves the shared selection and the label
        // shows one fewer.
        selectedPackages.remove(packageName);
        updateUninstallCount(--selectedCount);
    }

    @Override
    public void uninstallPackage(String packageName) {
        // RETURN_RESULT asks the installer to report back, and request code 41231 is what
        // onActivityResult matches to react to it.
        Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra("android.intent.extra.RETURN_RESULT", true);
        startActivityForResult(intent, 41231);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("onQueryTextSubmit", query);
        return false;
    }

    @Override
    public void onPackageChanged(String packageName) {
        selectedPackages.add(packageName);
        updateUninstallCount(++selectedCount);
    }

    @Override
    public void onResult(AdShowResult result) {
        if (getActivity() == null) {
            return;
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, Drawable, Void> {
        /**
         * Filled off the main thread and handed to apps in onPostExecute, so the list that the
         * shown adapter and the sort use is only changed on the main thread.
         */
        private final ArrayList<AppItem> loaded = new ArrayList<>();

        /**
         * Tests the FLAG_SYSTEM bit of the application flags; any nonzero result marks a system
         * app.
         */
        private boolean isSystemApp(PackageInfo pkgInfo) {
            return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each load starts from nothing, and so does the selection: an uninstalled package
            // leaves it.
            loaded.clear();
            selectedPackages.clear();
            selectedCount = 0;
            Activity activity = getActivity();
            // The package list is read on the background thread, and each kept entry also loads
            // its label and icon there.
            PackageManager packageManager = activity.getPackageManager();
            List<PackageInfo> installedApps = packageManager.getInstalledPackages(0);

            for (int i = 0; i < installedApps.size(); i++) {
                PackageInfo pkgInfo = installedApps.get(i);

                // Three filters: system apps, this app itself, and any package whose name starts
                // with "com.android" are left out of the list.
                if (
                    !isSystemApp(pkgInfo)
                    && !pkgInfo.packageName.equals(activity.getPackageName())
                    && !pkgInfo.packageName.startsWith("com.android")) {

                    if (selectAll) {
                        // a reload must not select the same package twice
                        if (!selectedPackages.contains(pkgInfo.packageName)) {
                            selectedPackages.add(pkgInfo.packageName);
                            selectedCount++;
                        }
                    } else {
                        // With select-all off, the selection stays empty however many packages
                        // pass the filter.
                        selectedPackages.clear();
                        selectedCount = 0;
                    }

                    // Size defaults to 0 and stays 0 if reading the APK file length at sourceDir
                    // throws.
                    Long size = Long.parseLong("0");
                    try{
                        size = new File(pkgInfo.applicationInfo.sourceDir).length();
                    }catch (Exception e){

                    }
                    AppItem app = new AppItem(
                        pkgInfo.applicationInfo.loadLabel(packageManager).toString(),
                        pkgInfo.packageName,
                        pkgInfo.versionName,
                        pkgInfo.versionCode,
                        pkgInfo.applicationInfo.loadIcon(packageManager),
                        size,
                        pkgInfo.firstInstallTime,
                        false);

                    loaded.add(app);
                    appCount++;
                }

            }

            // Newest install first: install times 2000 and 1000 give the 2000 app first, because
            // rhs is compared with lhs.
            Collections.sort(loaded, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem lhs, AppItem rhs) {
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (selectAll) {
                updateUninstallCount(selectedCount);
            } else {
                updateUninstallCount(selectedCount);
            }

            apps = loaded;
            // The new list is in date order, so the sort button starts again from date.
            sortMode = 0;
            sortButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sort_date));
            AppAdapter appAdapter = new AppAdapter(AppManagerFragment.this, getActivity(), apps, selectAll);
            recyclerView.setAdapter(appAdapter);
            appAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it, and onStart uses that to
            // spot a load that was cancelled midway.
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is handled: each returning uninstall shows an interstitial and
        // reloads, so removed apps drop out and the selection is rebuilt.
        switch (requestCode) {
            case 41231:
                Log.d("Optimizer-AppManager", "onActivityResult " + resultCode);
                adService.showAd("app_manager", "HomeIcon", "AppManager");
                reloadApps();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Optimizer-AppManager", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_app_manager, container, false);
        ButterKnife.bind(this, view);

        uninstallCountText = view.findViewById(R.id.uninstall);
        selectAllCheckBox = view.findViewById(R.id.checkbox);
        sortButton = view.findViewById(R.id.sort);
        sortButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sort_date));
        // One ad connection per view: onClear loads an ad, a returning uninstall shows it, and
        // onDestroy unbinds it.
        adService = new InterstitialServiceConnection(this.getActivity(), false, this);

        uninstallCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ads load only when something is selected, then one uninstall screen is started
                // per selected package, in selection order.
                if (selectedPackages.size() > 0) onClear();

                for (String pkgName : selectedPackages) {
                    uninstallPackage(pkgName);
                }

                if (selectedPackages.size() == 0) {
                   ToastHelper.showToastResource(getContext(), R.string.no_app_to_uninstall, Toast.LENGTH_LONG);
                }
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any toggle reloads, and the load rebuilds the selection: checked selects every
                // listed package once, unchecked leaves none.
                if (buttonView.isChecked()) {
                    selectAll = true;
                } else {
                    selectAll = false;
                }
                reloadApps();
            }
        });


        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // sortMode cycles 0 → 1 → 2 → 0: date shown becomes size, size becomes name, name
                // becomes date, each with its own icon and toast.
                if (sortMode == 0) {
                    sortMode++;
                    Collections.sort(apps, new Comparator<AppItem>() {
                        @Override
                        public int compare(AppItem lhs, AppItem rhs) {
                            // Largest first: sizes 5 and 9 put the 9 app first.
                            return rhs.getSize().compareTo(lhs.getSize());
                        }
                    });


                    sortButton.setImageDrawable(null);
                    sortButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sort_size));

                    ToastHelper.showToastResource(getActivity(), R.string.app_sortby_size, Toast.LENGTH_SHORT);
                } else if (sortMode == 1) {
                    sortMode++;
                    Collections.sort(apps, new Comparator<AppItem>() {
                        @Override
                        public int compare(AppItem lhs, AppItem rhs) {
                            // String.compareTo is case-sensitive, so "Zoom" sorts before "alarm"
                            // because uppercase letters have lower char values.
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    sortButton.setImageDrawable(null);
                    sortButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sort_name));

                    ToastHelper.showToastResource(getActivity(), R.string.app_sortby_name, Toast.LENGTH_SHORT);
                } else if (sortMode == 2) {
                    sortMode = 0;
                    Collections.sort(apps, new Comparator<AppItem>() {
                        @Override
                        public int compare(AppItem lhs, AppItem rhs) {
                            return rhs.getDate().compareTo(lhs.getDate());
                        }
                    });
                    sortButton.setImageDrawable(null);
                    sortButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sort_date));

                    ToastHelper.showToastResource(getActivity(), R.string.app_sortby_date, Toast.LENGTH_SHORT);
                }
                // A new adapter over the re-sorted full list, so any filtered view from the search
                // box is replaced by all apps.
                AppAdapter appAdapter = new AppAdapter(AppManagerFragment.this, getActivity(), apps, selectAll);
                recyclerView.setAdapter(appAdapter);
                appAdapter.notifyDataSetChanged();
            }
        });

        unitAdsLayout = view.findViewById(R.id.unitads);

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        reloadApps();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        adService.unbind();
    }

    @Override
    protected String getLogTag() {
        return "Optimizer-AppManager";
    }

    @Override
    public void onStart() {
        super.onStart();

        // A load that onStop cancelled never bound its list or hid the spinner, so it runs again.
        if (loadTask != null && loadTask.isCancelled() && progressBar.getVisibility() == View.VISIBLE) {
            reloadApps();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("Optimizer-AppManager", "onStop");
        // Cancelling here means onPostExecute will not run for this task; onStart starts a fresh
        // load if the spinner shows it never finished.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every time the page becomes visible after attaching, the list is reloaded and the
        // selection reset.
        if (isVisibleToUser && getActivity() != null) {
            Log.d("Optimizer-AppManager", "setUserVisibleHint reloadApps");
            EventTracker.logEvent(getContext(), "AppManagerOpen");
            reloadApps();
        }

    }
}
