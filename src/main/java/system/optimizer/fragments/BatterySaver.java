/*
 * On every resume it reads the sticky battery broadcast for the level and PowerSettings for the
 * mode, then fills in the level, the mode name and the remaining time. Each mode button opens its
 * screen with the extreme and normal remaining times as hour and minute strings, computed from the
 * level last read. The mode from PowerSettings indexes both FULL_CHARGE_HOURS and the power_modes
 * array, so it must stay within 0 to 2 and both must keep the same order.
 */
package system.optimizer.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import system.optimizer.R;
import system.optimizer.activities.PowerModeExtremeInfoActivity;
import system.optimizer.activities.PowerModeNormalApplyActivity;
import system.optimizer.activities.PowerModeSavingApplyActivity;
import system.optimizer.helpers.PowerSettings;

/**
 * Battery saver page: the battery level, the time it lasts in the current power mode, and the
 * three modes. The remaining time is the level's share of a full charge's hours in that mode.
 */
public class BatterySaver extends BaseCleanerFragment {

    // Hours a full battery lasts in mode 0 (normal), 1 (saving) and 2 (extreme).
    static final int[] FULL_CHARGE_HOURS = {24, 36, 60};

    View rootView;
    TextView levelText;
    TextView timeText;
    TextView modeText;
    /**
     * Battery percent from 0 to 100; starts at 0 and keeps its last value when no sticky broadcast
     * is returned.
     */
    int level;

    @Override
    protected String getTitle() {
        return getString(R.string.battery_saver);
    }

    @Override
    protected String getLogTag() {
        return "Optimizer-Battery";
    }

    int remainingMinutes(int mode) {
        // Multiplies before dividing, so integer division loses only part of a minute; level 45 in
        // saving mode gives 36 × 60 × 45 / 100 = 972 minutes, shown as 16 h 12 m.
        return FULL_CHARGE_HOURS[mode] * 60 * level / 100;
    }

    private void refresh() {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky intent
        // without subscribing to updates.
        Intent battery = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            // Scales the raw level to a percent; a level of 150 on a scale of 200 gives 75.
            level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        int mode = new PowerSettings(getActivity()).getMode();
        levelText.setText(level + "%");
        modeText.setText(getResources().getStringArray(R.array.power_modes)[mode]);
        timeText.setText(getString(R.string.time_remaining, remainingMinutes(mode) / 60, remainingMinutes(mode) % 60));
    }

    private void openScreen(Class<?> screen) {
        Intent intent = new Intent(getActivity(), screen);
        // The extreme info screen shows the time extreme mode adds to normal mode.
        intent.putExtra("hour", remainingMinutes(2) / 60 + " h");
        intent.putExtra("minutes", remainingMinutes(2) % 60 + " m");
        intent.putExtra("hournormal", remainingMinutes(0) / 60 + " h");
        intent.putExtra("minutesnormal", remainingMinutes(0) % 60 + " m");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battery_saver, container, false);
        levelText = rootView.findViewById(R.id.batterylevel);
        timeText = rootView.findViewById(R.id.timeremaining);
        modeText = rootView.findViewById(R.id.currentmode);

        final Class<?>[] screens = {PowerModeNormalApplyActivity.class, PowerModeSavingApplyActivity.class, PowerModeExtremeInfoActivity.class};
        final int[] buttons = {R.id.mode_normal, R.id.mode_saving, R.id.mode_extreme};
        // Each listener captures its own screen through the final local, since the loop index
        // cannot be used inside the inner class.
        for (int i = 0; i < buttons.length; i++) {
            final Class<?> screen = screens[i];
            rootView.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openScreen(screen);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
