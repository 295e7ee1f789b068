/*
 * Collects ad SDK settings through a chained Builder and fixes them in the final fields of
 * SFMaxAdSettings when build() is called. Unset flags stay false, except the fail-display flag,
 * which starts true, and unset collections and config stay null. The list, map and config
 * references pass from Builder to settings without copying, so both share them. SFSegment pairs an
 * integer key with a list of integer values.
 */
package com.sf.sdk.data;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes the values taken from the Builder through getters only, so changing a setting means
 * building a new instance.
 */
public final class SFMaxAdSettings {
    private final boolean muted;
    private final boolean verboseLoggingEnabled;
    private final boolean mediationDebuggerEnabled;
    private final boolean creativeDebuggerEnabled;
    private final boolean exceptionHandlerEnabled;
    private final boolean shouldFailAdDisplayIfDontKeepActivitiesIsEnabled;
    /**
     * Null when addSegment was never called, otherwise the segments in call order.
     */
    private final List<SFSegment> segments;
    /**
     * Null unless setInitializationAdUnitIds was called, and then the caller's own list instance.
     */
    private final List<String> initializationAdUnitIds;
    /**
     * Null when setExtraParameter was never called; keys keep the order in which they were first
     * inserted.
     */
    private final Map<String, String> extraParameters;
    private final SFAdUnitsConfig adUnitsConfig;

    /**
     * Takes references, not copies, so segments or extra parameters added to the same Builder
     * after build() also appear in this object.
     */
    private SFMaxAdSettings(Builder builder) {
        this.muted = builder.muted;
        this.verboseLoggingEnabled = builder.verboseLoggingEnabled;
        this.mediationDebuggerEnabled = builder.mediationDebuggerEnabled;
        this.creativeDebuggerEnabled = builder.creativeDebuggerEnabled;
        this.exceptionHandlerEnabled = builder.exceptionHandlerEnabled;
        this.shouldFailAdDisplayIfDontKeepActivitiesIsEnabled = builder.shouldFailAdDisplayIfDontKeepActivitiesIsEnabled;
        this.segments = builder.segments;
        this.initializationAdUnitIds = builder.initializationAdUnitIds;
        this.extraParameters = builder.extraParameters;
        this.adUnitsConfig = builder.adUnitsConfig;
    }

    public SFAdUnitsConfig getAdUnitsConfig() {
        return adUnitsConfig;
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public List<String> getInitializationAdUnitIds() {
        return initializationAdUnitIds;
    }

    public List<SFSegment> getSegments() {
        return segments;
    }

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public boolean isExceptionHandlerEnabled() {
        return exceptionHandlerEnabled;
    }

    public boolean isMediationDebuggerEnabled() {
        return mediationDebuggerEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLoggingEnabled;
    }

    public boolean shouldFailAdDisplayIfDontKeepActivitiesIsEnabled() {
        return shouldFailAdDisplayIfDontKeepActivitiesIsEnabled;
    }

    public static final class Builder {
        private boolean muted;
        private boolean verboseLoggingEnabled;
        private boolean mediationDebuggerEnabled;
        private boolean creativeDebuggerEnabled;
        private boolean exceptionHandlerEnabled;
        /**
         * The only flag that defaults to true; the other booleans start false.
         */
        private boolean shouldFailAdDisplayIfDontKeepActivitiesIsEnabled = true;
        private List<SFSegment> segments;
        private List<String> initializationAdUnitIds;
        private Map<String, String> extraParameters;
        private SFAdUnitsConfig adUnitsConfig;

        /**
         * Creates the segment list on first use and appends to it; a repeated key is not merged,
         * so addSegment(1, [2, 3]) then addSegment(1, [4]) yields two segments with key 1, in that
         * order.
         */
        public Builder addSegment(int key, List<Integer> values) {
            if (segments == null) {
                segments = new ArrayList<>();
            }
            segments.add(new SFSegment(key, values));
            return this;
        }

        /**
         * May be called more than once, and every result shares the Builder's current list and
         * map.
         */
        public SFMaxAdSettings build() {
            return new SFMaxAdSettings(this);
        }

        public Builder setAdUnitsConfig(SFAdUnitsConfig adUnitsConfig) {
            this.adUnitsConfig = adUnitsConfig;
            return this;
        }

        public Builder setCreativeDebuggerEnabled(boolean creativeDebuggerEnabled) {
            this.creativeDebuggerEnabled = creativeDebuggerEnabled;
            return this;
        }

        public Builder setExceptionHandlerEnabled(boolean exceptionHandlerEnabled) {
            this.exceptionHandlerEnabled = exceptionHandlerEnabled;
            return this;
        }

        /**
         * The map is made on first use; putting an existing key replaces its value but keeps its
         * position, so a=1, b=2, a=3 gives {a=3, b=2}, and a null value is stored as an entry.
         */
        public Builder setExtraParameter(String key, @Nullable String value) {
            if (extraParameters == null) {
                extraParameters = new LinkedHashMap<>();
            }
            extraParameters.put(key, value);

            return this;
        }

        /**
         * Replaces any earlier list rather than appending to it, and passing null returns it to
         * unset.
         */
        public Builder setInitializationAdUnitIds(List<String> initializationAdUnitIds) {
            this.initializationAdUnitIds = initializationAdUnitIds;
            return this;
        }

        public Builder setMediationDebuggerEnabled(boolean mediationDebuggerEnabled) {
            this.mediationDebuggerEnabled = mediationDebuggerEnabled;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(boolean enabled) {
            this.shouldFailAdDisplayIfDontKeepActivitiesIsEnabled = enabled;
            return this;
        }

        public Builder setVerboseLoggingEnabled(boolean verboseLoggingEnabled) {
            this.verboseLoggingEnabled = verboseLoggingEnabled;
            return this;
        }
    }

    /**
     * Holds one key with its values; the values list is kept as passed.
     */
    public static final class SFSegment {
        private final int key;
        private final List<Integer> values;

        public SFSegment(int key, List<Integer> values) {
            this.key = key;
            this.values = values;
        }

        public int getKey() {
            return key;
        }

        public List<Integer> getValues() {
            return values;
        }
    }
}
