/*
 * Runs a timed scan screen and then hands off to a full-screen ad. onCreate attaches a banner when
 * one loads, starts the rotate and slide animations, and posts seven steps on one Handler at 0,
 * 900, 1800, 2700, 3700, 4400 and 5500 ms. Each step after the first calls removeItem(0), so the
 * list of entries in CPUCooler.apps shrinks by one. The last step switches to the completed images
 * and starts a flip animation; its end calls adManager.showAd. onResult, the AdShowCallback, then
 * returns to MainActivity. The alive flag, cleared in onDestroy and read by isGone, stops late
 * steps from touching a destroyed screen.
 */
package system.optimizer.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;

import org.fentavik.ads.AdShowCallback;
import org.fentavik.ads.AdShowResult;
import org.fentavik.ads.BannerAd;
import org.fentavik.ads.services.InterstitialServiceConnection;
import org.fentavik.tracking.EventTracker;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import system.optimizer.R;
import system.optimizer.adapters.ScanAppAdapter;
import system.optimizer.fragments.CPUCooler;

/**
 * permite escanear aplicaciones en ejecuccion
 */
public class Cpu_Scanner extends Activity implements AdShowCallback {
    ImageView scanImage, heartImage, cpuImage;
    /**
     * Kept so the anonymous Runnable in onResult can build its Intent, since inside that Runnable
     * this refers to the Runnable.
     */
    Context context = this;
    //recyclerView lista aplicaciones en ejecuccion
    RecyclerView recyclerView;
    RippleBackground rippleBackground;
    RelativeLayout scanLayout;
    ScanAppAdapter cpuAdapter;
    TextView statusText;
    InterstitialServiceConnection adManager;
    /**
     * Set false only in onDestroy; isGone reads it so delayed steps posted by onCreate do nothing
     * afterwards.
     */
    private boolean alive = true;

    /*
         * elimina las aplicaciones del recycler en el escaneo
         */
    public void removeItem(int position) {
        // Removes from the shared CPUCooler.apps list, which the adapter was built over, then
        // animates the removal; with fewer than six entries the extra removals throw and are
        // swallowed, so the list simply stays empty.
        try {
            CPUCooler.apps.remove(position);
            cpuAdapter.notifyItemRemoved(position);
        } catch (Exception e) {
        }
    }

    /**
     * The body is empty, so the status strings and step numbers passed in by the timed steps
     * change nothing on screen.
     */
    public void showStatus(final String status, final int valor) {
    }

    private boolean isGone() {
        // isDestroyed exists only from API 17, so the version check guards the call; on older
        // devices only isFinishing and the alive flag count.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) || !alive;
    }

    /*finaliza la actividad despues de mostrar un anuncio a pantalla completa*/
    @Override
    public void onResult(AdShowResult result) {
        // Runs for any AdShowResult, since the result is never read; the 500 ms delay on the main
        // looper lets the screen settle before leaving.
        rippleBackground.stopRippleAnimation();
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context , MainActivity.class);
                intent.putExtra("ShowActionsDialog", 0);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, removing
                // activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

            }
        }, 500);
    }

    /**
     * Back is ignored, so the only way off this screen is the route through showAd and onResult.
     */
    @Override
    public void onBackPressed() {
    }

    /*animacion de escaneo de dispositivo*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpu_scanner);
        scanImage = findViewById(R.id.scann);
        cpuImage = findViewById(R.id.cpu);
        statusText = findViewById(R.id.cpucooler);
        heartImage = findViewById(R.id.heart);
        scanLayout = findViewById(R.id.rel);
        rippleBackground = findViewById(R.id.content);
        ArrayList<String> appsToStop = new ArrayList<>();
        // The callback gets null when no banner loads; otherwise the banner goes in at index 0 so
        // it sits above the layout's other children.
        new BannerAd(this , "OptimizerAds-CPU", getResources().getColor(R.color.colorPrimary), AdSize.SMART_BANNER, "cooldown", "HomeIcon", "Cooldown", (AdView adView) -> {
            if (adView==null) {
                return;
            }
            LinearLayout rootView = findViewById(R.id.cpu_scan_root);
            rootView.addView(adView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setVisibility(View.VISIBLE);
        });
        // Released in onDestroy through unbind; its showAd result arrives in onResult.
        adManager = new InterstitialServiceConnection(this, true);
        EventTracker.trackScreen(this, "Cooldown");

        RotateAnimation r = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(1500);
        // A repeat count of 3 means four turns of 1500 ms, 6000 ms in all, so the icon is still
        // spinning when the last step swaps its image at 5500 ms.
        r.setRepeatCount(3);
        r.setInterpolator(new LinearInterpolator());
        scanImage.startAnimation(r);
        TranslateAnimation t = new TranslateAnimation(0, 1000, 0, 0);
        t.setDuration(5000);
        t.setRepeatCount(0);
        t.setInterpolator(new LinearInterpolator());
        // Slides 1000 px to the right over 5000 ms; fillAfter keeps the icon at the end position
        // until the listener clears it.
        t.setFillAfter(true);
        heartImage.startAnimation(t);
        t.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heartImage.setImageResource(0);
                heartImage.setBackgroundResource(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.ItemAnimator itemAnimator = new SlideInLeftAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        cpuAdapter = new ScanAppAdapter(CPUCooler.apps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Set after SlideInLeftAnimator, so this overshoot slide-up animator is the one that
        // animates the removals.
        recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(new OvershootInterpolator(1f)));
        recyclerView.computeHorizontalScrollExtent();
        recyclerView.setAdapter(cpuAdapter);
        cpuAdapter.notifyDataSetChanged();

        try {
            // The no-argument Handler uses the thread running onCreate, the main thread; the try
            // only covers posting, not the steps run later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Only this step skips the isGone check; it runs almost at once.
                    showStatus(getString(R.string.cpu_scanner1), 0);
                }
            }, 0);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isGone()) return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner2), 1);
                }
            }, 900);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isGone()) return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner3), 2);
                }
            }, 1800);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isGone()) return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner4), 3);
                }
            }, 2700);
            // Steps four to six reuse the cpu_scanner4 string and change only the step number.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isGone()) return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner4), 4);
                }
            }, 3700);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isGone()) return;
                    removeItem(0);
                    showStatus(getString(R.string.cpu_scanner4), 5);
                }
            }, 4400);
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isGone()) return;
                    showStatus(getString(R.string.cpu_scanner4), 6);
                    removeItem( 0 );
                    ImageView centerImage = findViewById(R.id.centerImage);
                    rippleBackground.startRippleAnimation();
                    heartImage.setImageResource( 0 );
                    heartImage.setBackgroundResource( 0 );
                    cpuImage.setImageResource( R.drawable.green_circle );
                    scanImage.setImageResource( R.drawable.task_complete );
                    // The cast needs the flipping resource to hold a single objectAnimator; the
                    // 3000 ms duration replaces whatever the resource sets.
                    ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator( getApplicationContext(), R.animator.flipping );
                    objectAnimator.setTarget( scanImage );
                    objectAnimator.setDuration( 3000 );
                    objectAnimator.start();
                    scanLayout.setVisibility( View.GONE );
                    statusText.setText( getString(R.string.cooled_CPU_to));
                            objectAnimator.addListener( new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Fires when the flip finishes; once the ad is done, onResult
                                    // takes the user back to MainActivity.
                                    adManager.showAd("cooldown", "HomeIcon", "Cooldown");
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    heartImage.setImageResource( 0 );
                                    heartImage.setBackgroundResource( 0 );
                                }
                            } );
                }
            }, 5500);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag before unbinding makes any step still queued on the Handler return at
        // its isGone check.
        alive = false;
        adManager.unbind();
    }
}
