/*
 * Shows the result of the last scan and whether threat monitoring is running, with buttons to
 * start a scan and to turn monitoring on or off. refreshStatus reads the monitor service from the
 * application and MonitoringService's running flag, then redraws the status text, colours and
 * buttons. It runs on view creation, on resume and on each shield or monitoring callback. The
 * fragment registers for those callbacks in onCreateView and unregisters in onDestroyView, so they
 * arrive only while its views exist. Turning monitoring on needs premium; otherwise the paywall
 * opens.
 */
package system.optimizer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;

import system.optimizer.R;
import system.optimizer.billing.SubscriptionManager;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.services.MonitorShieldService;
import system.optimizer.problems.services.MonitoringService;
import system.optimizer.problem.contract.LifecycleListener;
import system.optimizer.problem.contract.ShieldListener;

public class AppProblemsFragment extends BaseCleanerFragment implements ShieldListener, LifecycleListener {

    @BindView(R.id.btScan) Button btScan;
    @BindView(R.id.tv_scan_status) TextView tv_scan_status;
    @BindView(R.id.broom_bg) View imgThreatsBg;
    @BindView(R.id.btMonitorEnable) Button btMonitorEnable;
    @BindView(R.id.btMonitorDisable) Button btMonitorDisable;
    @BindView(R.id.monitorBar) LinearLayout monitorBar;
    @BindView(R.id.tv_monitor_title) TextView tv_monitor_title;

    /**
     * Three scan states: no service and no recorded scan (time 0) both show the red "run first
     * analysis" message, while a recorded scan shows its time and issue count.
     */
    private void refreshStatus(){
        Log.d("OptimizerAv-Problems", "refresh");

        MonitorShieldService service = getCleanerApp().getMonitorService();
        if (service != null) {
            long lastScanTime = service.getLastScanTime();
            if (lastScanTime > 0) {
                int issueCount = service.getMenaceCache().size();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm");
                tv_scan_status.setText(String.format(getResources().getString(R.string.last_scan),format.format(new Date(lastScanTime))) + "\n" +  String.format(getResources().getString(R.string.found_issues),issueCount));
                // The issue count picks the colours: 0 gives the OK text and background, 2 gives
                // the error ones.
                tv_scan_status.setTextColor(getResources().getColor(issueCount > 0 ? R.color.textError: R.color.textOK));
                imgThreatsBg.setBackgroundResource(issueCount > 0 ? R.drawable.fragment_image_bg_error: R.drawable.fragment_image_bg_ok);
            }else{
                tv_scan_status.setText(getResources().getString(R.string.run_first_analysis_to_check_threats));
                tv_scan_status.setTextColor(getResources().getColor(R.color.textError));
                imgThreatsBg.setBackgroundResource(R.drawable.fragment_image_bg_error);
            }
        }else{
            tv_scan_status.setText(R.string.run_first_analysis_to_check_threats);
            tv_scan_status.setTextColor(getResources().getColor(R.color.textError));
            imgThreatsBg.setBackgroundResource(R.drawable.fragment_image_bg_error);
        }

        boolean runningMonitor = MonitoringService.isRunning();

        // Exactly one of the enable and disable buttons is visible, and both are re-enabled here,
        // undoing the disable done when one was clicked.
        btMonitorDisable.setVisibility(runningMonitor ? View.VISIBLE : View.GONE);
        btMonitorDisable.setEnabled(true);
        btMonitorEnable.setVisibility(runningMonitor ? View.GONE : View.VISIBLE);
        btMonitorEnable.setEnabled(true);
        tv_monitor_title.setText(runningMonitor ? R.string.threat_monitoring_enabled : R.string.threat_monitoring_disabled);
        tv_monitor_title.setTextColor(getResources().getColor(runningMonitor ? R.color.textOK : R.color.textError));
    }



    @Override
    public void onMonitoringStarted() {
        refreshStatus();
    }

    @Override
    public void onShieldUpdate(MonitorShieldService service) {
        refreshStatus();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.app_problems_title);
    }

    public void startScan() {
        Log.d("OptimizerAv-Problems", "onScanClicked");
        Intent intent = new Intent(getActivity(), ScanningActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMonitoringStopped() {

        refreshStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_problems, container, false);
        ButterKnife.bind(this, view);

        // Premium users do not see the monitor bar, and INVISIBLE keeps the space it takes in the
        // layout.
        monitorBar.setVisibility(isPremium() ? View.INVISIBLE : View.VISIBLE);

        btScan.setOnClickListener(v -> startScan());
        btMonitorEnable.setOnClickListener(v -> {
            if(isPremium()) {
                // The button stays disabled until a monitoring callback or onResume runs
                // refreshStatus.
                btMonitorEnable.setEnabled(false);
                MonitoringService.start(getContext());
            }else{
                SubscriptionManager.getInstance(getActivity()).showPaywall("monitoring_enable");
            }
        });
        btMonitorDisable.setOnClickListener(v -> {
            btMonitorDisable.setEnabled(false);
            MonitoringService.stop();
        });

        getCleanerApp().addServiceListener(this);
        MonitoringService.addClient(this);
        refreshStatus();

        return view;
    }

    @Override
    public void onDestroyView() {
        getCleanerApp().removeServiceListener(this);
        MonitoringService.removeClient(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshStatus();
    }

    @Override
    protected String getLogTag() {
        return "OptimizerAv-Problems";
    }
}
