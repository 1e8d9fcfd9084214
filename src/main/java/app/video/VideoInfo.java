package app.video;

import com.google.gson.annotations.SerializedName;

/** A live-stream service response (FranklyApiInterface.getLiveStream). */
public class VideoInfo {
    @SerializedName("streamUrl") public String streamUrl;
}
