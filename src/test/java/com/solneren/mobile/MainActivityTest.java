/*
 * Checks the main screen through Robolectric. It covers the user agent, toolbar and recent
 * searches the screen starts with, the leaderboard block it loads from the site, failure
 * reporting, link routing, searching, the recent-search list and its clearing, Back handling, and
 * the menu. start saves the given searches before the activity is created, so the screen reads
 * them as it starts; savedSearches re-reads the store afterward to see what the screen wrote.
 * startedUrl pops the next started intent, checks its target class and returns its address extra,
 * so consecutive calls check consecutive launches.
 */
package com.solneren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solneren.mobile.host.AppLauncher;
import com.solneren.mobile.network.NetworkConfig;
import com.solneren.mobile.storage.RecentSearchStore;
import com.solneren.mobile.ui.LeaderBoardActivity;
import com.solneren.mobile.ui.LiveStreamListActivity;
import com.solneren.mobile.ui.MainActivity;
import com.solneren.mobile.ui.MatchesActivity;
import com.solneren.mobile.ui.SimplePubgMeActivity;
import com.solneren.mobile.ui.profile.ProfileActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTest {

    private MainActivity start(String... savedSearches) {
        Application app = RuntimeEnvironment.getApplication();
        // Arrays.asList is a fixed-size view; wrapping it in an ArrayList gives the store an
        // ordinary resizable list.
        RecentSearchStore.getInstance(app).saveSearches(new ArrayList<>(Arrays.asList(savedSearches)));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView webOf(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static String startedUrl(MainActivity activity, Class<?> screen) {
        // Each call removes the intent from Robolectric's queue of started activities, so the next
        // call sees the following launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_data");
    }

    private static void search(MainActivity activity, String text) {
        EditText search = activity.findViewById(R.id.search);
        search.setText(text);
        // Sends the keyboard's search action, the same path a user's search key takes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void startsWithUserAgentToolbarSearchBoxAndRecentSearches() {
        MainActivity activity = start("Shroud", "chocoTaco");

        // The stored user agent must match the one a fresh WebView reports, and it must not be
        // empty.
        assertEquals(new WebView(activity).getSettings().getUserAgentString(), NetworkConfig.userAgent);
        assertTrue(NetworkConfig.userAgent.length() > 0);
        assertEquals("Player Stats", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.search).isShown());
        RecyclerView recent = activity.findViewById(R.id.recent_search);
        assertEquals(2, recent.getAdapter().getItemCount());
    }

    @Test
    public void homePageShowsTheLeaderboardBlockFromTheSite() throws Exception {
        MainActivity activity = start();
        // The home content arrives asynchronously. The test waits until the WebView has received
        // data with a base address, then advances the clock a second so the loading view has
        // finished hiding.
        AppLauncher.settle(() -> webOf(activity).getLastLoadDataWithBaseURL() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ShadowWebView.LoadDataWithBaseURL page = webOf(activity).getLastLoadDataWithBaseURL();
        assertEquals(NetworkConfig.siteUrl, page.baseUrl);
        // The loaded data is the site's leaderboard block rewritten for the app. The expected
        // classes and the centred style must be present, and each name in the list below must be
        // gone.
        assertTrue(page.data.contains("Shroud") && page.data.contains("All leaderboards"));
        assertTrue(page.data.contains("class=\"card material-card\"") && page.data.contains("class=\"table material-card\""));
        assertTrue(page.data.contains("style=\"text-align: center;\""));
        for (String gone : new String[]{"box_1", "pagination", "pull-right", "btn-primary", "clearfix"}) {
            assertFalse(gone, page.data.contains(gone));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        WebView webView = activity.findViewById(R.id.webview);
        // Calling the client's page start and finish by hand must not bring the loading view back.
        webOf(activity).getWebViewClient().onPageStarted(webView, NetworkConfig.siteUrl, null);
        webOf(activity).getWebViewClient().onPageFinished(webView, NetworkConfig.siteUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void failedFetchAndVerificationPageReportTheError() throws Exception {
        // siteUrl is static; appending a path sends the home fetch to an address the site does not
        // serve.
        NetworkConfig.siteUrl += "missing/";
        MainActivity failed = start();
        // An alpha below 1 shows the loading view's fade has begun; a further second lets it reach
        // GONE.
        AppLauncher.settle(() -> failed.findViewById(R.id.loading).getAlpha() < 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
        assertNull(webOf(failed).getLastLoadDataWithBaseURL());
        assertEquals("Oops", ShadowToast.getTextOfLatestToast());

        // Swapping the path sends the second start to another page the screen rejects. The WebView
        // stays invisible, nothing is loaded, and a second toast is shown, making two in all.
        NetworkConfig.siteUrl = NetworkConfig.siteUrl.replace("missing/", "challenge/");
        MainActivity checked = start();
        AppLauncher.settle(() -> checked.findViewById(R.id.loading).getAlpha() < 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(webOf(checked).getLastLoadDataWithBaseURL());
        assertEquals(View.INVISIBLE, checked.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, checked.findViewById(R.id.loading).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void linksOpenLeaderboardsOrProfile() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        String board = NetworkConfig.siteUrl + "leaderboards";
        String profile = NetworkConfig.siteUrl + "profile/pc/Shroud";

        // The screen handles a leaderboards address itself, returning true and starting the
        // leaderboard screen with that address unchanged. A profile address opens the profile
        // screen the same way.
        assertTrue(webOf(activity).getWebViewClient().shouldOverrideUrlLoading(webView, board));
        assertEquals(board, startedUrl(activity, LeaderBoardActivity.class));
        webOf(activity).getWebViewClient().shouldOverrideUrlLoading(webView, profile);
        assertEquals(profile, startedUrl(activity, ProfileActivity.class));
    }

    @Test
    public void searchOpensProfileAndPutsTheNameFirst() throws Exception {
        MainActivity activity = start("chocoTaco", "Shroud");
        // Tapping the search box opens the recent-search panel.
        activity.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_search_holder).getVisibility());

        // Surrounding spaces are trimmed and the name is put into the profile address with a
        // region query. The saved list began with this name second; after the search it is first
        // and not duplicated. The search also closes the panel.
        search(activity, "  Shroud ");
        assertEquals(NetworkConfig.siteUrl + "profile/pc/Shroud?region=agg", startedUrl(activity, ProfileActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.recent_search_holder).getVisibility());
        assertEquals(Arrays.asList("Shroud", "chocoTaco"), savedSearches());

        ((EditText) activity.findViewById(R.id.search)).setText("WackyJacky");
        // The search icon submits the box's text just like the keyboard action.
        activity.findViewById(R.id.ic_search).performClick();
        assertEquals(NetworkConfig.siteUrl + "profile/pc/WackyJacky?region=agg", startedUrl(activity, ProfileActivity.class));

        // Text of only spaces starts nothing.
        search(activity, "   ");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchKeepsAtMostNineteen() throws Exception {
        // Nineteen saved names plus one new would make twenty. The store keeps nineteen, newest
        // first, so the oldest, which is the last of the saved names, is dropped.
        String[] names = new String[19];
        for (int i = 0; i < names.length; i++) {
            names[i] = "player" + i;
        }
        MainActivity activity = start(names);
        search(activity, "newcomer");

        List<String> kept = savedSearches();
        assertEquals(19, kept.size());
        assertEquals("newcomer", kept.get(0));
        assertFalse(kept.contains("player18"));
    }

    @Test
    public void recentSearchBadgesAndTap() {
        // The test expects these badges: the first letter of each capitalised part for the first
        // two names, and the first two characters for the rest, including the space in the
        // double-spaced name. Each badge also gets a background.
        MainActivity activity = start("John Smith", "WackyJacky", "ab", "shroud", "a  b");
        activity.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recent = activity.findViewById(R.id.recent_search);
        // Measuring and laying out the list attaches its rows, so getChildAt returns them.
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 200);

        String[] badges = {"JS", "WJ", "ab", "sh", "a "};
        for (int i = 0; i < badges.length; i++) {
            TextView badge = recent.getChildAt(i).findViewById(R.id.short_name);
            assertEquals(badges[i], badge.getText().toString());
            assertTrue(badge.getBackground() != null);
        }
        // Tapping a row searches its name and opens that profile.
        recent.getChildAt(1).performClick();
        assertEquals(NetworkConfig.siteUrl + "profile/pc/WackyJacky?region=agg", startedUrl(activity, ProfileActivity.class));
    }

    @Test
    public void clearAsksFirst() throws Exception {
        MainActivity activity = start("Shroud");
        // Clearing opens a confirmation dialog. The negative button leaves the saved list as it
        // was; the positive one empties both the shown list and the store.
        activity.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the dialog's click queued on the main looper before the store is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shroud"), savedSearches());

        activity.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recent_search)).getAdapter().getItemCount());
        assertTrue(savedSearches().isEmpty());
    }

    @Test
    public void backClosesTheOpenPanelFirst() {
        MainActivity activity = start();
        // The search box is given focus as a tap would give it, and the tap then opens the panel.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.search));
        activity.findViewById(R.id.search).performClick();

        // The first Back only closes the panel and leaves the screen running; the second finishes
        // it.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.recent_search_holder).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensStreamsMatchesAndPubgMe() {
        MainActivity activity = start();
        // Only the target class is checked for the streams launch; the other two launches also
        // check the address passed.
        shadowOf(activity).clickMenuItem(R.id.menu_live_streams);
        startedUrl(activity, LiveStreamListActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_matches);
        assertEquals(NetworkConfig.siteUrl + "matches", startedUrl(activity, MatchesActivity.class));
        shadowOf(activity).clickMenuItem(R.id.menu_pubg_me);
        assertEquals("https://pubg.me/", startedUrl(activity, SimplePubgMeActivity.class));
    }
}
