/*
 * The ring is drawn in two passes from two paints that share a stroke width. A full grey circle
 * comes first, and the progress arc is drawn over it. setProgress clamps the value and
 * invalidates, and the arc is recomputed from the current size on every draw. A view that isn't
 * square gets an oval.
 */
package system.optimizer.problems.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc that grows clockwise from the top with the progress (0 to 100).
 */
public class ArcProgress extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twelve density-independent pixels turned into pixels for this screen.
        float width = 12 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{track, arc}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
        }
        track.setColor(Color.LTGRAY);
        arc.setColor(0xFF2E7D32);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0, and invalidate then
        // schedules a redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the view, since strokes are centred
        // on the path.
        float inset = track.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, track);
        // Starting at -90 degrees puts the arc's start at the top. The sweep is 360 * progress /
        // 100f, so 25 gives 90 degrees and 33 gives 118.8. The float divisor keeps the fraction.
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, arc);
    }
}
