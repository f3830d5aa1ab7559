/*
 * Bundles the display lists of categories, locations and units and makes them Parcelable, so the
 * three lists can cross Android components together. writeToParcel writes them with
 * writeTypedList, and the Parcel constructor reads them back with readTypedList. Each element is
 * rebuilt through its own type's CREATOR, so each element type's own write and read order applies
 * inside every list.
 */
package com.lantevio.bestbefore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ObjUtilList implements Parcelable {

    private List<CategoryList> category;
    private List<LocationList> location;
    private List<UnitList> unit;

    public ObjUtilList(Parcel source) {
        // Each list is created fresh before reading, because readTypedList fills an existing list.
        // The three reads run in the same order as the writes in writeToParcel: category,
        // location, unit.
        source.readTypedList(category = new ArrayList<>(), CategoryList.CREATOR);
        source.readTypedList(location = new ArrayList<>(), LocationList.CREATOR);
        source.readTypedList(unit = new ArrayList<>(), UnitList.CREATOR);
    }

    public List<CategoryList> getCategory() {
        return category;
    }

    public List<LocationList> getLocation() {
        return location;
    }

    public List<UnitList> getUnit() {
        return unit;
    }

    public void setCategory(List<CategoryList> category) {
        this.category = category;
    }

    public void setLocation(List<LocationList> location) {
        this.location = location;
    }

    public void setUnit(List<UnitList> unit) {
        this.unit = unit;
    }

    public static final Parcelable.Creator<ObjUtilList> CREATOR = new Parcelable.Creator<ObjUtilList>() {

        @Override
        public ObjUtilList createFromParcel(Parcel source) {
            return new ObjUtilList(source);
        }

        @Override
        public ObjUtilList[] newArray(int size) {
            return new ObjUtilList[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty constructor; the three lists stay null until their setters run.
     */
    public ObjUtilList() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(category);
        dest.writeTypedList(location);
        dest.writeTypedList(unit);
    }
}
