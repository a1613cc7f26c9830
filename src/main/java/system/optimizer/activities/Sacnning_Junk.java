/*
 * Takes the junk amount as a string extra, parses it, and lists at most MAX_APPS non-system apps
 * other than itself. Every STEP_MS a posted step removes the first row and shows the junk scaled
 * by the share of apps left, so the figure falls in equal steps to zero. When the list is empty,
 * the cleaned text shows the full amount and the activity finishes one second later. Each step
 * checks isFinishing, so posted steps stop once the screen is closing.
 */
package system.optimizer.activities;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import system.optimizer.R;
import system.optimizer.adapters.AppListAdapter;
import system.optimizer.model.NamedIcon;

/**
 * Junk scanning screen. Cleans the user apps one by one, counting the "junk" total (MB, sent as a
 * string) down to zero, then shows it cleaned and finishes.
 */
public class Sacnning_Junk extends Activity {

    static final int STEP_MS = 400;
    /**
     * With 8 apps the rows go at 0.4 s, 0.8 s and so on to 3.2 s, the empty check comes at 3.6 s,
     * and finish runs one second after that.
     */
    static final int MAX_APPS = 8;

    TextView junkText;
    AppListAdapter adapter;
    List<NamedIcon> apps = new ArrayList<>();
    int junk;
    int appCount;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private void loadUserApps() {
        PackageManager packageManager = getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (apps.size() == MAX_APPS) {
                break;
            }
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                NamedIcon item = new NamedIcon();
                item.setName(packageManager.getApplicationLabel(info).toString());
                item.setIcon(packageManager.getApplicationIcon(info));
                apps.add(item);
            }
        }
        appCount = apps.size();
    }

    private void cleanNext() {
        if (isFinishing()) {
            return;
        }
        if (apps.isEmpty()) {
            junkText.setText(getString(R.string.junk_cleaned, junk));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        apps.remove(0);
        adapter.notifyItemRemoved(0);
        // appCount is never zero here, since an empty start goes straight to the cleaned branch;
        // junk 120 with 8 apps shows 105, 90 and so on down to 0 as 7, 6 and so on down to 0
        // remain.
        junkText.setText(getString(R.string.cleaning_junk, junk * apps.size() / appCount));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanNext();
            }
        }, STEP_MS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanning_junk);
        junkText = findViewById(R.id.junktext);
        // A missing or non-numeric extra throws here, before the list is loaded.
        junk = Integer.parseInt(getIntent().getStringExtra("junk"));
        loadUserApps();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(apps);
        recyclerView.setAdapter(adapter);
        junkText.setText(getString(R.string.cleaning_junk, junk));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanNext();
            }
        }, STEP_MS);
    }
}
