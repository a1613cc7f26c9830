/*
 * Animates a scan over a list of packages whose problems were found earlier. The constructor keeps
 * the app problems for lookup by package name and counts every other problem up front.
 * doInBackground walks the packages with short sleeps, adds one to the count for each package that
 * matches an app problem and publishes progress. onProgressUpdate moves the arc and the count on
 * the UI thread. A final publish in phase 2 shows either zero threats or a fly animation, and then
 * notifies the Notifier callback.
 */
package system.optimizer.problems.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import system.optimizer.R;
import system.optimizer.problem.contract.Notifier;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.contract.Problem.ProblemType;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problems.activities.ScanningActivity;
import system.optimizer.problems.animations.ArcProgress;
import system.optimizer.problems.animations.FlyToAnimation;

public class ScanTask extends AsyncTask<Void, Integer, Void> {

    private TextView progressText;
    private TextView issuesText;
    private TextView threatText;
    private TextView stepText;
    private ArcProgress progressArc;
    private ImageView threatIcon;
	private Context context;
	/**
	 * Both flags are volatile because the UI thread sets them and the background loop reads them.
	 */
	private volatile boolean paused=false;
	private volatile boolean running=true;
	/**
	 * Counts finished end steps: the zero-threat branch or a completed fly animation. The
	 * animation path notifies the callback only when this count reaches 1.
	 */
	private int doneCount;
	private int total;
	private List<PackageInfo> packages;
	private Collection<AppProblem> menaces;
	/**
	 * Starts at the number of non-app problems. For example, 2 such problems plus 3 matching
	 * packages end at 5.
	 */
	private int menaceCount;

	/**
	 * Written on the background thread and read in onProgressUpdate; it is set to 2 just before
	 * the final publish.
	 */
	private int phase = 1;
	
	Notifier callback;
	
	public ScanTask(final ScanningActivity context, List<PackageInfo> packages, Collection<Problem> problems) {
		
		this.context=context;
		this.packages=packages;
		menaceCount = 0;
		menaces = new ArrayList<>();
		for( Problem problem : problems )
			if( problem.getType() == ProblemType.AppProblem )
				menaces.add((AppProblem)problem);
			else
				menaceCount++;

        progressText = context.findViewById(R.id.tv_progress);
        issuesText = context.findViewById(R.id.bottomIssues);
		threatIcon = context.findViewById(R.id.img_threat);
		threatText = context.findViewById(R.id.tv_threat);
		stepText = context.findViewById(R.id.tv_step);
		progressArc = context.findViewById(R.id.scan_progress);
	}

	/**
	 * Posting waits until the views are laid out, so their positions on screen are valid. The path
	 * runs from the bottom centre of from to the centre of to. For example, from at x=100 with
	 * width 40 gives sx=120, and to at x=300 with width 60 gives tx=330, a shift of 210.
	 */
	private void flyTo(final View from, final View to) {
		from.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				from.getLocationOnScreen(loc);
				int sx = loc[0] + from.getWidth()/2;
				int sy = loc[1] + from.getHeight();
				to.getLocationOnScreen(loc);
				int tx = loc[0] + to.getWidth()/2;
				int ty = loc[1] + to.getHeight()/2;
				TranslateAnimation trans = new FlyToAnimation(
						0,      tx-sx,
						0,		ty-sy,
						tx-sx,  -200);
				// Keeps the view where the animation ends instead of snapping it back.
				trans.setFillAfter(true);
				trans.setDuration(800);
				trans.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						doneCount++;
						if (doneCount == 1 && callback != null) {
							callback.notifyUpdate();
						}
					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				from.startAnimation(trans);
			}
		});
	}

	@Override
	protected Void doInBackground(Void... params) {
		try 
		{
			publishProgress(0);

			int sleep;
			int k=0;
			int done=0;
			while( running && !isCancelled() && k < packages.size() )
			{
				// Math.random() is in [0,1), so the sleep is 10 to 14 ms.
				sleep = 10+(int)(Math.random()*5);
				Thread.sleep(sleep);
				// While paused the loop keeps sleeping without advancing k, until it is cancelled.
				if( paused )
					continue;
				
				String packageName = packages.get(k).packageName;
				// Linear search, so the whole scan costs packages × app problems comparisons.
				if( isMenace(packageName) )
				{
					menaceCount++;
				}

				done++;

				publishProgress(done);
				k++;
			}
			phase=2;
			// Republishes the final count with phase 2 so that onProgressUpdate runs its finishing
			// branch.
			publishProgress(done);
        }
		catch (InterruptedException e)
		{
			Log.w("APP", "Scanning task was interrupted");
		}
		
		return null;

	}

	boolean isMenace( String packageName ) {
		for( AppProblem problem : menaces )
		{
			if( problem.getPackageName().equals(packageName) )
				return true;
		}
		
		return false;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		// Integer percentage: 37 of 120 gives 30. total is set in onPreExecute, which runs before
		// doInBackground.
		int p = values[0]*100/total;
		progressText.setText("");
		progressArc.setProgress(p);

		if( phase == 1 ) {
			issuesText.setText(String.valueOf(menaceCount));
			return;
		}

		// Acts as a one-time guard: once the icon is GONE, later updates only move the arc.
		if (threatIcon.getVisibility() == View.VISIBLE) {
			issuesText.setText(String.valueOf(menaceCount));
			threatIcon.setVisibility(View.GONE);
			if( menaceCount == 0 )
			{
				issuesText.setVisibility(View.GONE);
				threatText.setText("0");
				threatText.setVisibility(View.VISIBLE);
				doneCount++;
				// The zero case notifies at once without an animation; otherwise the callback
				// fires when the fly animation ends.
				if (callback != null) {
					callback.notifyUpdate();
					return;
				}
			}
			else {
				flyTo(issuesText, threatText);
				issuesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			}
			stepText.setText(context.getResources().getString(R.string.scan_completed));
		}
	}

	public void pause()
	{
		paused=true;
	}
	public void resume()
	{
		paused=false;
	}
	
	@Override
	protected void onPostExecute(Void result) {

	}

	public void setCallback( Notifier callback )
	{
		this.callback = callback;
	}
	
	@Override
	protected void onCancelled() {
		// Runs only once doInBackground has returned; the loop stops at its next isCancelled check.
		running=false;
	}

	@Override
	protected void onPreExecute() {

		this.total = packages.size();

	}
}
