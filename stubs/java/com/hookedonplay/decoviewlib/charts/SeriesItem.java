// Stands in for DecoView's SeriesItem (com.hookedonplay.decoviewlib.charts), a library no
// registry here serves: the settings of one arc series and the listeners told of its progress.
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;

/**
 * Unlike the library's SeriesItem, the builder in this stub sets only color, range, initial
 * visibility and line width, with no back color, inset, interpolator or spin duration.
 */
public class SeriesItem {
    private final Builder b;
    private final ArrayList<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        b = builder;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public ArrayList<SeriesItemListener> getListeners() {
        return listeners;
    }

    public int getColor() {
        return b.color;
    }

    public float getMinValue() {
        return b.min;
    }

    public float getMaxValue() {
        return b.max;
    }

    public float getInitialValue() {
        return b.initial;
    }

    public boolean getInitialVisibility() {
        return b.visible;
    }

    public float getLineWidth() {
        return b.lineWidth;
    }

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    public static class Builder {
        private final int color;
        private float min = 0f, max = 100f, initial = 0f, lineWidth = 30f;
        private boolean visible = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            min = minValue;
            max = maxValue;
            initial = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
