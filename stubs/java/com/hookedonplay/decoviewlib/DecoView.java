// Stands in for DecoView (com.hookedonplay.decoviewlib), a library no registry here serves: a View
// that draws arc series, clockwise from the top, and plays DecoEvents on the main looper.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the DecoView library, this stub reads none of its XML attributes itself and has no way to
 * configure the arc angles, so every series is drawn on one full circle starting at the top.
 */
public class DecoView extends View {
    private static final long FRAME_DELAY = 16, DEFAULT_MOVE_DURATION = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ArrayList<Arc> arcs = new ArrayList<>();

    private static class Arc {
        final SeriesItem item;
        float position;
        boolean visible;

        Arc(SeriesItem item) {
            this.item = item;
            position = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series and returns its index, which events use to name it. */
    public int addSeries(SeriesItem item) {
        arcs.add(new Arc(item));
        invalidate();
        return arcs.size() - 1;
    }

    /** Plays the event after its delay. */
    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play(event);
            }
        }, event.getDelay());
    }

    private void play(final DecoEvent event) {
        final DecoEvent.ExecuteEventListener listener = event.getListener();
        if (listener != null) listener.onEventStart(event);
        final List<Arc> targets = event.getIndex() < 0 ? new ArrayList<>(arcs) : Collections.singletonList(arcs.get(event.getIndex()));
        final boolean move = event.getEventType() == DecoEvent.EventType.EVENT_MOVE;
        final long duration = event.getDuration() >= 0 ? event.getDuration() : move ? DEFAULT_MOVE_DURATION : 0;
        final float[] from = new float[targets.size()];
        for (int i = 0; i < from.length; i++) {
            from[i] = targets.get(i).position;
            // A show or hide event switches the series' visibility at once in this stub, while the
            // library plays an animated effect for it.
            if (!move) targets.get(i).visible = event.getDisplay();
        }
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float done = duration <= 0 ? 1f : Math.min(1f, elapsed / (float) duration);
                if (move) {
                    for (int i = 0; i < from.length; i++) {
                        Arc arc = targets.get(i);
                        arc.position = from[i] + (event.getEndPosition() - from[i]) * done;
                        float shown = (arc.position - arc.item.getMinValue()) / (arc.item.getMaxValue() - arc.item.getMinValue());
                        for (SeriesItem.SeriesItemListener l : new ArrayList<>(arc.item.getListeners())) {
                            l.onSeriesItemAnimationProgress(done, arc.position);
                            l.onSeriesItemDisplayProgress(shown);
                        }
                    }
                }
                invalidate();
                if (done < 1f) {
                    handler.postDelayed(this, FRAME_DELAY);
                } else if (listener != null) {
                    listener.onEventEnd(event);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (Arc arc : arcs) inset = Math.max(inset, arc.item.getLineWidth() / 2);
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        for (Arc arc : arcs) {
            if (!arc.visible) continue;
            float range = arc.item.getMaxValue() - arc.item.getMinValue();
            paint.setColor(arc.item.getColor());
            paint.setStrokeWidth(arc.item.getLineWidth());
            canvas.drawArc(oval, -90, 360 * (arc.position - arc.item.getMinValue()) / range, false, paint);
        }
    }
}
