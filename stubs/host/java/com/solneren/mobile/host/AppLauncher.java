/*
 * The start of the app on this machine: Robolectric is the host. It starts the stand-in site, points
 * NetworkConfig at it, starts the app as Android does (the manifest's application class, then
 * MainActivity), lets the home page load and prints what the screen shows. Run it with
 * `mvn -q test -Dtest=AppLauncher`. settle() and render() serve the tests too.
 */
package com.solneren.mobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solneren.mobile.R;
import com.solneren.mobile.network.PageFetcher;
import com.solneren.mobile.ui.MainActivity;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in site at " + StandInSite.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        settle(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + toolbar.getTitle() + " ==");
        printTexts(activity.getWindow().getDecorView());
        System.out.println("-- page shown in the WebView --");
        System.out.println(Jsoup.parse(shadowOf(webView).getLastLoadDataWithBaseURL().data).text());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /**
     * Plays the renderer for the page that a WebView was last asked to load: fetches it, tells the
     * WebViewClient that it finished, and runs the bridge call of the script that the client loads.
     */
    public static void render(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        String html = PageFetcher.fetchPage(url);
        shadow.getWebViewClient().onPageFinished(webView, url);
        Matcher script = Pattern.compile("^javascript:window\\.(\\w+)\\.(\\w+)\\(").matcher(shadow.getLastLoadedUrl());
        if (script.find()) {
            Object bridge = shadow.getJavascriptInterface(script.group(1));
            Method method = bridge.getClass().getMethod(script.group(2), String.class);
            method.setAccessible(true);
            method.invoke(bridge, "<html>" + Jsoup.parse(html).getElementsByTag("html").html() + "</html>");
        }
        settle(() -> true);
    }
}
