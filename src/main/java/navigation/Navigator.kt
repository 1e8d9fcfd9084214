/*
 * Turns a route string such as "/story/123" into a command and an argument, picks a screen for the
 * command and starts it with FLAG_ACTIVITY_NEW_TASK. Most commands build their intent right away.
 * "/story" first fetches the article and blocks the caller until the fetch finishes. "/clip" and
 * "/slideshow" hand off to AsyncTask subclasses, which fetch in the background and start their own
 * activity in onPostExecute. Any unrecognised command opens StoryActivity with the optional
 * default article id.
 */
package navigation

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.config.AppConfigManager
import app.feed.Article
import app.feed.ContentItem
import app.feed.VideoItem
import app.res.StringRes
import app.util.NetworkUtils
import app.util.UrlBuilder
import com.sydania.news.activity.ClosingActivity
import com.sydania.news.activity.FranklyVideoActivity
import com.sydania.news.activity.ImageSlideShowActivity
import com.sydania.news.activity.LinkActivity
import com.sydania.news.activity.RadarMapActivity
import com.sydania.news.activity.StoryActivity
import com.sydania.news.activity.TrafficMapActivity
import com.sydania.news.activity.WeatherActivity
import com.sydania.news.activity.WebActivity
import com.sydania.news.model.config.Section
import com.sydania.news.widget.SlideshowView
import com.sydania.news.widget.VideoWrapper
import app.fetch.FeedFetcher
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object Navigator {
    private val TAG = Navigator::class.java.simpleName

    /**
     * Navigates with no section and no default article id.
     */
    fun navigate(context: Context, route: String) {
        navigate(context, route, null)
    }

    fun navigate(context: Context, route: String, section: Section? = null) {
        navigate(context, route, section, null)
    }

    /**
     * Unknown commands open StoryActivity with defaultArticleId, which may be null. Commands that
     * need an argument do nothing when the argument is empty.
     */
    fun navigate(context: Context,
                 route: String,
                 section: Section? = null,
                 defaultArticleId: String? = null) {

        // The command is everything before the last "/", the argument everything after it
        val normalizedRoute = route.removeSuffix("/")
        // Example: "/story/123/" trims to "/story/123", and its last "/" sits at index 6. That
        // gives command "/story" and arg "123". For "/weather" the index is 0, so the whole string
        // is the command and arg is "".
        val index = normalizedRoute.lastIndexOf("/")
        val command = normalizedRoute.substring(0, if (index > 0) index else normalizedRoute.length)
        // Only the last segment becomes the argument, so "/web/internal" with no argument splits
        // into "/web" plus "internal". That pair reaches the default branch.
        val arg = if (command.length < normalizedRoute.length) normalizedRoute.substring(index + 1, normalizedRoute.length) else ""

        var intent: Intent? = null
        when (command) {
            "/story" -> if (!TextUtils.isEmpty(arg)) {
                val url = UrlBuilder.buildStoryUrl(context, arg)
                val future = FeedFetcher.submitFetchItem(context, url)
                // Spins until the future completes, holding the calling thread. If the article or
                // its link is null, intent stays null and nothing is started.
                while (!future.isDone) {}
                val article = future.get()
                intent = article?.link?.let {StoryActivity.newInstance(context, it) }
            }

            "/clip" -> if (!TextUtils.isEmpty(arg)) {
                ClipLoadTask(context, arg).execute()
            }
            "/slideshow" -> if (!TextUtils.isEmpty(arg)) {
                val url = UrlBuilder.buildSlideshowUrl(context, arg)
                SlideshowLoadTask(context, section, url).execute()
            }
            "/web/internal" ->
                intent = WebActivity.newInstance(context, section?.title ?: "", decodeUrl(arg), section?.showAds() == false)
            "/web/external" ->
                intent = LinkActivity.newInstance(context, section?.title ?: "", decodeUrl(arg))
            "/weather" -> intent = Intent(context, WeatherActivity::class.java)
            "/radar" -> intent = Intent(context, RadarMapActivity::class.java)
            "/traffic" -> intent = Intent(context, TrafficMapActivity::class.java)
            "/closings" -> if (AppConfigManager.getInstance().appConfig.closingSection != null) {
                intent = ClosingActivity.newIntent(context, null)
            }
            else -> {
                intent = StoryActivity.newInstance(context, defaultArticleId)
            }
        }
        // Only a non-null intent is launched. The new-task flag lets a non-Activity context start
        // an activity.
        intent?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    /**
     * Percent-decodes with UTF-8. URLDecoder also turns "+" into a space and throws on malformed
     * escapes.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun decodeUrl(encodedUrl: String): String {
        return URLDecoder.decode(encodedUrl, "UTF-8")
    }

    /**
     * Produces a route that navigate() maps to the "/story" branch. An id that contains "/" would
     * be split at its last slash.
     */
    fun buildStoryRoute(itemId: String): String {
        return "/story/$itemId"
    }

    fun buildClipRoute(clipId: String): String {
        return "/clip/$clipId"
    }

    /**
     * Fetches a video clip off the main thread and plays it. Any failure ends in a toast instead
     * of a screen.
     */
    private class ClipLoadTask(private val ctx: Context, private val clipId: String) : AsyncTask<Void, Void, ContentItem>() {

        override fun doInBackground(vararg params: Void): ContentItem? {
            try {
                val url = UrlBuilder.buildVideoClipUrl(ctx, clipId)
                val future = FeedFetcher.submitFetchItem(ctx, url)
                // Blocks the background thread until the fetch completes. Any exception, including
                // one from the future, yields null.
                return future.get()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get clip", e)
                return null
            }

        }

        override fun onPostExecute(item: ContentItem?) {
            // Plays only a VideoItem that has a media URL for the current connection type
            // (broadband or not). Everything else shows the clip error.
            if (item != null && item is VideoItem && item.getMediaUrl(NetworkUtils.isBroadband()) != null) {
                val intent = FranklyVideoActivity.newIntent(ctx, VideoWrapper(item), null, "category", null, false)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent)
            } else {
                showClipError()
            }
        }

        private fun showClipError() {
            Toast.makeText(ctx, StringRes.clip_load_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches a slideshow feed in the background and opens the image slideshow screen for its
     * first item.
     */
    private class SlideshowLoadTask (
            private val ctx: Context,
            private val section: Section?,
            private val slideshowUrl: String)
        : AsyncTask<Void, Void, List<ContentItem>?>() {

        override fun doInBackground(vararg params: Void?): List<ContentItem>? {
            // Falls back to section id "0" when no section was given.
            val articles = FeedFetcher.fetchFeed(section?.uuid ?: "0", slideshowUrl, 1, 0)
            // Assume that there is only a single slideshow article here.
            articles?.forEach { item -> item.setIsSlideshow(true) }
            return articles
        }

        override fun onPostExecute(items: List<ContentItem>?) {
            // A null or empty result returns silently, with no error shown.
            if (items == null || items.isEmpty()) {
                return
            }
            // Only the first item is used, and it is expected to be an Article.
            val slideshow = items[0] as Article
            val size = slideshow.wnImages.size
            val sImages = ArrayList<SlideshowView.Item>(size)
            // Copies each image's URL, title, caption and credit into a slideshow item, keeping
            // the original order.
            val images = (0..size - 1).map { slideshow.wnImages[it] }
            for (image in images) {
                sImages.add(SlideshowView.Item(
                        0,
                        image.wnUrl,
                        null,
                        image.wnTitle,
                        image.wnCaption,
                        image.wnCredit))
            }
            val intent = ImageSlideShowActivity.newIntent(ctx, "",
                    section?.title ?: "", sImages, 0, 2, "", slideshow.affiliateNumber)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
}
