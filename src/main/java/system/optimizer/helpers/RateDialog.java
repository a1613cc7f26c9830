package system.optimizer.helpers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import system.optimizer.R;

/**
 * Helper class to show "Rate App" dialog
 * An alertdialog with 5 stars.
 * Positive feedback - Opens the app on Google Play.
 * Negative feedback - Sends pre-prepared feedback email to the support address.
 */
public class RateDialog implements DialogInterface.OnClickListener {

	/** Shared preferences */
	private final SharedPreferences prefs;
	/** Application Context */
	private final Context context;

	/** Dialog view handle */
	private androidx.appcompat.app.AlertDialog dialog;
	/** Custom view which changes alertdialog content */
	private View contentView;
	/** Listener upon negative feedback */
	private OnFeedbackListener feedbackListener;
	/** Listener upon rating */
	private OnRatedListener ratedListener;

	/** Whether app should be opened in Google Play after positive feedback */
	private boolean directToStore = false;
	/** Default Title */
	private String title = null;
	/** Default Message */
	private String message = null;
	/** Positive text */
	private String positiveText;
	/** Neutral text */
	private String neutralText;
	/** Negative text */
	private String negativeText;
	/** Default minimum stars count before openStore is called, if directToStore is set */
	private int minStars = 4;
	private int tintColor;
	private String email;
	private RatingBar ratingBar;
	private TextView messageView;


	public RateDialog(Context context, String email) {
		this.context = context;
		this.prefs = context.getSharedPreferences("apprate", Context.MODE_PRIVATE);
		this.email = email;
	}




	/**
	 * Listener for dialog events
	 */
	public interface OnFeedbackListener {
		/**
		 * User gave negative feedback(less than minimum stars)
		 *
		 * @param rating Rating user has selected
		 */
		void onFeedback(int rating);
	}

	/**
	 * Listener for rate dialog result
	 */
	public interface OnRatedListener {
		/**
		 * When user makes positive or negative feedback
		 * @param rating selected rating
		 * @param directToStore user was directed to Google Play
		 */
		void onRated(int rating, boolean directToStore);
	}

	/**
	 * Recreates the dialog and its views on every call; the negative button is added only when
	 * useNegativeButton is set.
	 */
	private void buildDialog(boolean useNegativeButton) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.stars, null);

		String t = title;
		if (t == null) {
			// The app name is formatted into rate_title, which therefore needs a format
			// placeholder.
			t = String.format(context.getResources().getString(R.string.rate_title), context.getResources().getString(R.string.app_name));
		}

		String m = message;
		if (message == null) {
			m = context.getResources().getString(R.string.rate_message);
		}
		messageView=contentView.findViewById(R.id.text_content);
		messageView.setText(m);


		ratingBar = contentView.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				Log.d("OptimizerAppRate","Rating changed : "+rating);
				// A rating change opens the store only when directToStore is set and the rating
				// reaches minStars; otherwise the positive button handles the result.
				if (directToStore && rating >= minStars) {
					openStore();
					if (ratedListener != null) ratedListener.onRated((int)ratingBar.getRating(), true);
				}

				// Keeps the positive button enabled only while some part of a star is selected.
				dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(rating > 0);
			}
		});

		if (tintColor != -1) {
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			stars.getDrawable(1).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(2).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
		}


		builder.setTitle(t);
		builder.setView(contentView);

		String ps = positiveText;
		if (positiveText == null) ps = context.getResources().getString(R.string.rate_button);
		builder.setPositiveButton(ps, this);

		String ns = neutralText;
		if (neutralText == null) ns = context.getResources().getString(R.string.rate_later);
		builder.setNeutralButton(ns, this);

		if (useNegativeButton) {
			String nbs = negativeText;
			if (negativeText == null) nbs = context.getResources().getString(R.string.rate_no);
			builder.setNegativeButton(nbs, this);
		}

		dialog = builder.create();
		// Starts with the positive button disabled so it cannot be pressed before a rating is
		// chosen; the rating listener re-enables it.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				RateDialog.this.dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);

			}
		});
	}


	/**
	 * Disables showing the dialog ever again
	 */
	private void disableForever() {
		SharedPreferences prefs = context.getSharedPreferences("apprate", Context.MODE_PRIVATE);
		// apply writes asynchronously, but later reads of the same preferences see the value at
		// once.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("disabled", true);
		editor.apply();
	}

	/** Opens store for this app */
	private void openStore() {
		String packageName = context.getPackageName();
		try {
			// Tries the Play Store app first and falls back to the web page when no activity
			// handles market links; if the browser intent also has no handler, that exception
			// propagates.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}


	private void sendFeedbackEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/email");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		// Subject is the formatted rate_feedback_subject followed by the package name in
		// parentheses.
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getResources().getString(R.string.rate_feedback_subject), context.getResources().getString(R.string.app_name)) + " (" + context.getPackageName() + ")");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.rate_feedback)));
	}

	private void showIfNeeded(boolean allowDisable) {
		boolean disabled = prefs.getBoolean("disabled", false);
		// With allowDisable false the saved "disabled" flag is ignored and the dialog always
		// shows.
		if (!allowDisable || !disabled) {
			buildDialog(allowDisable);
			dialog.show();
		}
	}

	// ==================================================================================================================
	// PUBLIC METHODS
	// ==================================================================================================================


	/**
	 * Sets listener which gets notification on positive and on negative event(below 4 stars)
	 */
	public RateDialog setOnRatedListener(OnRatedListener listener) {
		this.ratedListener = listener;
		return this;
	}

	/**
	 * Sets minimum stars which are required before user is directed to Google Play.
	 * Default is <code>4</code>
	 */
	public RateDialog setMinStars(int minStars) {
		this.minStars = minStars;
		return this;
	}

	/**
	 * Shows dialog to user, if he didn't disabled it already, and if session count &gt;= showSessionCount
	 */
	public void showRate(boolean allowNegativeButton, int showSessionCount) {
		// Built even when the threshold is not reached; showIfNeeded builds it again before
		// showing.
		buildDialog(allowNegativeButton);

		SharedPreferences.Editor editor = prefs.edit();
		// Every call increments the access count, whether or not the dialog appears.
		int numOfAccess = prefs.getInt("numOfAccess", 0) + 1;
		editor.putInt("numOfAccess", numOfAccess);
		editor.apply();

		if (numOfAccess >= showSessionCount) {
			showIfNeeded(allowNegativeButton);
		}
	}

	@Override
	public void onClick(DialogInterface anInterface, int which) {
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:

				// Disable dialog forever
				disableForever();
				dialog.hide();
				break;

			case DialogInterface.BUTTON_NEUTRAL:

				// Do nothing, but make sure we reset the session counter on dialog dismiss
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("numOfAccess", 0);
				editor.apply();
				dialog.hide();
				break;

			case DialogInterface.BUTTON_POSITIVE:
				// The rating is truncated, so 3.5 stars counts as 3.
				int stars = (int)ratingBar.getRating();
				// Returns without hiding, so the dialog stays open until a star is chosen.
				if (stars <= 0) return;

				// Below minStars the feedback listener takes over if set, otherwise an email to
				// the support address is composed.
				if (stars < minStars) {
					if (feedbackListener == null) {
						sendFeedbackEmail();
					} else {
						feedbackListener.onFeedback(stars);
					}
				} else {
					if (!directToStore) openStore();
				}

				// Any accepted rating, good or bad, stops future prompts.
				disableForever();

				if (ratedListener != null) {
					// Reports true only when this click opened the store.
					ratedListener.onRated(stars, !directToStore && stars >= minStars);
				}

				dialog.hide();
				break;
		}
	}
}
