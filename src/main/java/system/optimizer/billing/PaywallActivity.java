/*
 * Full-screen paywall that shows the subscription terms and lets the user start a purchase or
 * leave. onCreate first fills the terms with default resource strings. It then hands the two text
 * views to the shared SubscriptionManager, which overwrites them with store prices once a product
 * is known. Taps on start and close, and the back key, are logged with the source that
 * SubscriptionManager.showPaywall stored, before the purchase starts or the screen finishes.
 */
package system.optimizer.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.fentavik.tracking.EventTracker;

import system.optimizer.R;

public class PaywallActivity extends AppCompatActivity {



    /**
     * Time of the latest onCreate, -1 until the first one. SubscriptionManager subtracts it from
     * the time products arrive to log the load time.
     */
    private static long launchTimeMillis = -1;


    private View fullscreenContent;


    private TextView startButton;
    private ImageView closeButton;

    private TextView agreeText;
    private TextView policyText;

    SubscriptionManager subscriptionManager;

    Context context;


    public static long getLaunchTimeMillis() {
        return launchTimeMillis;
    }

    private void hideSystemUi() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }



    /**
     * Logs the close as coming from the back key and finishes without calling the superclass
     * handler.
     */
    @Override
    public void onBackPressed() {
        EventTracker.logEventWithParams(context, "SUBS_paywall_close", "source",
                SubscriptionManager.getSource(), "button", "back");
        finish();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        launchTimeMillis = System.currentTimeMillis();


        setContentView(R.layout.activity_paywall);


        fullscreenContent = findViewById(R.id.fullscreen_content);

        startButton = findViewById(R.id.StartBtn);



        closeButton = findViewById(R.id.close);

        agreeText = findViewById(R.id.agree);
        agreeText.setText(String.format(getString(R.string.subs_rules, getString(R.string.trialPeriod),
                getString(R.string.default_price), getString(R.string.default_period))));
        policyText = findViewById(R.id.policy);
        policyText.setText(String.format(getString(R.string.subs_descr, getString(R.string.default_price), getString(R.string.default_period))));


        subscriptionManager = SubscriptionManager.getInstance(this);
        // If the product is already loaded, store prices replace the default texts at once;
        // otherwise this happens when the paywalls arrive.
        subscriptionManager.bindViews(R.id.agree, R.id.policy);


        hideSystemUi();

        // If no product is loaded yet, startPurchase only records the request, and the purchase
        // starts once products arrive.
        startButton.setOnClickListener(v -> {
            EventTracker.logEventWithParam(context, "SUBS_paywall_continue", "source",
                    SubscriptionManager.getSource());
            subscriptionManager.startPurchase();
        });

        closeButton.setOnClickListener(v -> {
            EventTracker.logEventWithParams(context, "SUBS_paywall_close", "source",
                    SubscriptionManager.getSource(), "button", "cross");
            finish();
        });
    }
}
