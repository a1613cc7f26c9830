package system.optimizer.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.b.i;
import com.hookedonplay.decoviewlib.c.a;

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
		PowerModeSetter.setMode(0);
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

		i.b seriesItem1 = new i.b(R.color.arc1);
		seriesItem1.x(0f, 100f, 100f);
		seriesItem1.u(false);
		seriesItem1.w(12f);
		i series1 = seriesItem1.t();
		this.arcView2.c(series1);
		
		// Built but never added to the view
		i.b seriesItem2 = new i.b(R.color.arc2);
		seriesItem2.x(0f, 100f, 0f);
		seriesItem2.w(10f);
		seriesItem2.t();
		
		i.b seriesItem3 = new i.b(R.color.arc3);
		seriesItem3.x(0f, 100f, 0f);
		seriesItem3.w(10f);
		final i series3 = seriesItem3.t();
		// The index returned when series3 is added is what ties the fill event below to it.
		final int series3Index = this.arcView2.c(series3);
		 
		series3.a(new i.d_2() {
			@Override
			public void a(float currentPercentage)  {
			}

			@Override
			public void b(float f, float f1) {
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

		a.b showEvent = new a.b(a.c_2.EVENT_SHOW, true);
		showEvent.p(0);
		showEvent.q(0);
		showEvent.s(new a.d_2() {

					@Override
					public void a(a event1) {
					}

					@Override            
					public void b(a event) {
						
					}
				});
		arcView2.b(showEvent.o());

		a.b fillEvent = new a.b(100f);
		fillEvent.r(series3Index);
		fillEvent.p(1000);
		fillEvent.s(new a.d_2() {
                      @Override
                      public void b(a event) {
                          // The mode is applied from onResult, not here, so settings change only
                          // after the ad flow reports back.
                          PowerModeNormalApplyActivity.this.adQueuer.showAd("power", "HomeIcon", "PowerNormal");
                      }

                      @Override
                      public void a(a event1) {
                      }
                  });
		arcView2.b(fillEvent.o());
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
