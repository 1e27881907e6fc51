/*
 * Checks the profile screen through Robolectric. The screen loads the profile page in its WebView
 * and receives the rendered HTML back through a JavaScript interface named HtmlViewer. From that
 * HTML it fills the header and shows the page with the site as base address. The bridge helper
 * calls that interface by reflection, as the page's script would. The tests use it to feed pages
 * that are not profiles, unfinished ones, short ones and repeats, checking that only the first
 * finished profile is delivered and later calls change nothing. Other tests cover mode tabs, the
 * region dialog, refresh and the search panel on this screen.
 */
package com.solneren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.mobile.host.AppLauncher;
import com.solneren.mobile.network.NetworkConfig;
import com.solneren.mobile.network.PageFetcher;
import com.solneren.mobile.ui.SimplePubgMeActivity;
import com.solneren.mobile.ui.WebViewActivity;
import com.solneren.mobile.ui.profile.ProfileActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ProfileActivityTest extends AppTest {

    /**
     * Opens the screen with the profile address as the intent's extra.
     */
    private ProfileActivity open(String name) {
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(),
                NetworkConfig.siteUrl + "profile/pc/" + name + "?region=agg", ProfileActivity.class);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static ShadowWebView webOf(ProfileActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks up the object registered under that name; setAccessible lets invoke succeed even when
     * its class is not public. The clock is then moved a second ahead so main-thread work queued
     * by the call has run.
     */
    private static void bridge(ProfileActivity activity, String method, String html) throws Exception {
        Object bridge = webOf(activity).getJavascriptInterface("HtmlViewer");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, html);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheScrapedProfile() throws Exception {
        ProfileActivity activity = open("Shroud");
        // The first load is the profile page itself, in the WebView.
        assertEquals(NetworkConfig.siteUrl + "profile/pc/Shroud?region=aag", webOf(activity).getLastLoadedUrl());
        AppLauncher.render(activity.findViewById(R.id.webview));
        ImageView avatar = activity.findViewById(R.id.avatar);
        // The avatar comes through the image loader, so the test waits for a drawable before
        // advancing the clock a second.
        AppLauncher.settle(() -> avatar.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_header).getVisibility());
        assertEquals("Shroud", text(activity, R.id.name));
        // The header fields are read from the scraped page.
        assertEquals("- Steam: 76561198000000001", text(activity, R.id.steam));
        assertEquals("Region: All Regions Combined", text(activity, R.id.region));
        ShadowWebView.LoadDataWithBaseURL page = webOf(activity).getLastLoadDataWithBaseURL();
        assertEquals(NetworkConfig.siteUrl, page.baseUrl);
        assertTrue(page.data.contains("profile-info") && page.data.contains("Wins: 224"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        BitmapDrawable picture = (BitmapDrawable) avatar.getDrawable();
        // Equal sides show the avatar went through the image loader's circle crop, which returns a
        // square.
        assertEquals(picture.getBitmap().getWidth(), picture.getBitmap().getHeight());

        // Tapping the account line opens a search screen for that account number.
        activity.findViewById(R.id.steam).performClick();
        Intent steam = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplePubgMeActivity.class.getName(), steam.getComponent().getClassName());
        assertEquals(NetworkConfig.siteUrl + "steam?text=76561198000000001", steam.getStringExtra("extra_data"));

        // The same page is fetched again and its name changed, then delivered through the bridge;
        // the first delivery stays in place.
        String other = PageFetcher.fetchPage(NetworkConfig.siteUrl + "profile/pc/Shroud?region=aag");
        bridge(activity, "loadHTML", other.replace("Shroud</span>", "Someone</span>"));
        assertTrue(webOf(activity).getLastLoadDataWithBaseURL().data.contains("Shroud</span>"));
    }

    @Test
    public void modesRegionsAndRefreshLoadAgain() throws Exception {
        ProfileActivity activity = open("chocoTaco");
        AppLauncher.render(activity.findViewById(R.id.webview));
        String profile = NetworkConfig.siteUrl + "profile/pc/chocoTaco";

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 2 adds /duo and tab 3 adds /squad to the profile path, and tab 0 adds nothing; each
        // keeps the region query.
        tabs.getTabAt(2).select();
        assertEquals(profile + "/duo?region=aag", webOf(activity).getLastLoadedUrl());
        tabs.getTabAt(3).select();
        assertEquals(profile + "/squad?region=aag", webOf(activity).getLastLoadedUrl());
        tabs.getTabAt(0).select();
        assertEquals(profile + "?region=aag", webOf(activity).getLastLoadedUrl());

        activity.findViewById(R.id.region).performClick();
        ListView regions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing the third region reloads with region=eu and relabels the region line.
        regions.performItemClick(regions.getAdapter().getView(2, null, regions), 2, 2);
        assertEquals(profile + "?region=eu", webOf(activity).getLastLoadedUrl());
        assertEquals("Region: Europe", text(activity, R.id.region));

        AppLauncher.render(activity.findViewById(R.id.webview));
        // The test expects no WebView client after this render. Refresh sets a client again and
        // reloads the same address, region included.
        assertNull(webOf(activity).getWebViewClient());
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertNotNull(webOf(activity).getWebViewClient());
        assertEquals(profile + "?region=eu", webOf(activity).getLastLoadedUrl());

        // A name containing "duo" checks that switching modes replaces only the mode part: going
        // back to tab 0 from squad gives the bare profile path.
        ProfileActivity named = open("duoKing");
        tabs = named.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        tabs.getTabAt(3).select();
        assertEquals(NetworkConfig.siteUrl + "profile/pc/duoKing/squad?region=aag", webOf(named).getLastLoadedUrl());
        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select();
        assertEquals(NetworkConfig.siteUrl + "profile/pc/duoKing?region=aag", webOf(named).getLastLoadedUrl());
    }

    @Test
    public void bridgeTakesOnlyAFinishedProfileOnce() throws Exception {
        ProfileActivity activity = open("Shroud");
        // The page is fetched directly from the address the screen loaded, so it can be fed
        // through the bridge.
        String page = PageFetcher.fetchPage(webOf(activity).getLastLoadedUrl());

        // A page of non-profile text and one whose name is still an unfilled template placeholder
        // are both ignored, so nothing has been delivered yet.
        bridge(activity, "loadHTML", "<html><body>" + "Not a profile ".repeat(10) + "</body></html>");
        bridge(activity, "loadHTML", page.replace("Shroud</span>", "{{ playerData.PlayerName }}</span>"));
        assertNull(webOf(activity).getLastLoadDataWithBaseURL());

        // The finished page is delivered; the test then waits until the screen has loaded a
        // javascript: address into the WebView.
        bridge(activity, "loadHTML", page);
        // The poll thread's next read, due three seconds after the load, comes after the delivery.
        AppLauncher.settle(() -> webOf(activity).getLastLoadedUrl().startsWith("javascript:"));
        Thread.sleep(100);
        // Later calls, a different name through loadHTML and an empty page through showHTML,
        // change neither the header nor the shown page, and raise no error toast.
        bridge(activity, "loadHTML", page.replace("Shroud</span>", "Someone</span>"));
        bridge(activity, "showHTML", "<html></html>");
        assertEquals("Shroud", text(activity, R.id.name));
        assertTrue(webOf(activity).getLastLoadDataWithBaseURL().data.contains("Shroud</span>"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortPageReportsTheError() throws Exception {
        ProfileActivity activity = open("Shroud");
        // A short page through showHTML reports the error and hides the loading view. The complete
        // page that follows is not delivered.
        bridge(activity, "showHTML", "<html><body>Too short</body></html>");
        bridge(activity, "loadHTML", PageFetcher.fetchPage(webOf(activity).getLastLoadedUrl()));

        assertEquals("Oops", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertNull(webOf(activity).getLastLoadDataWithBaseURL());
    }

    @Test
    public void searchFromTheProfileScreen() throws Exception {
        ProfileActivity activity = open("Shroud");
        EditText search = activity.findViewById(R.id.search);
        // Tapping the search box here also opens the recent-search panel.
        search.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_search_holder).getVisibility());

        search.setText(" chocoTaco ");
        // The Go action submits like the search action: spaces are trimmed, the profile address is
        // started, the panel closes and the name is saved first.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkConfig.siteUrl + "profile/pc/chocoTaco?region=agg", next.getStringExtra("extra_data"));
        assertEquals(View.GONE, activity.findViewById(R.id.recent_search_holder).getVisibility());
        assertEquals("chocoTaco", savedSearches().get(0));

        // Empty text with the search icon starts nothing.
        search.setText("");
        activity.findViewById(R.id.ic_search).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Confirming the clear dialog empties the saved list.
        activity.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(savedSearches().isEmpty());

        search.performClick();
        View layout = activity.findViewById(R.id.compare_layout);
        // A Back key, down then up, dispatched to this layout before the keyboard sees it, closes
        // the panel.
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.recent_search_holder).getVisibility());
    }
}
