/*
 * Stand-in for the User Messaging Platform's debug settings: the geography to act as.
 */
package com.google.android.ump;

import android.content.Context;

/**
 * Keeps only the debug geography. The Builder ignores its context and takes no test device ids, so
 * the geography applies on any device.
 */
public final class ConsentDebugSettings {
    final int debugGeography;

    public @interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
        int DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3;
        int DEBUG_GEOGRAPHY_OTHER = 4;
    }

    private ConsentDebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static final class Builder {
        private int debugGeography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography);
        }
    }
}
