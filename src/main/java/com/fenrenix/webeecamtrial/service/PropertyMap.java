/*
 * Parcelable wrapper for a map of String keys to CameraControl values, sent to clients by
 * onCameraControlsLoaded and onAutoControlsLoaded.
 */
package com.fenrenix.webeecamtrial.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvorio.WebeecamSDK.CameraControl;

import java.util.HashMap;

public class PropertyMap implements Parcelable {
    private HashMap<String, CameraControl> properties;
    /** Parcelable.Creator<PropertyMap> */
    public static final Creator<PropertyMap> CREATOR = new PropertyMapCreator();

    /**
     * Reads the map with CameraControl's class loader so its values can be rebuilt; the layout
     * expected is the one writeMap produces in writeToParcel.
     */
    protected PropertyMap(Parcel source) {
        this.properties = source.readHashMap(CameraControl.class.getClassLoader());
    }

    public PropertyMap(HashMap<String, CameraControl> properties) {
        this.properties = properties;
    }

    public HashMap<String, CameraControl> getProperties() {
        return this.properties;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.properties);
    }

}
