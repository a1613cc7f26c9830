/*
 * Plays a progress-arc animation for switching to normal power mode, shows an interstitial once
 * the arc is full, and only then changes device settings. onCreate binds the views and calls the
 * base class's tryApplyPowerSettings. The applyPowerSettings override builds the arc, and its
 * progress listener updates a percentage and lights four status rows as the fill grows. When the
 * fill event ends, showAd is called on adQueuer. onResult, the ad callback, then applies the
 * settings and calls returnToMain.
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

public class PowerModeNormalApplyActivity extends PowerSettingsActivity implements AdShowCallback {
	DecoView arcView;
	TextView ist, sec, thi, fou, completion;
	ImageView istpic, secpic, thipic, foupic;
	/**
	 * Assigned only in setupDecoView, so it stays null if that never runs; onDestroy checks for
	 * this.
	 */
	InterstitialServiceConnection adQueuer;

	/**
	 * Method to apply the power mode settings
	 */
	private void applyNormalMode() {
		// Runs before any setter, so whatever it saves reflects the device state before this
		// mode's changes.
		savePowerState();
		// Normal mode records 0 here; the saving screen records 1.
		powerSettings.setMode(0);
		setAutoRotation(true);
		setBrightness(255);
		setAutoSync(true);
		setBluetooth(true);
		setWifi(true);
	}

	private void setupDecoView() {
		// Built before any event is queued, because the fill event's end listener calls showAd on
		// it.
		adQueuer = new InterstitialServiceConnection(this, true);

		EventTracker.logEvent(PowerModeNormalApplyActivity.this, "PowerNormal");

		// Background track: range 0–100, already at 100, hidden at first, and drawn slightly wider
		// (12) than the fill (10).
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
		
		// The fill series starts at 0. The fill event below drives it to 100, and the listener
		// reports each animation step.
		SeriesItem.Builder fillBuilder = new SeriesItem.Builder(R.color.arc3);
		fillBuilder.setRange(0f, 100f, 0f);
		fillBuilder.setLineWidth(10f);
		final SeriesItem fillSeries = fillBuilder.build();
		// The index returned when fillSeries is added is what ties the fill event below to it.
		final int fillSeriesIndex = this.arcView.addSeries(fillSeries);
		 
		fillSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
			@Override
			public void onSeriesItemDisplayProgress(float percentComplete)  {
			}

			@Override
			public void onSeriesItemAnimationProgress(float percentComplete, float currentPercentFilled) {
				// The cast truncates, so a fill of 62.9 shows as "62%".
				int percentFilled = (int) currentPercentFilled;
				PowerModeNormalApplyActivity.this.completion.setText(percentFilled + "%");
				
				// The bands are 10–50, 50–75, 75–90 and 90–100. Each frame lights only the row for
				// its current band, and nothing resets a row, so earlier rows stay lit as the fill
				// climbs. Below 10, for example at 9.5, only the percentage changes.
				if(currentPercentFilled>=10.000 && currentPercentFilled < 50.000){
					 PowerModeNormalApplyActivity.this.ist.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.istpic.setImageResource(R.drawable.power_item_white);
				}else if(currentPercentFilled>=50.000 && currentPercentFilled <75.000){
					 PowerModeNormalApplyActivity.this.sec.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.secpic.setImageResource(R.drawable.power_item_white);
				}else if(currentPercentFilled>=75.000 && currentPercentFilled<90.000){
					 PowerModeNormalApplyActivity.this.thi.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.thipic.setImageResource(R.drawable.power_item_white);
				}else if(currentPercentFilled>=90.000 && currentPercentFilled <=100.000){
					 PowerModeNormalApplyActivity.this.fou.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.foupic.setImageResource(R.drawable.power_item_white);
				}
				
			}
		});

		// Zero delay and zero duration make the arc appear at once, before the fill's one-second
		// delay runs out; its listener methods do nothing.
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

		// Animates toward 100 after 1000 ms. setIndex aims it at the fill series through the index
		// returned when that series was added.
		DecoEvent.Builder fillEvent = new DecoEvent.Builder(100f);
		fillEvent.setIndex(fillSeriesIndex);
		fillEvent.setDelay(1000);
		fillEvent.setListener(new DecoEvent.ExecuteEventListener() {
                      @Override
                      public void onEventEnd(DecoEvent event) {
                          // The settings change waits for the ad step, since applyNormalMode is
                          // reached only through onResult.
                          PowerModeNormalApplyActivity.this.adQueuer.showAd("power", "HomeIcon", "PowerNormal");
                      }

                      @Override
                      public void onEventStart(DecoEvent event) {
                      }
                  });
		arcView.addEvent(fillEvent.build());
	}
	
	@Override
	protected void applyPowerSettings(){
		// Overrides the base-class hook; here it only starts the animation, and the settings
		// themselves change in onResult.
		setupDecoView();
	}

	@Override
	public void onResult(AdShowResult adShowResult) {
		// adShowResult is not inspected, so every result applies normal mode and leaves the
		// screen.
		applyNormalMode();
		returnToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_mode_normal_apply);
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
		// Releases the ad connection when the screen goes away.
		if (adQueuer != null) {
			adQueuer.unbind();
		}
	}
}
