/*
 * Parcelable pair of a video URL and a playback position in the video, so the pair can be passed
 * through a Parcel.
 */
package com.sydania.news.widget;

import android.os.Parcel;
import android.os.Parcelable;

/** Where the playback of a video stopped (returned by the fullscreen player). */
public class VideoTimestamp implements Parcelable
{
    public static final Creator<VideoTimestamp> CREATOR = new Creator<VideoTimestamp>()
    {
        @Override
        public VideoTimestamp createFromParcel(Parcel in)
        {
            // Reads in the order writeToParcel writes, URL then position; changing one side
            // without the other corrupts the value.
            return new VideoTimestamp(in.readString(), in.readLong());
        }

        @Override
        public VideoTimestamp[] newArray(int size)
        {
            return new VideoTimestamp[size];
        }
    };

    public String videoUrl;
    public long position;

    public VideoTimestamp(String videoUrl, long position)
    {
        this.videoUrl = videoUrl;
        this.position = position;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(videoUrl);
        dest.writeLong(position);
    }
}
