/*
 * Everything works off the MonitorShieldService the application holds, which may only arrive later
 * through onShieldUpdate. showList first drops from the cache every problem isPresent no longer
 * reports and saves it. It then rebuilds the adapter and opens OpenPackage's problem once.
 * ThreatAdapter calls onProblemSelected, which fills the details panel and sets selected. The Fix,
 * Ignore and Clear buttons then act on the service's cache and whitelist, and each change is saved
 * at once.
 */
package system.optimizer.problems.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import system.optimizer.CleanerApplication;
import system.optimizer.R;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.contract.ProblemIconLoader;
import system.optimizer.problem.contract.ShieldListener;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.BaseProblem;
import system.optimizer.problem.impl.MenaceCache;
import system.optimizer.problem.impl.ProblemUtils;
import system.optimizer.problems.services.MonitorShieldService;
import system.optimizer.scan.adapter.ThreatAdapter;
import system.optimizer.scan.adapter.WarningAdapter;

/**
 * The menace cache in two sections. A tapped problem (or the OpenPackage one) shows its warnings
 * and can be fixed or ignored (moved to the user whitelist); problems no longer present leave the
 * list when it is shown again.
 */
public class ThreatsActivity extends AppCompatActivity implements ProblemIconLoader, ShieldListener {
    /**
     * Null until the service is bound; onResume skips showList until onShieldUpdate supplies it.
     */
    private MonitorShieldService service;
    private ThreatAdapter adapter;
    /**
     * Set only by onProblemSelected. Fix and Ignore act on it and expect a selection to have been
     * made.
     */
    private Problem selected;
    private RecyclerView threatsList, warningsList;
    private View details;
    private TextView detailsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threats);
        threatsList = findViewById(R.id.threats_list);
        threatsList.setLayoutManager(new LinearLayoutManager(this));
        warningsList = findViewById(R.id.warnings_list);
        warningsList.setLayoutManager(new LinearLayoutManager(this));
        details = findViewById(R.id.threat_details);
        detailsTitle = findViewById(R.id.tv_details_title);
        // Fixing doesn't change the list. A problem the fix removed drops out on the next
        // showList, for example when the activity resumes.
        findViewById(R.id.bt_fix).setOnClickListener(v -> ((BaseProblem) selected).fix(this));
        findViewById(R.id.bt_ignore).setOnClickListener(v -> {
            // Saves the whitelist before removing the problem from the cache, so the ignore holds
            // even if the app stops right after.
            service.getUserWhiteList().add(selected);
            service.getUserWhiteList().save();
            remove(selected);
        });
        findViewById(R.id.bt_clear).setOnClickListener(v -> {
            // showList afterwards rebuilds the adapter from the now cleared cache and hides the
            // details.
            service.clearMenaces();
            showList();
        });
        CleanerApplication app = (CleanerApplication) getApplication();
        app.addServiceListener(this);
        // May be null here; the listener registered just above then delivers the service later.
        service = app.getMonitorService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (service != null)
            showList();
    }

    @Override
    public void onShieldUpdate(MonitorShieldService service) {
        this.service = service;
        showList();
    }

    @Override
    public void onRefresh() {
    }

    private void showList() {
        MenaceCache cache = service.getMenaceCache();
        // Iterates a copy so that removing from the cache cannot disturb the loop.
        for (Problem problem : new ArrayList<>(cache.getEntries()))
            if (!problem.isPresent(this))
                cache.remove(problem);
        // Saves every time, even when nothing was removed.
        cache.save();
        // The adapter gets its own copy; remove keeps the two in step by removing from both.
        adapter = new ThreatAdapter(this, new ArrayList<>(cache.getEntries()));
        adapter.setListener(this);
        threatsList.setAdapter(adapter);
        details.setVisibility(View.GONE);

        String openPackage = getIntent().getStringExtra("OpenPackage");
        // The extra is consumed on first use, so later resumes or shield updates don't reopen the
        // same problem.
        getIntent().removeExtra("OpenPackage");
        AppProblem opened = openPackage == null ? null : ProblemUtils.findAppProblem(cache.getEntries(), openPackage);
        if (opened != null)
            onProblemSelected(opened, null, this);
    }

    /**
     * Removes the problem from the cache, saves it, updates the adapter and hides the details.
     * This order lets the list change without a full showList.
     */
    private void remove(Problem problem) {
        service.getMenaceCache().remove(problem);
        service.getMenaceCache().save();
        adapter.removeProblem(problem);
        details.setVisibility(View.GONE);
    }

    /**
     * ThreatAdapter's tap on a problem: shows its details.
     */
    @Override
    public void onProblemSelected(Problem problem, ImageView imageView, Context context) {
        selected = problem;
        detailsTitle.setText(((BaseProblem) problem).getTitle(this));
        warningsList.setAdapter(new WarningAdapter(this, problem));
        details.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        ((CleanerApplication) getApplication()).removeServiceListener(this);
        super.onDestroy();
    }
}
