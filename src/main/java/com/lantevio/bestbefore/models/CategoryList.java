/*
 * Carries a category row for display, together with a product count, and lets Android pass it
 * between components as a Parcelable. writeToParcel and the Parcel constructor are a matched pair:
 * one writes idCategory, name, color, textColor, hide and countProduct, and the other reads them
 * back in that same order. CREATOR is what the framework calls to rebuild single instances and
 * arrays. isNotFood is not part of that pair, so a copy rebuilt from a parcel holds 0 there.
 */
package com.lantevio.bestbefore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryList implements Parcelable {
    private String name, color, textColor;
    private long idCategory;
    private int isNotFood, countProduct, hide;

    /**
     * Empty constructor for building an instance field by field with the setters; strings start
     * null and numbers start at 0.
     */
    public CategoryList() {

    }

    /**
     * Reads must follow the exact types and order of writeToParcel: a long, three strings, then
     * two ints. Swapping two readString calls would silently swap name and color, and a type
     * mismatch shifts every later value.
     */
    public CategoryList(Parcel source) {
        idCategory = source.readLong();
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

    public long getIdCategory() {
        return idCategory;
    }

    public int getIsNotFood() {
        return isNotFood;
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

    public void setIdCategory(long idCategory) {
        this.idCategory = idCategory;
    }

    public void setIsNotFood(int isNotFood) {
        this.isNotFood = isNotFood;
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
     * Android looks this up by the name CREATOR on the class, so it must stay public, static and
     * final.
     */
    public static final Creator<CategoryList> CREATOR = new Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel source) {
            return new CategoryList(source);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(idCategory);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(textColor);
        dest.writeInt(hide);
        dest.writeInt(countProduct);
    }
}
