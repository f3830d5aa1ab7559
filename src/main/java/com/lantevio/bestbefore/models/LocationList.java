/*
 * Carries a location row for display, with its product count, and is Parcelable so Android can
 * pass it between components. writeToParcel writes idLocation, name, color, textColor, hide and
 * countProduct, and the Parcel constructor reads those six back in the same order. CREATOR is the
 * hook the framework calls to rebuild single objects and arrays.
 */
package com.lantevio.bestbefore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationList implements Parcelable {
    private String name, color, textColor;
    private long idLocation;
    private int countProduct, hide;

    /**
     * Order and types must mirror writeToParcel exactly: a long, three strings, then two ints.
     * Reading an int where a string was written would shift every later field.
     */
    public LocationList(Parcel source) {
        idLocation = source.readLong();
        name = source.readString();
        color = source.readString();
        textColor = source.readString();
        hide = source.readInt();
        countProduct = source.readInt();
    }

    public String getColor() {
        return color;
    }

    public int getCountProduct() {
        return countProduct;
    }

    public int getHide() {
        return hide;
    }

    public long getIdLocation() {
        return idLocation;
    }

    public String getName() {
        return name;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCountProduct(int countProduct) {
        this.countProduct = countProduct;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setIdLocation(long idLocation) {
        this.idLocation = idLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this field by name, so it must stay public, static, final and called
     * CREATOR.
     */
    public static final Creator<LocationList> CREATOR = new Creator<LocationList>() {
        @Override
        public LocationList createFromParcel(Parcel source) {
            return new LocationList(source);
        }

        @Override
        public LocationList[] newArray(int size) {
            return new LocationList[size];
        }
    };

    /**
     * Empty constructor for building a row with the setters; strings start null and the counts
     * start at 0.
     */
    public LocationList(){

    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idLocation);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(textColor);
        dest.writeInt(hide);
        dest.writeInt(countProduct);
    }
}
