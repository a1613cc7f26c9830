/*
 * Drives the switch to power-saving mode: it plays a filling arc with four status rows, shows an
 * interstitial when the fill completes, and applies the settings only in the ad callback. onCreate
 * binds the views and calls the base class's tryApplyPowerSettings. The applyPowerSettings
 * override sets up the arc and creates adQueuer. The fill event's end listener requests the ad,
 * and onResult writes the saving settings before returnToMain. onDestroy unbinds the connection if
 * it was made.
 */
package system.optimizer.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;
import org.fentavik.ads.services.InterstitialServiceConnection;
import org.fentavik.tracking.EventTracker;

import system.optimizer.R;

public class PowerModeSavingApplyActivity extends PowerSettingsActivity implements AdShowCallback {
	DecoView arcView;
	TextView ist, sec, thi, fou, completion;
	ImageView istpic, secpic, thipic, foupic;
	/**
	 * Only setupDecoView assigns this, so it is null until the arc has been set up.
	 */
	InterstitialServiceConnection adQueuer;

	private void applySavingMode() {
		// Called first, so whatever it saves is taken before any of the changes below.
		savePowerState();
		// Saving mode records 1, where the normal screen records 0.
		powerSettings.setMode(1);
		setAutoRotation(false);
		// Brightness drops to 30 here, against 255 on the normal screen. Wi-Fi is left untouched,
		// unlike the normal screen, which turns it on.
		setBrightness(30);
		setAutoSync(false);
		setBluetooth(false);
	}

	private void setupDecoView() {
		// Created before the events below, because the fill event's end listener calls showAd on
		// it.
		adQueuer = new InterstitialServiceConnection(this, true);

		EventTracker.logEvent(PowerModeSavingApplyActivity.this, "PowerSaving");

		// Hidden background track, preset to a full 100 of 100, with a line width of 12 against
		// the fill's 10.
		SeriesItem.Builder trackBuilder = new SeriesItem.Builder(R.color.arc1);
		trackBuilder.setRange(0f, 100f, 100f);
		trackBuilder.setInitialVisibility(false);
		trackBuilder.setLineWidth(12f);
		SeriesItem trackSeries = trackBuilder.build();
		this.arcView.addSeries(trackSeries);
		
		// Built but never added to the view
		SeriesItem.Builder unusedBuilder = new SeriesItem.Builder(R.color.arc2);
		unusedBuilder.setRange(0f, 100f, 0f);
		unusedBuilder.setLineWidth(10f);
		unusedBuilder.build();
		
		// This series starts empty at 0 and is the one the fill event and the progress listener
		// act on.
		SeriesItem.Builder fillBuilder = new SeriesItem.Builder(R.color.arc3);
		fillBuilder.setRange(0f, 100f, 0f);
		fillBuilder.setLineWidth(10f);
		final SeriesItem fillSeries = fillBuilder.build();
		// This index links the fill event below to fillSeries.
		final int fillSeriesIndex = this.arcView.addSeries(fillSeries);

		fillSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
			@Override
			public void onSeriesItemDisplayProgress(float percentComplete) {
			}

			@Override
			public void onSeriesItemAnimationProgress(float percentComplete, float currentPercentFilled) {
				// Truncating cast: a fill of 49.7 shows "49%".
				int percentFilled = (int) currentPercentFilled;
				PowerModeSavingApplyActivity.this.completion.setText(percentFilled + "%");
				
				// Thresholds 10, 50, 75 and 90 each light one row. A frame only touches the row
				// for the band it falls in, and lit rows are never reset. For example, at 80 the
				// third row lights, and the first two stay lit from earlier frames.
				if(currentPercentFilled>=10.000 && currentPercentFilled < 50.000){
					 PowerModeSavingApplyActivity.this.ist.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.istpic.setImageResource(R.drawable.power_item_white);
				}else if(currentPercentFilled>=50.000 && currentPercentFilled <75.000){
					 PowerModeSavingApplyActivity.this.sec.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.secpic.setImageResource(R.drawable.power_item_white);
				}else if(currentPercentFilled>=75.000 && currentPercentFilled<90.000){
					 PowerModeSavingApplyActivity.this.thi.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.thipic.setImageResource(R.drawable.power_item_white);
				}else if(currentPercentFilled>=90.000 && currentPercentFilled <=100.000){
					 PowerModeSavingApplyActivity.this.fou.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.foupic.setImageResource(R.drawable.power_item_white);
				}
			}
		});

		// With zero delay and duration, the arc shows immediately and the fill animation follows
		// after its own one-second wait.
		DecoEvent.Builder showEvent = new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true);
		showEvent.setDelay(0);
		showEvent.setDuration(0);
		showEvent.setListener(new DecoEvent.ExecuteEventListener() {
					@Override
					public void onEventStart(DecoEvent event) {
					}

					@Override
					public void onEventEnd(DecoEvent event) {

					}
				});
		arcView.addEvent(showEvent.build());

		// Moves the fill to 100, starting 1000 ms after it is queued, on the series chosen by
		// fillSeriesIndex.
		DecoEvent.Builder fillEvent = new DecoEvent.Builder(100f);
		fillEvent.setIndex(fillSeriesIndex);
		fillEvent.setDelay(1000);
		fillEvent.setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventEnd(DecoEvent event) {
                        // Device settings are not touched here; they change only once onResult
                        // runs.
                        PowerModeSavingApplyActivity.this.adQueuer.showAd("power", "HomeIcon", "PowerSaving");
                    }

                    @Override
                    public void onEventStart(DecoEvent event) {
                    }
                });
		arcView.addEvent(fillEvent.build());
	}

	@Override
	protected void applyPowerSettings(){
		// The base-class hook only starts the animation in this class.
		setupDecoView();
	}

	@Override
	public void onResult(AdShowResult adShowResult) {
		// Any ad result, whatever adShowResult holds, applies saving mode and then leaves through
		// returnToMain.
		applySavingMode();
		returnToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_mode_saving_apply);
		this.ist = findViewById(R.id.ist);
		this.sec = findViewById(R.id.sec);
		this.thi = findViewById(R.id.thi);
		this.fou = findViewById(R.id.fou);
		this.istpic = findViewById(R.id.istpic);
		this.secpic = findViewById(R.id.secpic);
		this.thipic = findViewById(R.id.thipic);
		this.foupic = findViewById(R.id.foupic);
		this.completion = findViewById(R.id.completion);
		this.arcView = findViewById(R.id.dynamicArcView2);

		tryApplyPowerSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a screen destroyed before setupDecoView created the connection.
		if (adQueuer != null) {
			adQueuer.unbind();
		}
	}
}
