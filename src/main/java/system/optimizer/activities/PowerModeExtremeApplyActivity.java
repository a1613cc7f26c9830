/*
 * Shows a progress screen while an extreme power-saving mode is applied. The applyPowerSettings
 * override sets up an arc chart and then saves state, sets mode 2 and turns off rotation, sync,
 * Bluetooth and Wi-Fi, with brightness set to 20. One second later the arc fills to 100 while a
 * percentage label counts up and five step rows light at thresholds. When the fill ends,
 * PowerSaverExtremeHomeScreenActivity opens and this screen finishes. Every view must be found
 * before the arc setup runs.
 */
package system.optimizer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import system.optimizer.R;

public class PowerModeExtremeApplyActivity extends PowerSettingsActivity {

    DecoView arcView;
    TextView completionText;
    TextView firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel;
    ImageView firstIcon, secondIcon, thirdIcon, fourthIcon, fifthIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.power_mode_extreme_apply);
        // Rows map in order from first to fifth: each label and icon pair lights at its own fill
        // threshold.
        firstLabel = findViewById(R.id.ist);
        secondLabel = findViewById(R.id.sec);
        thirdLabel = findViewById(R.id.thi);
        fourthLabel = findViewById(R.id.fou);
        fifthLabel = findViewById(R.id.fif);
        firstIcon = findViewById(R.id.istpic);
        secondIcon = findViewById(R.id.secpic);
        thirdIcon = findViewById(R.id.thipic);
        fourthIcon = findViewById(R.id.foupic);
        fourthIcon = findViewById(R.id.foupic);
        fifthIcon = findViewById(R.id.fifthpic);
        completionText = findViewById(R.id.completion);
        arcView = findViewById(R.id.dynamicArcView2);

        // Every view is assigned above first, because setupArcAnimations, run from
        // applyPowerSettings, dereferences them.
        tryApplyPowerSettings();
    }

    private void setupArcAnimations() {
        // A full-range grey track at value 100 is hidden at first and revealed by the EVENT_SHOW
        // event below.
        SeriesItem trackSeries = new SeriesItem.Builder(R.color.arc1)
                .setRange(0f, 100f, 100f)
                .setInitialVisibility(false)
                .setLineWidth(12f)
                .build();

        arcView.addSeries(trackSeries);

        SeriesItem unusedSeries = new SeriesItem.Builder(R.color.arc2)
                .setRange(0f, 100f, 0f)
                .setLineWidth(10f)
                .build();

        SeriesItem fillSeries = new SeriesItem.Builder(R.color.arc3)
                .setRange(0f, 100f, 0f)
                .setLineWidth(10f)
                .build();

        // The returned index directs the fill event below to this series.
        int fillSeriesIndex = arcView.addSeries(fillSeries);

        fillSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {
            }

            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPercentFilled) {
                // The cast truncates, so 39.7 shows as "39%".
                int percentFilled = (int) currentPercentFilled;
                completionText.setText(percentFilled + "%");

                // Bands: 10–40 lights row one, 40–65 row two, 65–80 row three, 80–90 row four, and
                // 90–100 row five. Below 10 and at exactly 100 no branch runs. A lit row is never
                // reset, so rows stay lit once reached.
                if (currentPercentFilled >= 10 && currentPercentFilled < 40) {
                    firstLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    firstIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPercentFilled >= 40 && currentPercentFilled < 65) {
                    secondLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    secondIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPercentFilled >= 65 && currentPercentFilled < 80) {
                    thirdLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    thirdIcon.setImageResource(R.drawable.power_item_white);
                }else if (currentPercentFilled >= 80 && currentPercentFilled < 90) {
                    fourthLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    fourthIcon.setImageResource(R.drawable.power_item_white);
                } else if (currentPercentFilled >= 90 && currentPercentFilled < 100) {
                    fifthLabel.setTextColor(getResources().getColor(R.color.textNormal));
                    fifthIcon.setImageResource(R.drawable.power_item_white);
                }
            }
        });

        // Zero delay and duration reveal the hidden track at once.
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0)
                .setDuration(0)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent event) {

                    }

                    @Override
                    public void onEventEnd(DecoEvent event) {
                    }
                })
                .build());

        // After a 1000 ms delay the fill series animates from 0 to 100, and its end opens the home
        // screen.
        arcView.addEvent(new DecoEvent.Builder(100f)
                .setIndex(fillSeriesIndex)
                .setDelay(1 * 1000)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent event) {
                    }

                    @Override
                    public void onEventEnd(DecoEvent event) {
                        openHomeScreen();
                    }
                })
                .build());
    }

    /**
     * finish removes this screen, so Back from the home screen does not return to a completed
     * progress view.
     */
    private void openHomeScreen() {
        startActivity(new Intent(this, PowerSaverExtremeHomeScreenActivity.class));
        finish();
    }

    private void applyPowerSaverSettings() {
        // The state is saved before the mode or any setting changes.
        savePowerState();
        powerSettings.setMode(2);

        setAutoRotation(false);
        setBrightness(20);
        setAutoSync(false);
        setBluetooth(false);
        setWifi(false);
    }

    @Override
    protected void applyPowerSettings() {
        // The animation is queued before the settings change, so its one-second delay runs while
        // they are applied.
        setupArcAnimations();
        applyPowerSaverSettings();
    }
}
