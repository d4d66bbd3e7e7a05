/*
 * Holds one location menu entry, filled from JSON through the @SerializedName keys or built with
 * the ten-argument constructor, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same thirteen fields in the same order
 * and with the same types, because a parcel is read back by position.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventItem implements Parcelable {

    /**
     * Starts as an empty list for items made by a Java constructor. The Parcel constructor
     * replaces it with the list read back, which is null if a null list was written.
     */
    public List<SubMenu> subMenus = new ArrayList<>();

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("menu_img")
    public String menuImg;

    @SerializedName("menu_description")
    public String menuDescription;

    @SerializedName("hq_header_img")
    public String hqHeaderImg;

    public String mid;

    public int isFirstItem;

    public int sectionTitle;

    public String base64Image;

    public String series;

    @SerializedName("classification_id")
    public String classificationId;

    public String webViewUrl;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same position in both methods, or every later value is misread.
     */
    protected EventItem(Parcel in) {
        locationId = in.readString();
        locationName = in.readString();
        menuImg = in.readString();
        menuDescription = in.readString();
        hqHeaderImg = in.readString();
        mid = in.readString();
        isFirstItem = in.readInt();
        sectionTitle = in.readInt();
        base64Image = in.readString();
        series = in.readString();
        classificationId = in.readString();
        webViewUrl = in.readString();
        // createTypedArrayList rebuilds each SubMenu through its CREATOR.
        subMenus = in.createTypedArrayList(SubMenu.CREATOR);
    }

    public static final Creator<EventItem> CREATOR = new Creator<EventItem>() {
        @Override
        public EventItem createFromParcel(Parcel in) {
            return new EventItem(in);
        }

        @Override
        public EventItem[] newArray(int size) {
            return new EventItem[size];
        }
    };

    /**
     * Leaves classificationId and webViewUrl null; they must be set on the instance afterwards if
     * they are needed.
     */
    public EventItem(String locationId, String locationName, String menuImg, String menuDescription, String hqHeaderImg,
                     String mid, int isFirstItem, int sectionTitle, String base64Image, String series)    {
        this.locationId = locationId;
        this.locationName = locationName;
        this.menuImg = menuImg;
        this.menuDescription = menuDescription;
        this.hqHeaderImg = hqHeaderImg;
        this.mid = mid;
        this.isFirstItem = isFirstItem;
        this.sectionTitle = sectionTitle;
        this.base64Image = base64Image;
        this.series = series;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so the contents flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(menuImg);
        dest.writeString(menuDescription);
        dest.writeString(hqHeaderImg);
        dest.writeString(mid);
        dest.writeInt(isFirstItem);
        dest.writeInt(sectionTitle);
        dest.writeString(base64Image);
        dest.writeString(series);
        dest.writeString(classificationId);
        dest.writeString(webViewUrl);
        dest.writeTypedList(subMenus);
    }


    /**
     * Omits webViewUrl and subMenus, so these two fields never show up in logs.
     */
    @Override
    public String toString() {
        return "EventItem{" +
                "locationId='" + locationId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", menuImg='" + menuImg + '\'' +
                ", menuDescription='" + menuDescription + '\'' +
                ", hqHeaderImg='" + hqHeaderImg + '\'' +
                ", mid='" + mid + '\'' +
                ", isFirstItem=" + isFirstItem +
                ", sectionTitle=" + sectionTitle +
                ", base64Image='" + base64Image + '\'' +
                ", series='" + series + '\'' +
                ", classificationId='" + classificationId + '\'' +
                '}';
    }
}
