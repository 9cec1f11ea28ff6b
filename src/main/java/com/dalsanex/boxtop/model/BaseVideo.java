/*
 * Holds one video's title, artist, id, page and icon URLs, duration, view count, favorite flag and
 * database row id as plain strings and primitives, so it can move between Android components as a
 * Parcel or be written through Java serialization. CREATOR rebuilds an instance through the Parcel
 * constructor, which must read the fields in the same order writeToParcel writes them. The
 * seven-argument constructor leaves the favorite flag false and the row id 0. CursorHelper fills
 * the row id from the station table's _ID column.
 */
package com.dalsanex.boxtop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * presenta el objeto basico que va a representar el video.
 * Presenta todos los datos comunes que todos los provedores de video deben devolver
 */
public class BaseVideo implements Parcelable, Serializable{
    /**
     * Parcelable requires this. Android looks up this static field by name to unparcel BaseVideo
     * instances, so it must stay public and be named CREATOR.
     */
    public static final Creator<BaseVideo> CREATOR = new Creator<BaseVideo>()
    {
        @Override
        public BaseVideo createFromParcel(Parcel source)
        {
            return new BaseVideo(source);
        }

        @Override
        public BaseVideo[] newArray(int size)
        {
            return new BaseVideo[size];
        }
    };

    private String mTitle;
    private String mVideID;
    private String mUrl;
    private String mIconUrl;
    /**
     * Duration and view count are kept as text, and nothing in this class parses them as numbers.
     */
    private String mDuration;
    private String mViewCounter;
    private String mArtist;
    private boolean mFavorite;
    /**
     * Primary key of the matching station row, 0 until it is set. CursorHelper sends it as
     * station_id when it links a video to a playlist or unlinks it.
     */
    private int rowId;

    public BaseVideo(){

    }

    public BaseVideo(String title, String artist, String mVideID, String mUrl, String mIconUrl, String mDuration, String mViewCounter) {
        this.mTitle = title;
        this.mArtist = artist;
        this.mVideID = mVideID;
        this.mUrl = mUrl;
        this.mIconUrl = mIconUrl;
        this.mDuration = mDuration;
        this.mViewCounter = mViewCounter;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getVideoId() {
        return mVideID;
    }

    public void setVideoId(String videoId) {
        this.mVideID = videoId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public String getViewCounter() {
        return mViewCounter;
    }

    public void setViewCounter(String viewCounter) {
        this.mViewCounter = viewCounter;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.mFavorite = favorite;
    }

    /**
     * Reads seven strings, the favorite byte and the row id in exactly the order writeToParcel writes
     * them. Reordering either side shifts every later field.
     */
    protected BaseVideo(Parcel in) {
        mTitle = in.readString();
        mVideID = in.readString();
        mUrl = in.readString();
        mIconUrl = in.readString();
        mDuration = in.readString();
        mViewCounter = in.readString();
        mArtist = in.readString();
        // The flag travels as the single byte written by writeToParcel, and any nonzero byte reads
        // back as true.
        mFavorite = in.readByte() != 0;
        rowId = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors, since every field here is a string, a
        // byte or an int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mVideID);
        dest.writeString(mUrl);
        dest.writeString(mIconUrl);
        dest.writeString(mDuration);
        dest.writeString(mViewCounter);
        dest.writeString(mArtist);
        dest.writeByte((byte) (mFavorite ? 1 : 0));
        dest.writeInt(rowId);
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
