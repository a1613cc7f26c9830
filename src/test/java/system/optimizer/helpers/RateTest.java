/*
 * Tests AppRateHelper's rating prompt. maybeShowRate counts calls and shows the dialog on every
 * third one; "later" keeps the prompt coming and "no" stops it for good. rate() opens the dialog
 * directly, sets the stars, presses the positive button and returns the activity intent that
 * started.
 */
package system.optimizer.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static system.optimizer.Fixtures.idle;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.yandex.metrica.YandexMetrica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import system.optimizer.R;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * A field initializer, so each test method gets its own fresh activity.
     */
    final AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private Intent rate(int stars) {
        AppRateHelper.showRateDialog(screen, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // the dialog hands clicks on through the main looper
        // Returns null if the rating started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rateIsOfferedOnEveryThirdCallUntilDisabled() {
        // The first two calls show nothing; only the third shows the dialog.
        AppRateHelper.maybeShowRate(screen);
        AppRateHelper.maybeShowRate(screen);
        assertNull(ShadowDialog.getLatestDialog());
        AppRateHelper.maybeShowRate(screen);
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // later: asked again
        idle();
        for (int i = 0; i < 3; i++)
            AppRateHelper.maybeShowRate(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(later, dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no: never again
        idle();
        for (int i = 0; i < 3; i++)
            AppRateHelper.maybeShowRate(screen);
        // After "no", three more calls show nothing new: the latest dialog is still the dismissed
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void minimumStarsGoToTheStoreFewerToAnEmail() {
        YandexMetrica.events.clear();
        // Four stars opens the store details page for the app's package.
        assertEquals("market://details?id=system.optimizer", rate(4).getDataString());
        // Three stars starts a wrapping intent whose EXTRA_INTENT is an ACTION_SEND mail to the
        // support address.
        Intent mail = rate(3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {screen.getString(R.string.rate_support_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Each rating logs one event, in the order the ratings were given.
        assertEquals("rated_ok", YandexMetrica.events.get(0).getKey());
        assertEquals("rated_bad", YandexMetrica.events.get(1).getKey());
    }
}
