/*
 * Parcelable wrapper that carries a list of CameraInfo entries across binder, such as the formats
 * list in onCameraOpened.
 */
package com.fenrenix.webeecamtrial.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvorio.WebeecamSDK.CameraInfo;

import java.util.ArrayList;

public class FrameList implements Parcelable {
    private ArrayList<CameraInfo> frames;
    /** Parcelable.Creator<FrameList> */
    public static final Creator<FrameList> CREATOR = new FrameListCreator();

    /**
     * Reads the list with CameraInfo's class loader so its elements can be rebuilt in the
     * receiving process; this is the inverse of writeList in writeToParcel.
     */
    protected FrameList(Parcel source) {
        this.frames = source.readArrayList(CameraInfo.class.getClassLoader());
    }

    public FrameList(ArrayList<CameraInfo> frames) {
        this.frames = frames;
    }

    public ArrayList<CameraInfo> getFrames() {
        return this.frames;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.frames);
    }
}
