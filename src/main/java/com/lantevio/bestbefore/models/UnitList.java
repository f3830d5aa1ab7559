/*
 * Holds an idUnit, a name and an isDefault flag, and implements Parcelable so it can be written to
 * an Android Parcel and rebuilt from one. writeToParcel writes a long, a String and an int, and
 * the Parcel constructor reads them back in that same order. CREATOR calls that constructor.
 * toString returns the name.
 */
package com.lantevio.bestbefore.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("SpellCheckingInspection")
public class UnitList implements Parcelable {
    public static final Parcelable.Creator<UnitList> CREATOR = new Parcelable.Creator<UnitList>() {
        @Override
        public UnitList createFromParcel(Parcel parcel) {
            return new UnitList(parcel);
        }

        @Override
        public UnitList[] newArray(int size) {
            return new UnitList[size];
        }
    };
    private long idUnit;
    private String name;
    private int isDefault;

    public UnitList() {
    }

    /**
     * Reads must follow the order in writeToParcel exactly. A new field has to be added at the
     * same position in both methods, or later values are read from the wrong bytes.
     */
    public UnitList(Parcel in) {
        idUnit = in.readLong();
        name = in.readString();
        isDefault = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getIdUnit() {
        return idUnit;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public void setIdUnit(long idUnit) {
        this.idUnit = idUnit;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(idUnit);
        out.writeString(name);
        out.writeInt(isDefault);
    }
}
