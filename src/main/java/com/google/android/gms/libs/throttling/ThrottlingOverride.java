/*
 * Pairs a ThrottlingSelector with a ThrottlingLimits value and makes the pair parcelable.
 * writeToParcel writes them as field ids 1 and 2, CREATOR reads them back, and equality and
 * hashing cover exactly those two fields. ThrottlingPolicy holds an array of these.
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

@KeepForSdk
@SafeParcelable.Class(creator = "ThrottlingOverrideCreator")
public final class ThrottlingOverride extends AbstractSafeParcelable
{
    @KeepForSdk
    public static final class Builder
    {
        public Builder() {
            new ThrottlingOverride(0);
        }
    }

    /**
     * Both fields are nullable, and the ids declared on them must stay in step with the ids passed
     * in writeToParcel.
     */
    @SafeParcelable.Field(getter = "getSelector", id = 1)
    @Nullable
    public
    ThrottlingSelector selector;

    @SafeParcelable.Field(getter = "getLimits", id = 2)
    @Nullable
    public
    ThrottlingLimits limits;

    // Not meant to be called; fails on use.
    private ThrottlingOverride() {
        throw null;
    }

    public ThrottlingOverride(int i) { }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ThrottlingOverride)) {
            return false;
        }

        ThrottlingOverride other = (ThrottlingOverride) obj;
        // Objects.equal treats two nulls as equal, so two overrides with null selectors and equal
        // limits compare equal.
        return Objects.equal(selector, other.selector) && Objects.equal(limits, other.limits);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(selector, limits);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        int pos = SafeParcelWriter.beginObjectHeader(dest);
        // Because the null flag is false, a null selector or null limits is left out of the parcel
        // rather than written as an explicit null entry.
        SafeParcelWriter.writeParcelable(dest, 1, selector, flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, limits, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, pos);
    }

    @NonNull
    public static final Parcelable.Creator<ThrottlingOverride> CREATOR = new ThrottlingOverrideCreator();
}
