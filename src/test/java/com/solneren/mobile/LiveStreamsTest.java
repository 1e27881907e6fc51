/*
 * Drives the live-stream list and player screens through Robolectric against the site AppTest
 * starts, and checks the image loader's cancel. The list test reads row text and the scaled
 * thumbnail, then taps a row and inspects the started intent. The failure test points the streams
 * address at a missing path, checks the empty view and toast, then restores the address and taps
 * the empty view to retry. The player test calls the WebView client by hand and advances the main
 * looper's clock.
 */
package com.solneren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneren.mobile.host.AppLauncher;
import com.solneren.mobile.image.ImageLoader;
import com.solneren.mobile.network.NetworkConfig;
import com.solneren.mobile.ui.LiveStreamActivity;
import com.solneren.mobile.ui.LiveStreamListActivity;
import com.solneren.mobile.ui.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LiveStreamsTest extends AppTest {

    /**
     * Hands AppLauncher.settle the condition that two rows are attached, so callers index rows 0
     * and 1 only after the adapter has filled.
     */
    private static RecyclerView listOf(LiveStreamListActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.live_stream_list);
        AppLauncher.settle(() -> list.getChildCount() == 2);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStreamsAndOpensOne() throws Exception {
        LiveStreamListActivity activity = Robolectric.buildActivity(LiveStreamListActivity.class).setup().get();
        RecyclerView list = listOf(activity);

        View row = list.getChildAt(0);
        assertEquals("Chicken dinners all night", text(row, R.id.title));
        assertEquals("5120 viewers on riverside", text(row, R.id.description));
        ImageView image = row.findViewById(R.id.image);
        // Converts 180 dp to pixels, truncated; at density 1.5 this is 270. The thumbnail arrives
        // from the image loader's pool, so the check waits for a bitmap of that width before
        // asserting it.
        int width = (int) (180 * activity.getResources().getDisplayMetrics().density);
        AppLauncher.settle(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
        assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Tapping the second row starts the player screen. getNextStartedActivity returns that
        // intent, whose "extra_data" carries the row's player address.
        list.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://player.twitch.tv/?channel=hilltop&amp;autoplay=true", player.getStringExtra("extra_data"));
    }

    @Test
    public void failedFetchShowsTheEmptyViewWhoseTapLoadsAgain() throws Exception {
        String streams = NetworkConfig.streamsUrl;
        // The streams address is a static field, so it is saved first and put back before the
        // retry.
        NetworkConfig.streamsUrl = NetworkConfig.siteUrl + "gone";
        LiveStreamListActivity activity = Robolectric.buildActivity(LiveStreamListActivity.class).setup().get();
        // The content holds the list, then the empty view, then the loading view.
        View empty = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        AppLauncher.settle(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The failure is also reported as a toast with this text.
        assertEquals("Oops", ShadowToast.getTextOfLatestToast());

        NetworkConfig.streamsUrl = streams;
        empty.performClick();
        // The empty view hides as soon as it is tapped, before the new fetch fills the list.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, listOf(activity).getChildCount());
    }

    @Test
    public void playerLoadsTheStreamFullScreen() {
        String url = "https://player.twitch.tv/?channel=hilltop&amp;autoplay=true";
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, LiveStreamActivity.class);
        LiveStreamActivity activity = Robolectric.buildActivity(LiveStreamActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);

        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The player screen sets the full-screen system UI flag on the decor view.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // The page-finished callback is called directly. The main looper's clock is then moved a
        // second ahead, so work queued within that second has run before the loading view is
        // checked.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void cancelledImageNeverReachesItsView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions();
        options.url = NetworkConfig.siteUrl + "img/riverside.png";
        ImageLoader.getInstance().load(view, options);
        // Cancelling right after load removes the view's entry while the download is still
        // running.
        ImageLoader.getInstance().cancel(view);
        // The pause gives the pool thread time to download and post. Idling then runs the posted
        // delivery, which finds no entry for the view and leaves it without a drawable.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }
}
