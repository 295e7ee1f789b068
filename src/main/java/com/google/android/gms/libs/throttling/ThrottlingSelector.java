/*
 * Groups a nullable calling package name with a method key and a service id, and makes that triple
 * parcelable under field ids 1 to 3. The @Constructor-annotated constructor receives the three
 * values by those ids. The other constructors set both integers to -1 and leave the name null.
 * equals and hashCode use all three fields, so they stay consistent with each other.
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
@SafeParcelable.Class(creator = "ThrottlingSelectorCreator")
public final class ThrottlingSelector extends AbstractSafeParcelable
{
    @KeepForSdk
    public static final class Builder
    {
        public Builder() {
            new ThrottlingSelector(0);
        }
    }

    @Nullable
    @SafeParcelable.Field(getter = "getCallingPackageName", id = 1)
    public String callingPackageName;

    /**
     * Both integer fields default to -1, in the annotation value used when a field is missing from
     * the parcel and in the two constructors without parameters ids.
     */
    @Field(defaultValue = "-1", getter = "getMethodKey", id = 2)
    public final int methodKey;

    @Field(defaultValue = "-1", getter = "getServiceId", id = 3)
    public final int serviceId;

    private ThrottlingSelector() {
        methodKey = -1;
        serviceId = -1;
    }

    public ThrottlingSelector(int i) {
        methodKey = -1;
        serviceId = -1;
    }

    @Constructor
    public ThrottlingSelector(
            @Nullable @Param(id = 1) String callingPackageName,
            @Param(id = 2) int methodKey,
            @Param(id = 3) int serviceId) {
        this.callingPackageName = callingPackageName;
        this.methodKey = methodKey;
        this.serviceId = serviceId;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ThrottlingSelector)) {
            return false;
        }

        ThrottlingSelector other = (ThrottlingSelector) obj;
        // Objects.equal boxes the int fields and compares their values. So selectors ("a", 5, 7)
        // and ("a", 5, 7) are equal, while ("a", 5, 8) is not.
        return Objects.equal(callingPackageName, other.callingPackageName) &&
                Objects.equal(methodKey, other.methodKey) &&
                Objects.equal(serviceId, other.serviceId);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(callingPackageName, methodKey, serviceId);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        int position = SafeParcelWriter.beginObjectHeader(dest);
        // The false flag skips a null package name entirely. The two ints that follow are always
        // written, since primitives cannot be null.
        SafeParcelWriter.writeString(dest, 1, callingPackageName, false);
        SafeParcelWriter.writeInt(dest, 2, methodKey);
        SafeParcelWriter.writeInt(dest, 3, serviceId);
        SafeParcelWriter.finishObjectHeader(dest, position);
    }

    @NonNull
    public static final Parcelable.Creator<ThrottlingSelector> CREATOR = new ThrottlingSelectorCreator();
}
