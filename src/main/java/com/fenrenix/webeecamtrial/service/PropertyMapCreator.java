/*
 * Rebuilds PropertyMap objects for PropertyMap.CREATOR through the protected parcel constructor,
 * and allocates typed arrays of them.
 */
package com.fenrenix.webeecamtrial.service;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable.Creator<PropertyMap>
final class PropertyMapCreator implements Parcelable.Creator<PropertyMap> {
    @Override public PropertyMap createFromParcel(Parcel source) {
        return new PropertyMap(source);
    }

    @Override public PropertyMap[] newArray(int size) {
        return new PropertyMap[size];
    }
}
