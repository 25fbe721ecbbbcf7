// Stand-in for Slidr 2.0.x (com.r0adkll.slidr.model.SlidrConfig), written from the app's callers.
package com.r0adkll.slidr.model;

import android.graphics.Color;

/** Settings of a slide-to-close screen; built with {@link Builder}. */
public class SlidrConfig {
    private int primaryColor = -1;
    private int secondaryColor = -1;
    private SlidrPosition position = SlidrPosition.LEFT;
    private float sensitivity = 1f;
    private int scrimColor = Color.BLACK;
    private float scrimStartAlpha = 0.8f;
    private float scrimEndAlpha = 0f;
    private float velocityThreshold = 5f;
    private float distanceThreshold = 0.25f;
    private boolean edge = false;
    private float edgeSize = 0.18f;
    private SlidrListener listener;

    private SlidrConfig() {
    }

    /**
     * The primary and secondary colours are stored but nothing in this stub reads them, whereas
     * Slidr blends the status bar colour between them while the screen slides.
     */
    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public SlidrPosition getPosition() {
        return position;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public int getScrimColor() {
        return scrimColor;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    /** Pixels per second along x that close the screen on release. */
    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    /** Fraction of the width a drag must pass to close the screen on release. */
    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    /** Whether a slide must start near the edge. */
    public boolean isEdgeOnly() {
        return edge;
    }

    /** Fraction of the width that counts as the edge. */
    public float getEdgeSize() {
        return edgeSize;
    }

    public SlidrListener getListener() {
        return listener;
    }

    public static class Builder {
        private final SlidrConfig config = new SlidrConfig();

        public Builder primaryColor(int color) {
            config.primaryColor = color;
            return this;
        }

        public Builder secondaryColor(int color) {
            config.secondaryColor = color;
            return this;
        }

        public Builder position(SlidrPosition position) {
            config.position = position;
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            config.sensitivity = sensitivity;
            return this;
        }

        public Builder scrimColor(int color) {
            config.scrimColor = color;
            return this;
        }

        public Builder scrimStartAlpha(float alpha) {
            config.scrimStartAlpha = alpha;
            return this;
        }

        public Builder scrimEndAlpha(float alpha) {
            config.scrimEndAlpha = alpha;
            return this;
        }

        public Builder velocityThreshold(float threshold) {
            config.velocityThreshold = threshold;
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = threshold;
            return this;
        }

        public Builder edge(boolean edgeOnly) {
            config.edge = edgeOnly;
            return this;
        }

        public Builder edgeSize(float size) {
            config.edgeSize = size;
            return this;
        }

        public Builder listener(SlidrListener listener) {
            config.listener = listener;
            return this;
        }

        public SlidrConfig build() {
            return config;
        }
    }
}
