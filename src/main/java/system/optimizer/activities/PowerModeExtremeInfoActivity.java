/*
 * Shows the battery time the extreme mode adds, taken as the difference between two durations in
 * the launching intent's extras, then reveals six scan rows one per second. onCreate parses the
 * four extras, normalizes the difference to hours and minutes and writes it into two text views.
 * The list starts empty. Delayed main-thread callbacks feed it through addScanItem, which appends
 * to the same list the adapter was built on. The apply button opens the apply screen and closes
 * this one.
 */
package system.optimizer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import system.optimizer.R;
import system.optimizer.adapters.PowerItemAdapter;
import system.optimizer.model.TextValue;

public class PowerModeExtremeInfoActivity extends Activity {
    Button applyButton;
    RecyclerView recyclerView;
    TextView addedtime, addedtimedetail;
	int hournumber, minutesnumbers;
    /**
     * Backing list shared with mAdapter. It is created in onCreate before the adapter, and only
     * addScanItem appends to it.
     */
    List<TextValue> scanItems;
    PowerItemAdapter mAdapter;

    /**
     * Appends a row and tells the adapter where it went. Because add always puts the item at the
     * end, position must equal the list size before the add, or the adapter would animate the
     * wrong row. The callbacks below pass 0 to 5 in the order they fire, which keeps this true. It
     * must not run before onCreate has set scanItems and mAdapter.
     */
    public void addScanItem(String text, int position) {
        TextValue scanItem = new TextValue();
        scanItem.setText(text);
        this.scanItems.add(scanItem);
        this.mAdapter.notifyItemInserted(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.power_mode_extreme_info);
        this.applyButton = findViewById(R.id.applied);
        this.addedtime = findViewById(R.id.addedtime);
        this.addedtimedetail = findViewById(R.id.addedtimedetail);
        try {
			// Every non-digit is stripped before parsing, so "5 h" reads as 5, but minus signs and
			// decimal points are dropped too: "2.5" becomes 25. Any of these sends the values to
			// the catch: a null bundle, a missing key, a string with no digits, or digits too long
			// for an int.
			this.hournumber = Integer.parseInt(bundle.getString("hour").replaceAll("[^0-9]", ""))
					- Integer.parseInt(bundle.getString("hournormal").replaceAll("[^0-9]", ""));
			this.minutesnumbers = Integer.parseInt(bundle.getString("minutes").replaceAll("[^0-9]", ""))
					- Integer.parseInt(bundle.getString("minutesnormal").replaceAll("[^0-9]", ""));
			// Minutes borrow from hours, so 2 h and -25 m give 1 h 35 m.
			this.minutesnumbers += this.hournumber * 60;
			// Java division and remainder truncate toward zero, so a mixed result ends with one
			// sign on both parts. For example, hours 1 − 3 = −2 and minutes 50 − 10 = 40 give −80
			// total minutes, then −1 h and −20 m.
			this.hournumber = this.minutesnumbers / 60;
			this.minutesnumbers %= 60;
		} catch (Exception e) {
			// Fixed fallback of 4 h 7 m when the extras cannot be read or parsed.
			this.hournumber = 4;
			this.minutesnumbers = 7;
		}
        // A net difference of exactly zero gets the same fallback, so the text never reads 0 h 0
        // m.
        if (this.hournumber == 0 && this.minutesnumbers == 0) {
			this.hournumber = 4;
			this.minutesnumbers = 7;
		}
        // After the borrow both parts carry the gain's sign, so a loss reads "(-2 h 25 m)"; the
        // detail line shows absolute values.
        this.addedtime.setText("(" + (this.hournumber < 0 || this.minutesnumbers < 0 ? "-" : "+") + Math.abs(this.hournumber) + " h " + Math.abs(this.minutesnumbers) + " m)");
        this.addedtimedetail.setText(getString(R.string.extended_battery_up_to) + " " + Math.abs(this.hournumber) + "h " + Math.abs(this.minutesnumbers) + "m");
        // Starting the apply screen and then finishing this one takes it off the back stack, so
        // pressing back there does not return here.
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PowerModeExtremeInfoActivity.this.startActivity(new Intent(PowerModeExtremeInfoActivity.this, PowerModeExtremeApplyActivity.class));
                PowerModeExtremeInfoActivity.this.finish();
            }
        });  
        
        this.scanItems = new ArrayList<TextValue>();
        this.recyclerView = findViewById(R.id.recycler_view);
        this.recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInLeftAnimator());
        this.recyclerView.getItemAnimator().setAddDuration(200);
        this.mAdapter = new PowerItemAdapter(this.scanItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(new OvershootInterpolator(1f)));
        this.recyclerView.computeHorizontalScrollExtent();
        // The adapter is attached while the list is still empty; rows only arrive later through
        // addScanItem.
        this.recyclerView.setAdapter(this.mAdapter);
        this.mAdapter.notifyDataSetChanged();

        // Reveal one scan item per second
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PowerModeExtremeInfoActivity.this.addScanItem(PowerModeExtremeInfoActivity.this.getString(R.string.cpu_scanner1u), 0);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PowerModeExtremeInfoActivity.this.addScanItem(PowerModeExtremeInfoActivity.this.getString(R.string.cpu_scanner2), 1);
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PowerModeExtremeInfoActivity.this.addScanItem(PowerModeExtremeInfoActivity.this.getString(R.string.cpu_scanner3), 2);
            }
        }, 3000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Rows appear in posting order, not in resource-name order: cpu_scanner5 and
                // cpu_scanner6 are shown before cpu_scanner4.
                PowerModeExtremeInfoActivity.this.addScanItem(PowerModeExtremeInfoActivity.this.getString(R.string.cpu_scanner5), 3);
            }
        }, 4000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PowerModeExtremeInfoActivity.this.addScanItem(PowerModeExtremeInfoActivity.this.getString(R.string.cpu_scanner6), 4);
            }
        }, 5000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PowerModeExtremeInfoActivity.this.addScanItem(PowerModeExtremeInfoActivity.this.getString(R.string.cpu_scanner4), 5);
            }
        }, 6000);
    }
}
