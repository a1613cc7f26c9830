/*
 * Shows a junk cleaner page with one total and four category sizes: cache, temp, residue and
 * system. onCreateView reads a junk flag from AppSettings. When the flag is set, it shows the
 * error styling and random sizes; otherwise it shows the cleaned styling with 0 MB everywhere.
 * Pressing the main button calls startCleaning. When the flag is set, that opens Sacnning_Junk
 * with the total, switches the page to the cleaned state two seconds later, clears the flag, and
 * sets a one-shot alarm for the Alaram_Junk receiver ten minutes ahead.
 */
package system.optimizer.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import system.optimizer.R;
import system.optimizer.activities.Sacnning_Junk;
import system.optimizer.helpers.AppSettings;
import system.optimizer.helpers.ToastHelper;
import system.optimizer.receivers.Alaram_Junk;

/**
 * Junk cleaner page. The "clean" state appears when junkStore.isJunkOn() is true. Otherwise the
 * page shows the cleaned state.
 */
public class JunkCleaner extends BaseCleanerFragment {

    View rootView;
    View broomBg;
    public Button mainButton;
    Button cacheButton;
    Button tempButton;
    Button residueButton;
    Button systemButton;
    TextView mainText;
    TextView cacheText;
    TextView tempText;
    TextView residueText;
    TextView systemText;
    /**
     * Sum of the four random sizes. It stays 0 unless onCreateView took the junk branch.
     */
    int mainNumber;
    /**
     * Created in onCreateView, which startCleaning relies on, since the button listener is
     * attached only there.
     */
    AppSettings junkStore;

    @Override
    protected String getTitle() {
        return getString(R.string.junk_cleaner);
    }

    public void startCleaning() {

        // The toast appears when the junk flag is off. If it is set, the flow continues.
        if (!junkStore.isJunkOn()) {
            ToastHelper.showToastResource(getActivity(), R.string.no_junk_files_already_cleaned,
                    Toast.LENGTH_LONG);
            return;
        }

        Intent scan = new Intent(getActivity(), Sacnning_Junk.class);
        // Passed as a String extra under "junk", for example 72 becomes "72".
        scan.putExtra("junk", mainNumber + "");
        startActivity(scan);

        // Posted to the main looper so the view changes run on the UI thread. The run exits when
        // getActivity() returns null, because every later step uses it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getActivity() == null) {
                    return;
                }

                // These steps mirror the cleaned branch in onCreateView, so the two must be kept
                // in step for the page to look the same after a rebuild.
                broomBg.setBackgroundResource(R.drawable.fragment_image_bg_ok);
                mainButton.setBackgroundResource(R.drawable.button_round_inactive);
                mainButton.setTextColor(getResources().getColor(R.color.textOK));
                mainButton.setText(R.string.cleaned);
                cacheButton.setBackgroundResource(R.drawable.circle_normal);
                tempButton.setBackgroundResource(R.drawable.circle_normal);
                residueButton.setBackgroundResource(R.drawable.circle_normal);
                systemButton.setBackgroundResource(R.drawable.circle_normal);
                mainText.setText(getString(R.string.crystal_clear));
                mainText.setTextColor(getResources().getColor(R.color.textOK));
                cacheText.setText("0 MB");
                cacheText.setTextColor(getResources().getColor(R.color.textOK));
                tempText.setText("0 MB");
                tempText.setTextColor(getResources().getColor(R.color.textOK));
                residueText.setText("0 MB");
                residueText.setTextColor(getResources().getColor(R.color.textOK));
                systemText.setText("0 MB");
                systemText.setTextColor(getResources().getColor(R.color.textOK));
                // Clearing the flag makes the next onCreateView show the cleaned state.
                junkStore.setJunk(false);

                Intent alarm = new Intent(getActivity(), Alaram_Junk.class);
                PendingIntent pendingAlarm = PendingIntent.getBroadcast(getActivity(),
                        0, alarm, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarms = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                // 600000 ms is 10 minutes from now. RTC_WAKEUP uses wall-clock time and wakes the
                // device to deliver it.
                alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000,
                        pendingAlarm);
            }
        }, 2*1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_junk_cleaner, container, false);

        broomBg = rootView.findViewById(R.id.broom_bg);
        mainButton = rootView.findViewById(R.id.mainbutton);
        cacheButton = rootView.findViewById(R.id.cache);
        tempButton = rootView.findViewById(R.id.temp);
        residueButton = rootView.findViewById(R.id.residue);
        systemButton = rootView.findViewById(R.id.system);
        mainText = rootView.findViewById(R.id.maintext);
        cacheText = rootView.findViewById(R.id.cachetext);
        tempText = rootView.findViewById(R.id.temptext);
        residueText = rootView.findViewById(R.id.residuetext);
        systemText = rootView.findViewById(R.id.systemtext);

        // If anything in this block throws, the rest is skipped silently, including the click
        // listener, and the view is still returned.
        try {
        junkStore = new AppSettings(getActivity());
        if (junkStore.isJunkOn()) {
            broomBg.setBackgroundResource(R.drawable.fragment_image_bg_error);
            mainButton.setBackgroundResource(R.drawable.button_round);
            mainButton.setTextColor(getResources().getColor(R.color.textButton));
            mainButton.setText(R.string.clean);
            cacheButton.setBackgroundResource(R.drawable.circle_error);
            tempButton.setBackgroundResource(R.drawable.circle_error);
            residueButton.setBackgroundResource(R.drawable.circle_error);
            systemButton.setBackgroundResource(R.drawable.circle_error);
            // The shown junk sizes are random values
            int cache = new Random().nextInt(20) + 5;
            int temp = new Random().nextInt(15) + 10;
            int residue = new Random().nextInt(30) + 15;
            int system = new Random().nextInt(25) + 10;
            mainNumber = cache + temp + residue + system;
            int textColor = getResources().getColor(R.color.textError);
            mainText.setText(mainNumber + " MB");
            mainText.setTextColor(textColor);
            cacheText.setText(cache + " MB");
            cacheText.setTextColor(textColor);
            tempText.setText(temp + " MB");
            tempText.setTextColor(textColor);
            residueText.setText(residue + " MB");
            residueText.setTextColor(textColor);
            systemText.setText(system + " MB");
            systemText.setTextColor(textColor);
        } else {
            broomBg.setBackgroundResource(R.drawable.fragment_image_bg_ok);
            mainButton.setBackgroundResource(R.drawable.button_round_inactive);
            mainButton.setTextColor(getResources().getColor(R.color.textOK));
            mainButton.setText(R.string.cleaned);
            cacheButton.setBackgroundResource(R.drawable.circle_normal);
            tempButton.setBackgroundResource(R.drawable.circle_normal);
            residueButton.setBackgroundResource(R.drawable.circle_normal);
            systemButton.setBackgroundResource(R.drawable.circle_normal);
            mainText.setText(getString(R.string.crystal_clear));
            mainText.setTextColor(getResources().getColor(R.color.textOK));
            cacheText.setText("0 MB");
            cacheText.setTextColor(getResources().getColor(R.color.textOK));
            tempText.setText("0 MB");
            tempText.setTextColor(getResources().getColor(R.color.textOK));
            residueText.setText("0 MB");
            residueText.setTextColor(getResources().getColor(R.color.textOK));
            systemText.setText("0 MB");
            systemText.setTextColor(getResources().getColor(R.color.textOK));
        }

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCleaning();
            }
        });

        } catch (Exception ignored) { }

        return rootView;
    }

    @Override
    protected String getLogTag() {
        return "Optimizer-Junk";
    }
}
