/*
 * Describes one picked image or video by file path and type; it can be parceled or serialized so
 * it travels inside ChallengeProposeHandler.
 */
package com.syreno.nextinit.challenges.propose.pages;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * It doesn't override equals or hashCode, so as a map key it matches only the same object.
 */
public class ImageVideoElement implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    enum Type {
        VIDEO,
        IMAGE
    }

    public String uri;
    /**
     * Set only for images; used to load the grid thumbnail.
     */
    public String thumbPath;
    public Type type;

    public static final Creator<ImageVideoElement> CREATOR = new Creator<ImageVideoElement>() {
        @Override
        public ImageVideoElement createFromParcel(Parcel in) {
            return new ImageVideoElement(in);
        }

        @Override
        public ImageVideoElement[] newArray(int size) {
            return new ImageVideoElement[size];
        }
    };

    ImageVideoElement() {
        type = Type.IMAGE;
    }

    /**
     * Reads in the same order writeToParcel writes; the enum goes through writeValue and
     * readValue.
     */
    private ImageVideoElement(Parcel in) {
        uri = in.readString();
        thumbPath = in.readString();
        type = (Type) in.readValue(Type.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(thumbPath);
        dest.writeValue(type);
    }
}
