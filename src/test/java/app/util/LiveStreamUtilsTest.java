package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamUtilsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void liveStreamOnlyWhenItsStreamAnswers() throws Exception {
        String stream = server.url("/live.m3u8").toString();
        String info = "{\"streamUrl\": \"" + stream + "\"}";
        server.enqueue(new MockResponse().setBody(info));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(info));
        server.enqueue(new MockResponse().setBody("#EXTM3U"));

        assertNull(LiveStreamUtils.getLiveStream(server.url("/stream/7").toString()));
        assertEquals(stream, LiveStreamUtils.getLiveStream(server.url("/stream/7").toString()).streamUrl);
        assertEquals("demo.localhost", server.takeRequest().getHeader("x-frankly-affiliate-host"));
    }
}
