/*
 * Shows a device information page: the Android version, root state, and used storage and RAM are
 * filled in once when the view is made, and CPU usage is refreshed every second while the page is
 * visible. onCreateView binds the annotated views first, then populateInfo looks up the rest and
 * fills them. setUserVisibleHint starts a Timer when the page becomes visible and cancels it when
 * hidden, and onDestroy cancels it as well. Each timer tick samples /proc/stat on the Timer thread
 * and posts the percentage to a Handler made on the thread that called startTimer.
 */
package system.optimizer.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import org.fentavik.tracking.EventTracker;

import system.optimizer.R;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.problem.utils.RootDetector;
import system.optimizer.problem.utils.TextStyler;

public class DeviceInfoFragment extends BaseCleanerFragment {

    /**
     * Looked up by id in populateInfo rather than bound by ButterKnife; cpuText is also written by
     * every timer tick after that.
     */
    private TextView storageText;
    private TextView ramText;
    private TextView cpuText;
    /**
     * Null while no polling runs; startTimer and stopTimer keep at most one Timer alive at a time.
     */
    private Timer refreshTimer;
    /**
     * Replaced on each startTimer, because a TimerTask cannot be scheduled a second time.
     */
    private TimerTask refreshTask;
    @BindView(R.id.pb_cpu)
    MagicProgressBar pb_cpu;
    @BindView(R.id.pb_ram)
    MagicProgressBar pb_ram;
    @BindView(R.id.pb_storage)
    MagicProgressBar pb_storage;
    @BindView(R.id.tv_imei)
    TextView tvIMEI;
    @BindView(R.id.tv_basic_information)
    TextView tv_basic_information;
    @BindView(R.id.tv_title_cpu)
    TextView tv_title_cpu;
    @BindView(R.id.tv_title_imei)
    TextView tv_title_imei;
    @BindView(R.id.tv_title_ram)
    TextView tv_title_ram;
    @BindView(R.id.tv_title_root_state)
    TextView tv_title_root_state;
    @BindView(R.id.tv_title_storage)
    TextView tv_title_storage;
    @BindView(R.id.tv_title_system_os_version)
    TextView tv_title_system_os_version;



    /**
     * Must run after ButterKnife.bind, because it styles and fills bound fields such as
     * tv_title_cpu and pb_storage.
     */
    private void populateInfo(View pRootView) {
        TextView tv_system_os_version = pRootView.findViewById(R.id.tv_system_os_version);
        tv_system_os_version.setText("Android " + Build.VERSION.RELEASE);

        TextView tv_root_state = pRootView.findViewById(R.id.tv_root_state);
        if (RootDetector.isRooted()) {
            tv_root_state.setText(getString(R.string.device_rooted));
        } else {
            tv_root_state.setText(getString(R.string.device_not_rooted));
        }

        this.storageText = pRootView.findViewById(R.id.tv_info_storage);
        this.ramText = pRootView.findViewById(R.id.tv_info_ram);
        this.cpuText = pRootView.findViewById(R.id.tv_info_cpu);


        TextStyler.applyStyle(getContext(), this.tv_title_cpu);
        TextStyler.applyStyle(getContext(), this.tv_title_ram);
        TextStyler.applyStyle(getContext(), this.tv_title_storage);
        TextStyler.applyStyle(getContext(), this.cpuText);
        TextStyler.applyStyle(getContext(), this.ramText);
        TextStyler.applyStyle(getContext(), this.storageText);
        TextStyler.applyStyle(getContext(), this.tv_basic_information);
        TextStyler.applyStyle(getContext(), this.tv_title_system_os_version);
        TextStyler.applyStyle(getContext(), tv_system_os_version);
        TextStyler.applyStyle(getContext(), this.tv_title_imei);
        TextStyler.applyStyle(getContext(), this.tv_title_root_state);
        TextStyler.applyStyle(getContext(), tv_root_state);

        long storageTotal = AppLabels.getTotalStorage();
        // Used storage is total minus free. Free storage is read again on the next step, so the
        // text and the bar can differ slightly.
        this.storageText.setText(AppLabels.formatSize(storageTotal - AppLabels.getFreeStorage()));

        // The cast makes this float division, not integer division. For example, 64 GB total and
        // 16 GB free gives 48 / 64 = 0.75, so the bar is three quarters full. A total of zero
        // gives NaN or Infinity rather than an exception.
        double usedPercent = (float) ((storageTotal - AppLabels.getFreeStorage())) / storageTotal;
        this.pb_storage.setSmoothPercent( (float) usedPercent);

        //將ram內容填入TextView
        long ramFreeMemory=AppLabels.getFreeMemory(getContext());
        long ramTotal=AppLabels.getTotalMemory(getContext());
        this.ramText.setText(AppLabels.formatSize(ramTotal - ramFreeMemory));
        // Same ratio for RAM. For example, 4096 MB total and 1024 MB free gives 3072 / 4096 =
        // 0.75.
        usedPercent=(float)(ramTotal-ramFreeMemory)/ramTotal;
        this.pb_ram.setSmoothPercent( (float)usedPercent);
    }


    // Samples /proc/stat twice and returns the busy share of the CPU time in between.
    private float readCpuUsage() {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/stat", "r");
            // The first line of /proc/stat holds the summed "cpu" counters. After splitting on
            // runs of spaces, toks[0] is the label and toks[4] is the idle time.
            String[] toks = randomAccessFile.readLine().split(" +");
            long idle1 = Long.parseLong(toks[4]);

            // Busy time is the sum of every counter from 1 to 8 except idle, so iowait, irq and
            // the other fields count as busy.
            long cpu1 =
                    Long.parseLong(toks[1]) +
                    Long.parseLong(toks[2])
                    + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);

            try {
                // The two samples are about 360 ms apart. An interruption is swallowed, so the
                // second sample is simply taken sooner.
                Thread.sleep(360);
            } catch (Exception e) {
            }

            // Seeking back to the start lets the same file be read again for fresh counters,
            // without opening it a second time.
            randomAccessFile.seek(0);
            String line = randomAccessFile.readLine();
            randomAccessFile.close();

            toks = line.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 =
                    Long.parseLong(toks[1]) +
                    Long.parseLong(toks[2])
                    + Long.parseLong(toks[3])
                    + Long.parseLong(toks[5])
                    + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);

            // Busy delta over total delta. For example, if busy grows by 30 ticks and idle by 70,
            // the result is 30 / 100 = 0.3. If no ticks pass, the result is 0/0 = NaN, which the
            // (int) cast in the caller turns into 0.
            return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
        } catch (IOException ex) {
            // Only IOException is caught here. It yields 0, which is shown as 0%.
            ex.printStackTrace();
        }

        return 0;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.device_info_title);
    }

    /**
     * The Handler belongs to the thread that calls this, so the view update runs there and not on
     * the Timer thread. The CPU is sampled on the Timer thread, so its 360 ms wait does not hold
     * up the views.
     */
    public void createCpuTask() {
        final Handler refreshHandler = new Handler();
        refreshTask = new TimerTask() {
            @Override
            public void run() {

                // The value is truncated, not rounded, so 0.379 becomes 37.
                final int cpuUsageInt = (int) (readCpuUsage() * 100);
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        DeviceInfoFragment.this.cpuText.setText((cpuUsageInt) + "%");

                        // Converts the whole percent back to a fraction for the bar, so 37 becomes
                        // 0.37.
                        DeviceInfoFragment.this.pb_cpu.setSmoothPercent((float) (cpuUsageInt / 100.0));
                    }

                });
            }
        };
    }

    public void startTimer() {
        // A new Timer is made on each start, because a cancelled Timer cannot be scheduled again.
        // The one before it is cancelled first, so a page shown again polls with one Timer only.
        stopTimer();
        refreshTimer = new Timer();
        createCpuTask();
        // The first tick runs 500 ms after start and then every 1000 ms. Each tick spends at least
        // 360 ms of that period sampling.
        refreshTimer.schedule(refreshTask, 500, 1000);
    }

    public void stopTimer() {
        // Safe to call repeatedly. After the first call the field is null and nothing more
        // happens.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_info, container, false);

        // Binding has to come before populateInfo, which reads the bound fields.
        ButterKnife.bind(this, view);

        populateInfo(view);

        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Not used
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visible starts polling and hidden stops it, so CPU is read only while the user can see
        // the page.
        if (isVisibleToUser) {
            startTimer();
            Log.d("Optimizer-DeviceInfo", "Start timer");
            EventTracker.trackScreen(getContext(), "DeviceInfo");

            onShown();
        } else {
            stopTimer();
            Log.d("Optimizer-DeviceInfo", "Stop timer");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A page destroyed while visible gets no hint that hides it, so its timer stops here.
        stopTimer();
    }

    private void onShown() {

    }

    @Override
    protected String getLogTag() {
        return "Optimizer-DeviceInfo";
    }

}
