/*
 * Home screen that fetches the site's front page on a background runner, cuts one column out of
 * the markup, strips some elements, wraps the rest in a small styled HTML shell and shows it in a
 * WebView. Any link tapped in that WebView opens a separate activity. It also runs a search box
 * with a stored, most-recent-first history strip, and each search or history tap opens a profile
 * page. recentSearches is the list given to the adapter, so every change to it is followed by
 * notifyDataSetChanged and a save to the store. onCreate must run setupSearch and set up the
 * WebView before the first loadHomePage, because the result callback writes to webView.
 */
package com.solneren.mobile.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

import async.task.core.LoadError
import async.task.core.ResultCallback
import async.task.core.TaskRunner

import com.solneren.mobile.R
import com.solneren.mobile.activity.LoadingActivity
import com.solneren.mobile.adapter.RecentSearchAdapter
import com.solneren.mobile.network.NetworkConfig
import com.solneren.mobile.network.PageFetcher
import com.solneren.mobile.storage.RecentSearchStore
import com.solneren.mobile.ui.profile.ProfileActivity
import org.jsoup.Jsoup

class MainActivity : LoadingActivity() {
    /**
     * Registered under the name "HtmlViewer" in onCreate. WebView calls interface methods on its
     * own background thread, not the UI thread, and each call here stores the HTML and starts a
     * new home page fetch.
     */
    inner class HtmlBridge {
        @JavascriptInterface
        fun showHTML(html: String) {
            pendingHtml = html
            loadHomePage()
        }
    }

    /**
     * Blank text is ignored. "a b" is encoded as "a%20b" and builds siteUrl +
     * "profile/pc/a%20b?region=agg".
     */
    private fun openProfile(searchText: String) {
        if (!TextUtils.isEmpty(searchText)) {
            addToHistory(searchText)
            findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.GONE
            val targetUrl = String.format("%sprofile/pc/%s?region=agg", NetworkConfig.siteUrl, Uri.encode(searchText))
            startActivity(WebViewActivity.createIntent(this, targetUrl, ProfileActivity::class.java))
        }
    }

    private fun addToHistory(text: String) {
        try {
            // Removing the text first keeps each entry unique, so searching y again in [x, y]
            // gives [y, x].
            recentSearches.remove(text)
            recentSearches.add(0, text)
            // When an insert makes 20 entries, index 19 is dropped, so at most 19 are kept.
            if (recentSearches.size > 19) recentSearches.removeAt(19)
        } catch (e: Exception) {
        }
        // This runs even if the list edit threw, because that exception is swallowed above.
        searchAdapter!!.notifyDataSetChanged()
        recentSearchCache!!.saveSearches(recentSearches)
    }

    private fun setupSearch() {
        findViewById<RecyclerView>(R.id.recent_search).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recentSearchCache = RecentSearchStore.getInstance(this)
        recentSearches = recentSearchCache!!.loadSearches()
        searchAdapter = RecentSearchAdapter(recentSearches)
        findViewById<RecyclerView>(R.id.recent_search).adapter = searchAdapter
        // Each history item's view tag must hold its search string, and a tag that is not a String
        // throws here.
        searchAdapter!!.setClickListener(View.OnClickListener { view ->
            val text = view.tag as String
            openProfile(text)
        })
        findViewById<TextView>(R.id.clear).setOnClickListener { showClearHistoryDialog() }
        // Tapping the field scrolls to the top and shows the history strip, which onBackPressed
        // and openProfile hide again.
        findViewById<EditText>(R.id.search).setOnClickListener {
            findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0,0)
            findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.search).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The trim drops leading and trailing spaces and control characters.
                val searchText = findViewById<EditText>(R.id.search).text.toString().trim { it <= ' ' }
                openProfile(searchText)
                // Returning true consumes the search action, while other actions return false and
                // keep their default handling.
                return@OnEditorActionListener true
            }
            false
        })
        findViewById<View>(R.id.ic_search).setOnClickListener {
            val searchText = findViewById<EditText>(R.id.search).text.toString().trim { it <= ' ' }
            openProfile(searchText)
        }
    }

    /**
     * Every failure (an empty response, a verification page or any parse exception) is posted to
     * responseCallback as LoadError("Oops").
     */
    private fun loadHomePage() {
        val runner = TaskRunner.getInstance(this)
        runner.execute(Runnable {
            val response = PageFetcher.fetchPage(NetworkConfig.siteUrl + "?lb=1")
            if (TextUtils.isEmpty(response)) {
                runner.post(responseCallback, LoadError("Oops"))
                return@Runnable
            }
            // A browser verification page is reported as a failure
            if (response!!.contains("class=\"cf-browser-verification cf-im-under-attack\"")) {
                runner.post(responseCallback, LoadError("Oops"))
                return@Runnable
            }
            try {
                // If a marker is missing, indexOf gives -1 and substring throws, which the catch
                // below reports as an error.
                var start = response.indexOf("<head>", 0)
                var end = response.indexOf("<body>", start)
                val header = response.substring(start, end)
                start = response.indexOf("<div class=\"col-md-4\"", 0)
                end = response.indexOf("<div class=\"clearfix\"", start)
                val html = response.substring(start, end)
                val doc = Jsoup.parse(html)
                // If no col-md-4 element or no box_1 element exists, the call throws and ends in
                // the catch.
                val element = doc.getElementsByClass("col-md-4")[0]
                element.getElementById("box_1").remove()
                element.getElementsByClass("pagination").remove()
                element.getElementsByClass("pull-right").remove()
                element.getElementsByClass("btn-primary").remove()
                val htmlBuilder = StringBuilder()
                // The stylesheet hrefs are relative, so they resolve against the base URL that
                // onResult passes to loadDataWithBaseURL.
                htmlBuilder.append("<html><head><link href=\"/Content/bundled.min.css?cache=636445450336674199\" rel=\"stylesheet\"><link rel=\"stylesheet\" href=\"//code.ionicframework.com/ionicons/2.0.1/css/ionicons.min.css\"><style> body { padding-top: 0px!important; }.title {text-align: center; display:block;}.value {text-align: center; display:block; font-size:2em;}thead {background-color: transparent !important;} </style></head><body>")
                // Order matters: the first replace turns class="card-heading" into class="card
                // material-card-heading", and the third replace matches that rewritten text.
                htmlBuilder.append(element.toString().replace("class=\"card", "class=\"card material-card").replace("class=\"table table-condensed table-striped\"", "class=\"table material-card\"").replace("class=\"card material-card-heading\" style=\"background-color:#242527;text-align:center;\"", "style=\"text-align: center;\""))
                htmlBuilder.append("</body></html>")
                runner.post(responseCallback, htmlBuilder.toString())
            } catch (e: Exception) {
                Log.e("webview parse html", "" + e.message)
                runner.post(responseCallback, LoadError("Oops"))
            }
        })
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = this.currentFocus
        // If nothing has focus, currentFocus is null and the !! throws.
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    private fun showClearHistoryDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Clear search history")
                .setMessage("Are you sure want to clear all search history?")
                .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                    recentSearches.clear()
                    recentSearchCache!!.saveSearches(recentSearches)
                    searchAdapter!!.notifyDataSetChanged()
                })
                .setNegativeButton("No", null)
        val dialog = builder.create()
        dialog.show()
    }

    override fun onBackPressed() {
        // Back first closes an open history strip and the keyboard, and only otherwise leaves the
        // activity.
        if (findViewById<FrameLayout>(R.id.recent_search_holder).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.GONE
            hideKeyboard()
        } else {
            super.onBackPressed()
        }
    }

    private var searchAdapter: RecentSearchAdapter? = null
    private var recentSearchCache: RecentSearchStore? = null
    /**
     * setupSearch replaces this list with the stored searches and hands it to the adapter.
     */
    private var recentSearches = ArrayList<String>()
    private lateinit var webView: WebView
    private var pendingHtml: String? = null

    private val responseCallback = object : ResultCallback<String>() {
        override fun onError(error: LoadError) {
            hideLoading()
            showError(error)
        }

        override fun onResult(responseData: String) {
            hideLoading()
            // Using siteUrl as the base makes relative links and stylesheets in the built page
            // resolve against the site.
            webView.loadDataWithBaseURL(NetworkConfig.siteUrl, responseData, "text/html", "utf-8", null)
            // The WebView is made visible 300 ms after loading starts.
            webView.postDelayed({ webView.visibility = View.VISIBLE }, 300)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        setupSearch()

        // Remote debugging of the WebView is turned on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        webView = findViewById(R.id.webview)
        webView.settings.apply {
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            setCacheMode(WebSettings.LOAD_DEFAULT)
            setJavaScriptEnabled(true)
        }
        webView.addJavascriptInterface(HtmlBridge(), "HtmlViewer")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                hideLoading()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                showLoadingView()
            }

            // Every navigation leaves this WebView: URLs containing "leaderboards" open
            // LeaderBoardActivity and all others open ProfileActivity, and returning true stops
            // the WebView from loading them itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.v("aa", "shouldOverrideUrlLoading " + url)
                if (url.contains("leaderboards")) {
                    startActivity(WebViewActivity.createIntent(this@MainActivity, url, LeaderBoardActivity::class.java))
                } else {
                    startActivity(WebViewActivity.createIntent(this@MainActivity, url, ProfileActivity::class.java))
                }
                return true
            }
        }
        // The loading view stays up until responseCallback or onPageFinished hides it.
        showLoadingView()
        loadHomePage()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled items return true, and unknown items fall through to the superclass.
        when (item.itemId) {
            R.id.menu_live_streams -> startActivity(Intent(this, LiveStreamListActivity::class.java))
            R.id.menu_matches -> startActivity(WebViewActivity.createIntent(this, NetworkConfig.siteUrl + "matches", MatchesActivity::class.java))
            R.id.menu_pubg_me -> startActivity(WebViewActivity.createIntent(this, "https://pubg.me/", SimplePubgMeActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
