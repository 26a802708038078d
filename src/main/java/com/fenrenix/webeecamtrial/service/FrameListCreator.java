/*
 * Rebuilds FrameList objects for FrameList.CREATOR through the protected parcel constructor, and
 * allocates typed arrays of them.
 */
package com.fenrenix.webeecamtrial.service;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable.Creator<FrameList>
final class FrameListCreator implements Parcelable.Creator<FrameList> {
    @Override public FrameList createFromParcel(Parcel source) {
        return new FrameList(source);
    }

    @Override public FrameList[] newArray(int size) {
        return new FrameList[size];
    }
}
