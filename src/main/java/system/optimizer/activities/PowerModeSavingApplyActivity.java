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
	DecoView arcView2;
	TextView ist, sec, thi, fou, completion;
	ImageView istpic, secpic, thipic, foupic;
	InterstitialServiceConnection adQueuer;

	/**
	 * Runs only from onResult. The state is saved before the setters, mode 1 versus mode 0 for
	 * normal. Wi-Fi is left as it is.
	 */
	private void applySavingMode() {
		savePowerState();
		powerSettings.setMode(1);
		setAutoRotation(false);
		// About 12% of the 0–255 brightness range.
		setBrightness(30);
		setAutoSync(false);
		setBluetooth(false);
	}

	private void setupDecoView() {
		// Created here, not in onCreate, so onDestroy must allow for null.
		adQueuer = new InterstitialServiceConnection(this, true);

		EventTracker.logEvent(PowerModeSavingApplyActivity.this, "PowerSaving");

		SeriesItem.Builder seriesItem1 = new SeriesItem.Builder(R.color.arc1);
		seriesItem1.setRange(0f, 100f, 100f);
		seriesItem1.setInitialVisibility(false);
		seriesItem1.setLineWidth(12f);
		SeriesItem series1 = seriesItem1.build();
		this.arcView2.addSeries(series1);
		
		// Built but never added to the view
		SeriesItem.Builder seriesItem2 = new SeriesItem.Builder(R.color.arc2);
		seriesItem2.setRange(0f, 100f, 0f);
		seriesItem2.setLineWidth(10f);
		seriesItem2.build();
		
		SeriesItem.Builder seriesItem3 = new SeriesItem.Builder(R.color.arc3);
		seriesItem3.setRange(0f, 100f, 0f);
		seriesItem3.setLineWidth(10f);
		final SeriesItem series3 = seriesItem3.build();
		// This index links the fill event below to series3.
		final int series3Index = this.arcView2.addSeries(series3);

		series3.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
			@Override
			public void onSeriesItemDisplayProgress(float f) {
			}

			@Override
			public void onSeriesItemAnimationProgress(float f, float f1) {
				// Truncated, not rounded: 49.9 shows "49%" and lights no row yet.
				int percentFilled = ((int) ((f1)));
				PowerModeSavingApplyActivity.this.completion.setText(percentFilled + "%");
				
				// Bands at 10, 50, 75 and 90 do not overlap and are never unset, so rows light in
				// order and stay lit.
				if(f1>=10.000 && f1 < 50.000){
					 PowerModeSavingApplyActivity.this.ist.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.istpic.setImageResource(R.drawable.power_item_white);
				}else if(f1>=50.000 && f1 <75.000){
					 PowerModeSavingApplyActivity.this.sec.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.secpic.setImageResource(R.drawable.power_item_white);
				}else if(f1>=75.000 && f1<90.000){
					 PowerModeSavingApplyActivity.this.thi.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.thipic.setImageResource(R.drawable.power_item_white);
				}else if(f1>=90.000 && f1 <=100.000){
					 PowerModeSavingApplyActivity.this.fou.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeSavingApplyActivity.this.foupic.setImageResource(R.drawable.power_item_white);
				}
			}
		});

		DecoEvent.Builder showEvent = new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true);
		showEvent.setDelay(0);
		showEvent.setDuration(0);
		showEvent.setListener(new DecoEvent.ExecuteEventListener() {
					@Override
					public void onEventStart(DecoEvent event1) {
					}

					@Override
					public void onEventEnd(DecoEvent event) {

					}
				});
		arcView2.addEvent(showEvent.build());

		DecoEvent.Builder fillEvent = new DecoEvent.Builder(100f);
		fillEvent.setIndex(series3Index);
		fillEvent.setDelay(1000);
		fillEvent.setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventEnd(DecoEvent event) {
                        // Saving mode is applied only when the ad flow calls onResult.
                        PowerModeSavingApplyActivity.this.adQueuer.showAd("power", "HomeIcon", "PowerSaving");
                    }

                    @Override
                    public void onEventStart(DecoEvent event1) {
                    }
                });
		arcView2.addEvent(fillEvent.build());
	}

	@Override
	protected void applyPowerSettings(){
		setupDecoView();
	}

	@Override
	public void onResult(AdShowResult adShowResult) {
		// Settings change only after the ad result; then the screen returns to main.
		applySavingMode();
		returnToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_mode_saving_apply);
		this.ist = (TextView) findViewById(R.id.ist);
		this.sec = (TextView) findViewById(R.id.sec);
		this.thi = (TextView) findViewById(R.id.thi);
		this.fou = (TextView) findViewById(R.id.fou);
		this.istpic = (ImageView) findViewById(R.id.istpic);
		this.secpic = (ImageView) findViewById(R.id.secpic);
		this.thipic = (ImageView) findViewById(R.id.thipic);
		this.foupic = (ImageView) findViewById(R.id.foupic);
		this.completion = (TextView) findViewById(R.id.completion);
		this.arcView2 = (DecoView) findViewById(R.id.dynamicArcView2);

		tryApplyPowerSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null if setupDecoView never ran.
		if (adQueuer != null) {
			adQueuer.unbind();
		}
	}
}
