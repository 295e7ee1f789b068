/*
 * Holds an enabled flag, optional default limits and an array of ThrottlingOverride entries, and
 * carries them across processes as a SafeParcelable. The @Constructor-annotated constructor maps
 * to field ids 1 to 3, which writeToParcel writes in that order. The other two constructors leave
 * enabled false and both references null. Equality and hashing compare the array by content, so
 * separately built policies with equal overrides match.
 */
package com.google.android.gms.libs.throttling;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

@KeepForSdk
@SafeParcelable.Class(creator = "ThrottlingPolicyCreator")
public final class ThrottlingPolicy extends AbstractSafeParcelable
{
    @KeepForSdk
    public static final class Builder
    {
        public Builder() {
            new ThrottlingPolicy(0);
        }
    }

    /**
     * If field 1 is missing from a parcel, the declared default is false, which matches what the
     * other two constructors set.
     */
    @Field(defaultValue = "false", getter = "getEnabled", id = 1)
    public final boolean enabled;

    @Field(getter = "getDefaultLimits", id = 2)
    @Nullable
    public
    ThrottlingLimits defaultLimits;

    @Field(getter = "getOverrides", id = 3)
    public
    ThrottlingOverride[] overrides;

    private ThrottlingPolicy() {
        enabled = false;
    }

    public ThrottlingPolicy(int i) {
        enabled = false;
    }

    @Constructor
    public ThrottlingPolicy(
            @Param(id = 1) boolean enabled,
            @Param(id = 2) @Nullable ThrottlingLimits defaultLimits,
            @Param(id = 3) ThrottlingOverride[] overrides) {
        this.enabled = enabled;
        this.defaultLimits = defaultLimits;
        this.overrides = overrides;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ThrottlingPolicy)) {
            return false;
        }

        ThrottlingPolicy other = (ThrottlingPolicy) obj;
        // Arrays.equals compares the overrides element by element using ThrottlingOverride.equals.
        // It treats two null arrays as equal, but a null array and an empty array as different.
        return Objects.equal(enabled, other.enabled) &&
                Objects.equal(defaultLimits, other.defaultLimits) &&
                Arrays.equals(overrides, other.overrides);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode is needed here because hashing the array object itself would use its
        // identity, giving different hash codes for two arrays that equals considers the same.
        return Objects.hashCode(enabled, defaultLimits, Arrays.hashCode(overrides));
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, enabled);
        SafeParcelWriter.writeParcelable(dest, 2, defaultLimits, flags, false);
        // The false flag leaves a null overrides array out of the parcel entirely.
        SafeParcelWriter.writeTypedArray(dest, 3, overrides, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    @NonNull
    public static final Parcelable.Creator<ThrottlingPolicy> CREATOR = new ThrottlingPolicyCreator();
}
