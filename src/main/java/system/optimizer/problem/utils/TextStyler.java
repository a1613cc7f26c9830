/*
 * Each call creates a sans-serif-light Typeface in normal style and sets it on the view, leaving
 * size and color as they were.
 */
package system.optimizer.problem.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives the app's texts their light sans-serif face.
 */
public class TextStyler {

    public static void applyStyle(Context context, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
