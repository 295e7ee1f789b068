/*
 * Wraps one optional ThrottlingPolicy so it can be passed across processes as a SafeParcelable.
 * writeToParcel writes the policy under field id 1 and CREATOR rebuilds the object from a parcel.
 * equals and hashCode depend only on that policy.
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
@SafeParcelable.Class(creator = "GmsThrottlingConfigCreator")
public final class GmsThrottlingConfig extends AbstractSafeParcelable
{
    @KeepForSdk
    public static final class Builder
    {
        public Builder() {
            new GmsThrottlingConfig(0);
        }
    }

    /**
     * Id 1 must match the id written in writeToParcel; the field may be null, in which case
     * nothing is written for it.
     */
    @SafeParcelable.Field(getter = "getClientConfig", id = 1)
    @Nullable
    public
    ThrottlingPolicy clientConfig;

    // Not meant to be called; fails on use.
    private GmsThrottlingConfig() {
        throw null;
    }

    public GmsThrottlingConfig(int i) { }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GmsThrottlingConfig)) {
            return false;
        }

        GmsThrottlingConfig other = (GmsThrottlingConfig) obj;
        return Objects.equal(clientConfig, other.clientConfig);
    }

    @Override
    public final int hashCode() {
        // Hashes the same single field that equals compares, so two configs with equal policies,
        // or both null, share a hash code.
        return Objects.hashCode(clientConfig);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // beginObjectHeader returns the position that finishObjectHeader needs to fill in the
        // total length, so every field write has to sit between the two calls.
        int position = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, clientConfig, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    @NonNull
    public static final Parcelable.Creator<GmsThrottlingConfig> CREATOR = new GmsThrottlingConfigCreator();
}
