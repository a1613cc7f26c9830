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
	DecoView arcView2;
	TextView ist, sec, thi, fou, completion;
	ImageView istpic, secpic, thipic, foupic;
	InterstitialServiceConnection adQueuer;

	/**
	 * Method to apply the power mode settings
	 */
	private void applyNormalMode() {
		// Called before any setting changes, so it sees the settings as they were.
		savePowerState();
		powerSettings.setMode(0);
		setAutoRotation(true);
		// Android screen brightness runs 0–255, so this is full brightness.
		setBrightness(255);
		setAutoSync(true);
		setBluetooth(true);
		setWifi(true);
	}

	/**
	 * The ad connection is only created here, so it stays null if this never runs.
	 */
	private void setupDecoView() {
		adQueuer = new InterstitialServiceConnection(this, true);

		EventTracker.logEvent(PowerModeNormalApplyActivity.this, "PowerNormal");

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
		// The index returned when series3 is added is what ties the fill event below to it.
		final int series3Index = this.arcView2.addSeries(series3);
		 
		series3.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
			@Override
			public void onSeriesItemDisplayProgress(float currentPercentage)  {
			}

			@Override
			public void onSeriesItemAnimationProgress(float f, float f1) {
				// Truncates rather than rounds, so 99.7 shows as "99%".
				int percentFilled = ((int) ((f1)));
				PowerModeNormalApplyActivity.this.completion.setText(percentFilled + "%");
				
				// The bands do not overlap and nothing lights below 10. A row is set when a
				// progress value lands in its band and is never reset, so earlier rows stay lit.
				if(f1>=10.000 && f1 < 50.000){
					 PowerModeNormalApplyActivity.this.ist.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.istpic.setImageResource(R.drawable.power_item_white);
				}else if(f1>=50.000 && f1 <75.000){
					 PowerModeNormalApplyActivity.this.sec.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.secpic.setImageResource(R.drawable.power_item_white);
				}else if(f1>=75.000 && f1<90.000){
					 PowerModeNormalApplyActivity.this.thi.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.thipic.setImageResource(R.drawable.power_item_white);
				}else if(f1>=90.000 && f1 <=100.000){
					 PowerModeNormalApplyActivity.this.fou.setTextColor(getResources().getColor(R.color.textNormal));
					 PowerModeNormalApplyActivity.this.foupic.setImageResource(R.drawable.power_item_white);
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
                          // The mode is applied from onResult, not here, so settings change only
                          // after the ad flow reports back.
                          PowerModeNormalApplyActivity.this.adQueuer.showAd("power", "HomeIcon", "PowerNormal");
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
		// Settings are changed only after the ad result, then the screen returns to main.
		applyNormalMode();
		returnToMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_mode_normal_apply);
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
		// Guards the case where setupDecoView never ran and no ad connection was made.
		if (adQueuer != null) {
			adQueuer.unbind();
		}
	}
}
