/*
 * Runs the launch screen as a chain of steps held in initStep: privacy consent, then an
 * active-monitoring check, then the logo animation. onResume runs the current step, each step
 * advances through moveToNextInitStep, and the step name is saved in instance state so a recreated
 * activity resumes where it stopped. Consent waits until the user has pressed a button and the
 * billing manager has initialized. When the logo animation ends, ad-free users go straight to
 * onResult and other users are shown an interstitial first; onResult opens MainActivity and
 * finishes.
 */
package system.optimizer.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.applinks.AppLinkData;
import com.yandex.metrica.YandexMetrica;

import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;
import org.fentavik.ads.services.InterstitialServiceConnection;
import org.fentavik.tracking.EventTracker;

import system.optimizer.R;
import system.optimizer.billing.AdFreePrefs;
import system.optimizer.billing.SubscriptionManager;
import system.optimizer.helpers.AnalyticsLogger;
import system.optimizer.helpers.AppSettings;
import system.optimizer.problems.services.MonitoringService;

import view.kbv.KenBurnsView;

public class Splash
		extends AppCompatActivity
		implements AdShowCallback {
	/**
	 * moveToNextInitStep only reaches PrivacyConsent, CheckActiveMonitoring and
	 * NormalSplashAnimation. The two permission steps can appear only through a restored state,
	 * and they run the monitoring check.
	 */
	private enum InitStep {
		PrivacyConsent, LocationPermission,
		StoragePermissions,
		CheckActiveMonitoring, NormalSplashAnimation
	}

	/**
	 * Stays NotSpecified until a consent button is pressed, which stops the billing callback alone
	 * from moving past consent.
	 */
	private enum ConsentChoice {
		NotSpecified,
		ContinueWithAds,
		ContinueWithPro
	}

	private boolean monitoringChecked = false;
	/**
	 * Null, "yes" or "no"; logged when the monitoring dialog closes.
	 */
	private String monitoringChoice = null;
	private ConsentChoice consentChoice = ConsentChoice.NotSpecified;
	Context activityContext;
	@BindView(R.id.ken_burns_images)
	KenBurnsView mKenBurns;
	@BindView(R.id.appIconSplash)
	ImageView mLogo;
	@BindView(R.id.app_title)
	TextView tvAppTitle;
	@BindView(R.id.groupConsent)
	LinearLayout groupConsent;
	@BindView(R.id.groupPermissions)
	LinearLayout groupPermissions;
	@BindView(R.id.groupSplash)
	RelativeLayout groupSplash;
	@BindView(R.id.consentText)
	TextView consentText;
	@BindView(R.id.btnContinueWithAds)
	TextView btnContinueWithAds;
	@BindView(R.id.btnContinueWithPro)
	Button btnContinueWithPro;
	@BindView(R.id.btnContinueWithPermissions)
	Button btnContinueWithPermissions;
	private AppSettings consentManager;
	private SubscriptionManager billingManager;
	private InitStep initStep;
	/**
	 * Set by the first tryContinueFromConsent call that passes its guard. The billing callback and
	 * a button press can both arrive, but consent advances only once.
	 */
	private boolean continueHandled;
	private Bitmap logoBitmap;
	private Bitmap backgroundBitmap;
	private View rootView;
	/**
	 * Created in onPostCreate, which runs before onResume, so it exists when the monitoring step
	 * first runs.
	 */
	private InterstitialServiceConnection adService;

	/**
	 * Ads load only if the interstitial is not already loaded. Ad-free users with no running
	 * MonitoringService get a dialog that advances the step when it is dismissed; all other users
	 * advance at once, which starts the splash animation.
	 */
	private void checkActiveMonitoring() {
		if (!monitoringChecked) {
			log("Check active monitoring");
			if (!adService.isLoaded()) {
				log("Facebook activate app with app " + (getApplication() != null ? "non-empty" : "<null>"));
				EventTracker.trackEventWithParam(this, "Launch", "action", "normal");
				adService.loadAds();
			} else {
				log("Interstitial already initialized");
			}
			if (AdFreePrefs.isAdFree(this) && !MonitoringService.isRunning()) {
				AnalyticsLogger.logEventWithParams("CheckActiveMonitoring", "ask", "yes");
				this.askActiveMonitoring();
			} else {
				AnalyticsLogger.logEventWithParams("CheckActiveMonitoring", "ask", "no");
				moveToNextInitStep(true);
			}
		}
		// Set after the body, including any nested run of the next step, so later calls from
		// onResume do nothing.
		monitoringChecked = true;
	}

	private void enterImmersiveMode() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		// The sticky immersive flags hide the status and navigation bars; a swipe brings them back
		// only briefly.
		rootView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LOW_PROFILE |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	private static void log(String text) {
		Log.d("Optimizer-Splash", text);
	}

	/**
	 * runNext false records the new step without running it, leaving it for the next onResume.
	 */
	private void moveToNextInitStep(boolean runNext) {
		Log.d("Optimizer-Splash", "moveToNextInitStep from " + initStep.name() + " run next " + runNext);
		switch (initStep) {
			case PrivacyConsent:
				initStep = InitStep.CheckActiveMonitoring;
				break;
			case CheckActiveMonitoring:
				initStep = InitStep.NormalSplashAnimation;
				break;
			case NormalSplashAnimation:
				Log.d("Optimizer-Splash", "Can not move beyond splash animation state");
				break;
			default:
				Log.d("Optimizer-Splash", "Unknown state");
				break;
		}
		if (runNext)
			runCurrentInitStep();
	}

	/**
	 * Runs from onResume every time the activity comes to the front, so each step must tolerate
	 * being run again. Consent is skipped when none is pending.
	 */
	private void runCurrentInitStep() {
		Log.d("Optimizer-Splash", "run " + initStep.name());
		switch (initStep) {
			case PrivacyConsent:
				if (consentManager.isConsentPending())
					showConsent();
				else
					moveToNextInitStep(true);
				break;
			case CheckActiveMonitoring:
			case LocationPermission:
			case StoragePermissions:
				checkActiveMonitoring();
				break;
			case NormalSplashAnimation:
				startSplashAnimation();
				break;
			default:
				Log.d("Optimizer-Splash", "Can not run unknown state");
				break;
		}
	}

	private void attachAnimationEndListener(AnimatorSet animatorSet) {
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {}

			@Override
			public void onAnimationEnd(Animator animator) {
				Splash.log("Animation ended, running " + animator.isRunning());
				if (AdFreePrefs.isAdFree(Splash.this)) {
					AnalyticsLogger.logEventWithParams("TryShowSplashInterstitial", "pro", "yes");
					Splash.this.onResult(null);
				} else {
					AnalyticsLogger.logEventWithParams("TryShowSplashInterstitial", "pro", "no");
					adService.showAd("launch", "SplashScreen", "Splash");
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {}

			@Override
			public void onAnimationRepeat(Animator animator) {}
		});
	}

	private void showConsent() {
		AnalyticsLogger.logScreen(this, "Consent", true);
		groupConsent.setVisibility(View.VISIBLE);
		consentText.setMovementMethod(LinkMovementMethod.getInstance());
		// The billing callback and both buttons all call tryContinueFromConsent, which proceeds
		// only when a choice and billing setup both exist, whichever comes last.
		billingManager.whenInitialized(() -> tryContinueFromConsent());
		btnContinueWithAds.setOnClickListener(view -> {
			consentManager.giveConsent();
			EventTracker.trackEvent(activityContext, "ON_ContinueWithAds");
			groupConsent.setVisibility(View.GONE);
			consentChoice = ConsentChoice.ContinueWithAds;
			tryContinueFromConsent();
		});
		btnContinueWithPro.setOnClickListener(view -> {
			consentManager.giveConsent();
			EventTracker.trackEvent(activityContext, "ON_ContinueWithPro");
			groupConsent.setVisibility(View.GONE);
			consentChoice = ConsentChoice.ContinueWithPro;
			tryContinueFromConsent();
		});
	}

	private void askActiveMonitoring() {
		AnalyticsLogger.logScreen(this, "AskActiveMonitoring", true);
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		LayoutInflater inflater = LayoutInflater.from(activityContext);
		View promptView = inflater.inflate(
				R.layout.foreground_monitoring_dialog, null);
		// Reset so that a dismiss with no button pressed logs null.
		monitoringChoice = null;
		builder.setTitle(R.string.monitor_enable_title);
		builder.setView(promptView);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			Splash.log("User accepted active threat monitoring");
			monitoringChoice = "yes";
			// The next step still waits for the dismiss listener.
			MonitoringService.start(activityContext);
		});
		builder.setNegativeButton(R.string.no, (dialog, which) -> {
			Splash.log("User declined active threat monitoring");
			monitoringChoice = "no";
		});
		// Runs after either button and after a plain dismiss, so monitoringChoice stays null when
		// no button was pressed. The next step runs after the answer.
		builder.setOnDismissListener(dialog -> {
			Splash.log("Active threat monitoring dismissed");
			AnalyticsLogger.logEventWithParams("ActiveMonitoringDialogResult", "button", monitoringChoice);
			moveToNextInitStep(true);
		});
		AlertDialog prompt = builder.create();

		prompt.show();
	}

	/**
	 * The logo scales from 5x to 1x and fades in over 1200 ms after a 1500 ms delay, so the end
	 * listener fires about 2700 ms after start. The title stretches vertically over 1200 ms
	 * starting at once, and nothing waits for it.
	 */
	private void startSplashAnimation() {
		log("Start animation");
		AnalyticsLogger.logScreen(this, "SplashMainAnimation", true);
		groupSplash.setVisibility(View.VISIBLE);
		mKenBurns.setImageBitmap(backgroundBitmap);
		mLogo.setVisibility(View.VISIBLE);
		ObjectAnimator logoScaleX = ObjectAnimator.ofFloat(mLogo, "scaleX", 5f, 1f);
		logoScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
		logoScaleX.setDuration(1200L);
		ObjectAnimator logoScaleY = ObjectAnimator.ofFloat(mLogo, "scaleY", 5f, 1f);
		logoScaleY.setInterpolator(new AccelerateDecelerateInterpolator());
		logoScaleY.setDuration(1200L);
		ObjectAnimator logoAlpha = ObjectAnimator.ofFloat(mLogo, "alpha", 0, 1);
		logoAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
		logoAlpha.setDuration(1200L);
		AnimatorSet logoAnimator = new AnimatorSet();
		logoAnimator.play(logoScaleX).with(logoScaleY).with(logoAlpha);
		logoAnimator.setStartDelay(1500);
		attachAnimationEndListener(logoAnimator);
		logoAnimator.start();
		ObjectAnimator title = ObjectAnimator.ofFloat(tvAppTitle, "scaleY", 0, 1f);
		title.setInterpolator(new AccelerateDecelerateInterpolator());
		title.setDuration(1200L);
		title.start();
	}

	/**
	 * Example: the user taps Continue with ads before billing is ready, so this call returns; when
	 * whenInitialized fires, the guard passes and the step advances. Ad-free users advance
	 * normally whatever they chose. Choosing Pro advances without running the next step and opens
	 * the paywall, so the monitoring step runs on the next onResume.
	 */
	private void tryContinueFromConsent() {
		if (consentChoice == ConsentChoice.NotSpecified ||
				!billingManager.isInitialized() ||
				continueHandled) {
			log("tryContinueFromConsent: cm " + consentChoice.name() + " is duplicate call " + continueHandled);
			return;
		}
		continueHandled = true;
		if (AdFreePrefs.isAdFree(this)) {
			log("tryContinueFromConsent: is ad free");
			moveToNextInitStep(true);
		} else if (consentChoice == ConsentChoice.ContinueWithPro) {
			log("tryContinueFromConsent: pro");
			moveToNextInitStep(false);
			billingManager.showPaywall("initial");
		} else {
			log("tryContinueFromConsent: ads");
			moveToNextInitStep(true);
		}
	}

	/**
	 * Enum.valueOf throws for a missing or unknown name, and any failure restarts the chain from
	 * PrivacyConsent.
	 */
	private void restoreInitStep(Bundle savedInstanceState) {
		try {
			initStep = Enum.valueOf(InitStep.class, savedInstanceState.getString("initStep"));
			Log.d("Optimizer-Splash", "loaded state " + initStep.name());
		} catch (Exception e) {
			Log.d("Optimizer-Splash", "Can not restore state, resume from the beginning");
			this.initStep = InitStep.PrivacyConsent;
		}
	}

	@Override
	public void onResult(AdShowResult adShowResult) {
		mKenBurns.stopAnimation();
		if (isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
			log("Splash is dead - will not continue to main screen");
		} else {
			log("Starting main activity");
			AnalyticsLogger.logEvent("OpenMainFromSplash");
			startActivity(new Intent(Splash.this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ButterKnife.bind(this);

		log("onCreate");
		// rootView is the bound Ken Burns view, so ButterKnife.bind must come first and immersive
		// mode after it.
		rootView = mKenBurns;
		billingManager = SubscriptionManager.getInstance(this);

		enterImmersiveMode();
		activityContext = this;
		consentManager = new AppSettings(this);
		// Looks up a deferred app link asynchronously and reports the target of any received link
		// as the referral URL.
		AppLinkData.fetchDeferredAppLinkData(this, getString(R.string.facebook_app_id), appLinkData -> {
			Log.d("Optimizer-Splash", "appLinkData: $appLinkData");
			// no deferred link is delivered as null
			if (appLinkData != null) {
				YandexMetrica.reportReferralUrl(appLinkData.getTargetUri().toString());
			}
		});
		// A link carried by the launch intent itself is reported as an app open.
		AppLinkData linkData = AppLinkData.createFromActivity(this);
		if (linkData != null) {
			YandexMetrica.reportAppOpen(linkData.getTargetUri().toString());
		}
		// Both bitmaps are decoded once here and recycled in onDestroy.
		logoBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.splash_logo);
		backgroundBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.splash_bg);
		mLogo.setImageBitmap(logoBitmap);
		// All groups start hidden, and each step shows only what it needs.
		groupSplash.setVisibility(View.GONE);
		groupConsent.setVisibility(View.GONE);
		groupPermissions.setVisibility(View.GONE);
		if (savedInstanceState != null && savedInstanceState.containsKey("initStep")) {
			restoreInitStep(savedInstanceState);
		} else {
			this.initStep = InitStep.PrivacyConsent;
		}
	}

	@Override
	public void onDestroy() {
		Log.d("Optimizer-Splash", "onDestroy");
		super.onDestroy();
		// The views are cleared before the bitmaps are recycled, so they no longer draw them. Each
		// part has its own try, so one failure does not skip the rest.
		try {
			mKenBurns.setImageBitmap(null);
			mLogo.setImageBitmap(null);
		} catch (Exception e) {
			Log.d("Optimizer-Splash", "Unable to clear images: " + e.getMessage());
		}
		try {
			backgroundBitmap.recycle();
			logoBitmap.recycle();
		} catch (Exception e) {
			Log.d("Optimizer-Splash", "Unable to recycle bitmaps: " + e.getMessage());
		}
		// adService is still null if onPostCreate never ran.
		if (adService != null)
			adService.unbind();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Optimizer-Splash", "onPause with state " + initStep.name());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Log.d("Optimizer-Splash", "Mediation create inter in splash");
		adService = new InterstitialServiceConnection(this, false);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Called only with a saved state, after onCreate has already restored it; restoring again
		// yields the same step.
		restoreInitStep(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Optimizer-Splash", "onResume with state " + initStep.name());
		runCurrentInitStep();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("Optimizer-Splash", "saved state " + initStep.name());
		// Stored by enum name and read back by restoreInitStep.
		outState.putString("initStep", this.initStep.name());
		super.onSaveInstanceState(outState);
	}
}
