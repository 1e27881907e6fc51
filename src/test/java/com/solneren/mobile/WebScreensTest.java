/*
 * Drives the three web screens through Robolectric, each opened with an intent from
 * WebViewActivity.createIntent that carries its page URL. The tests check that the URL reaches the
 * WebView, that refresh reloads and up closes, that an empty URL closes with a toast, and when
 * interstitials appear, read back from the "Ads" log tag.
 */
package com.solneren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.solneren.mobile.ui.LeaderBoardActivity;
import com.solneren.mobile.ui.MatchesActivity;
import com.solneren.mobile.ui.SimplePubgMeActivity;
import com.solneren.mobile.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WebScreensTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so the WebView has already been
     * asked to load by the time this returns.
     */
    private static <T extends Activity> T open(Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, screen))
                .setup().get();
    }

    @Test
    public void eachScreenLoadsItsUrlAndRefreshReloadsIt() {
        for (Class<? extends AppCompatActivity> screen : List.of(LeaderBoardActivity.class, MatchesActivity.class, SimplePubgMeActivity.class)) {
            String url = "https://example.test/" + screen.getSimpleName();
            AppCompatActivity activity = open(screen, url);
            WebView webView = activity.findViewById(R.id.webview);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());

            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
            // Exactly 1, because each pass builds a fresh activity and WebView.
            assertEquals(1, shadowOf(webView).getReloadInvocations());
        }
    }

    @Test
    public void emptyUrlShowsTheErrorAndCloses() {
        Activity activity = open(MatchesActivity.class, "");
        assertTrue(activity.isFinishing());
        assertEquals("Oops", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upClosesTheScreen() {
        LeaderBoardActivity activity = open(LeaderBoardActivity.class, "https://example.test/leaderboards");
        int options = activity.getSupportActionBar().getDisplayOptions();
        // Masking keeps only the up flag, so other display options don't affect the check.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, options & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyFourthScreenShowsAnInterstitial() {
        List<Integer> requested = new ArrayList<>();
        for (int opened = 1; opened <= 8; opened++) {
            int before = ShadowLog.getLogsForTag("Ads").size();
            open(SimplePubgMeActivity.class, "https://pubg.me/");
            // Runs the onAdLoaded callback that the ad stub posts to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogsForTag("Ads").size() > before) {
                requested.add(opened);
                // The entry at index before is the request; the one after it must be the show.
                assertTrue(ShadowLog.getLogsForTag("Ads").get(before + 1).msg.startsWith("interstitial shown"));
            }
        }
        // Only opens 4 and 8 log, so the count of openings must carry over between activity
        // instances.
        assertEquals(List.of(4, 8), requested);
    }
}
