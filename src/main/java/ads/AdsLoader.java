package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sydania.news.widget.FranklyVideoView;

/**
 * Loads the preroll ad of a video (IMA) and plays it through the video view's ad player; the content starts
 * when the ad is over or there is none. The IMA SDK here is the plain stand-in in stubs/, which has no ad
 * loader: every request ends as IMA's "no ad" error does, with the content played.
 */
public class AdsLoader
{
    private final Context context;
    private final FranklyVideoView player;
    private final FrameLayout adContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean aborted;

    public AdsLoader(Context context, FranklyVideoView player, FrameLayout adContainer)
    {
        this.context = context;
        this.player = player;
        this.adContainer = adContainer;
    }

    public void requestAds(String adTagUrl, String contentId)
    {
        // Reset so that an abort before this request does not cancel it.
        aborted = false;
        player.initializeAds();
        player.setLoadingViewShowing(true);
        // The callback is posted to the main thread, so calling abortAdCalls before it runs keeps
        // the content from resuming.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (aborted)
                {
                    return;
                }
                // no ad for adTagUrl: go on with the content
                player.setLoadingViewShowing(false);
                player.resumeContentAfterAdPlayback();
            }
        });
    }

    public void abortAdCalls()
    {
        aborted = true;
        // Drops every pending callback of this loader's own handler.
        handler.removeCallbacksAndMessages(null);
    }
}
