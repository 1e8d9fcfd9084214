package app.util;

import android.util.Log;

import com.sydania.news.network.endpoint.FranklyApiInterface;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.endpoint.EndpointConfig;
import app.network.ApiClient;
import app.video.VideoInfo;

/**
 * The utils class for the live stream data.
 */
public final class LiveStreamUtils {
    /**
     * Acquire a live stream metadata for the live stream id
     * @param liveStreamId id of the live stream
     * @return the live stream metadata if its stream url is active, otherwise null
     */
    public static VideoInfo getLiveStream(String liveStreamId) {
        final Retrofit retrofit = ApiClient.getClient("dynamic");
        final FranklyApiInterface service = retrofit.create(FranklyApiInterface.class);
        // execute() below blocks the calling thread, so this method must run off the main thread.
        final Call<VideoInfo> liveStreamCall = service.getLiveStream(EndpointConfig.getAffiliateHost(), "application/json", liveStreamId);
        VideoInfo videoInfo = null;
        try {
            final Response<VideoInfo> response = liveStreamCall.execute();
            // Non-2xx responses have a null body and fall through to null.
            if (response != null && response.body() != null) {
                videoInfo = response.body();
            }
        } catch (IOException e) {
            Log.e("LiveStreamUtils", "Error requesting live stream", e);
            return null;
        }
        // A second blocking request checks the stream URL, so a call may take two round trips.
        if (videoInfo != null && isVideoStreamUrlActive(videoInfo.streamUrl)) {
            return videoInfo;
        }
        return null;
    }

    /**
     * Acquire a video url's validity. Return true if the video url is active, return false otherwise.
     * @param url video stream url to check
     * @return whether the request for the url was successful
     */
    public static Boolean isVideoStreamUrlActive(String url) {
        try {
            final Retrofit retrofit = ApiClient.getClient("dynamic");
            final FranklyApiInterface service = retrofit.create(FranklyApiInterface.class);
            return service.getVideoStreamUrlState(url).execute().isSuccessful();
        } catch (Exception e) {
            Log.e("LiveStreamUtils", "Error requesting live stream", e);
            return false;
        }
    }
}
