package com.solneren.mobile.ui

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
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

import b.a.a.a_2
import b.a.a.b_2
import b.a.a.c

import com.solneren.mobile.R
import com.solneren.mobile.AppResources.ViewIds
import com.solneren.mobile.activity.LoadingActivity
import com.solneren.mobile.adapter.RecentSearchAdapter
import com.solneren.mobile.net.PageFetcher
import com.solneren.mobile.storage.RecentSearchStore
import com.solneren.mobile.ui.profile.ProfileActivity

class MainActivity : LoadingActivity() {
    inner class HtmlBridge {
        @JavascriptInterface
        fun showHTML(html: String) {
            pendingHtml = html
            loadHomePage()
        }
    }

    private fun openProfile(searchText: String) {
        if (!TextUtils.isEmpty(searchText)) {
            addToHistory(searchText)
            findViewById<FrameLayout>(ViewIds.recent_search_holder).visibility = View.GONE
            val targetUrl = String.format("https://pubgtracker.com/profile/pc/%s?region=agg", searchText)
            startActivity(IntentFactory.create(this, targetUrl, ProfileActivity::class.java))
        }
    }

    private fun addToHistory(text: String) {
        try {
            recentSearches.remove(text)
            recentSearches.add(0, text)
            if (recentSearches.size > 19) recentSearches.removeAt(19)
        } catch (e: Exception) {
        }
        searchAdapter!!.notifyDataSetChanged()
        recentSearchCache!!.saveSearches(recentSearches)
    }

    private fun setupSearch() {
        findViewById<RecyclerView>(ViewIds.recent_search).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recentSearchCache = RecentSearchStore.getInstance(this)
        recentSearches = recentSearchCache!!.loadSearches()
        searchAdapter = RecentSearchAdapter(recentSearches)
        findViewById<RecyclerView>(ViewIds.recent_search).adapter = searchAdapter
        searchAdapter!!.setClickListener(View.OnClickListener { view ->
            val text = view.tag as String
            openProfile(text)
        })
        findViewById<TextView>(ViewIds.clear).setOnClickListener { showClearHistoryDialog() }
        findViewById<EditText>(ViewIds.search).setOnClickListener {
            findViewById<ScrollView>(ViewIds.scroll_view).smoothScrollTo(0,0)
            findViewById<FrameLayout>(ViewIds.recent_search_holder).visibility = View.VISIBLE
        }
        findViewById<EditText>(ViewIds.search).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchText = findViewById<EditText>(ViewIds.search).text.toString().trim { it <= ' ' }
                openProfile(searchText)
                return@OnEditorActionListener true
            }
            false
        })
        findViewById<View>(R.id.ic_search).setOnClickListener {
            val searchText = findViewById<EditText>(ViewIds.search).text.toString().trim { it <= ' ' }
            openProfile(searchText)
        }
    }

    private fun loadHomePage() {
        val task = a_2.a(this)
        task.a(Runnable {
            val response = PageFetcher.fetch("https://pubgtracker.com/?lb=1")
            if (TextUtils.isEmpty(response)) {
                task.a(responseCallback, c("Oops"))
                return@Runnable
            }
            // Nothing is shown for a browser verification page
            if (response!!.contains("class=\"cf-browser-verification cf-im-under-attack\"")) {
                return@Runnable
            }
            try {
                var start = response.indexOf("<head>", 0)
                var end = response.indexOf("<body>", start)
                val header = response.substring(start, end)
                start = response.indexOf("<div class=\"col-md-4\"", 0)
                end = response.indexOf("<div class=\"clearfix\"", start)
                val html = response.substring(start, end)
                val doc = org.a.a_2.a(html)
                val element = doc.c("col-md-4")[0]
                element.b("box_1").w()
                element.c("pagination").e()
                element.c("pull-right").e()
                element.c("btn-primary").e()
                val htmlBuilder = StringBuilder()
                htmlBuilder.append("<html><head><link href=\"/Content/bundled.min.css?cache=636445450336674199\" rel=\"stylesheet\"><link rel=\"stylesheet\" href=\"//code.ionicframework.com/ionicons/2.0.1/css/ionicons.min.css\"><style> body { padding-top: 0px!important; }.title {text-align: center; display:block;}.value {text-align: center; display:block; font-size:2em;}thead {background-color: transparent !important;} </style></head><body>")
                htmlBuilder.append(element.toString().replace("class=\"card", "class=\"card material-card").replace("class=\"table table-condensed table-striped\"", "class=\"table material-card\"").replace("class=\"card material-card-heading\" style=\"background-color:#242527;text-align:center;\"", "style=\"text-align: center;\""))
                htmlBuilder.append("</body></html>")
                task.a(responseCallback, htmlBuilder.toString())
            } catch (e: Exception) {
                Log.e("webview parse html", "" + e.message)
                task.a(responseCallback, c("Oops"))
            }
        })
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = this.currentFocus
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    private fun showClearHistoryDialog() {
        val builder = AlertDialog.Builder(this)
        builder.a("Clear search history")
                .b("Are you sure want to clear all search history?")
                .a("Yes", DialogInterface.OnClickListener { dialog, which ->
                    recentSearches.clear()
                    recentSearchCache!!.saveSearches(recentSearches)
                    searchAdapter!!.notifyDataSetChanged()
                })
                .b("No", null)
        val dialog = builder.b()
        dialog.show()
    }

    override fun onBackPressed() {
        if (findViewById<FrameLayout>(ViewIds.recent_search_holder).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(ViewIds.recent_search_holder).visibility = View.GONE
            hideKeyboard()
        } else {
            super.onBackPressed()
        }
    }

    private var searchAdapter: RecentSearchAdapter? = null
    private var recentSearchCache: RecentSearchStore? = null
    private var recentSearches = ArrayList<String>()
    private lateinit var webView: WebView
    private var pendingHtml: String? = null

    private val responseCallback = object : b_2<String>() {
        override fun a(error: c) {
            hideLoading()
        }

        override fun a(responseData: String) {
            hideLoading()
            webView.loadDataWithBaseURL("https://pubgtracker.com/", responseData, "text/html", "utf-8", null)
            webView.postDelayed({ webView.visibility = View.VISIBLE }, 300)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        setupSearch()

        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        webView = findViewById(ViewIds.webview)
        webView.settings.apply {
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            setAppCachePath(applicationContext.cacheDir.toString())
            setAppCacheEnabled(true)
            setCacheMode(WebSettings.LOAD_DEFAULT)
            setJavaScriptEnabled(true)
        }
        webView.addJavascriptInterface(HtmlBridge(), "HtmlViewer")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {

            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                showLoadingView()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.v("aa", "shouldOverrideUrlLoading " + url)
                if (url.contains("leaderboards")) {
                    startActivity(IntentFactory.create(this@MainActivity, url, LeaderBoardActivity::class.java))
                } else {
                    startActivity(IntentFactory.create(this@MainActivity, url, ProfileActivity::class.java))
                }
                return true
            }
        }
        showLoadingView()
        loadHomePage()
    }
}
