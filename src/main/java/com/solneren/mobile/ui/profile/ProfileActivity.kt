/*
 * Shows a player profile page in a web view and keeps its URL in step with the chosen game mode
 * tab and region, then reloads through the presenter. Each tab change, region pick or refresh
 * edits the inherited url and calls refreshWebView, which hands it to ProfilePresenter. The
 * presenter reports back through setHeaderData, setRegionOptions and loadProfileHtml. Searches are
 * kept as a most-recent-first list shared by the adapter and the search store, and each search
 * opens a new instance of this activity.
 */
package com.solneren.mobile.ui.profile

import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import async.task.core.TaskRunner
import com.solneren.mobile.R
import com.solneren.mobile.adapter.RecentSearchAdapter
import com.solneren.mobile.customview.SearchLayout
import com.solneren.mobile.network.NetworkConfig
import com.solneren.mobile.scraper.WebPageScraper
import com.solneren.mobile.storage.RecentSearchStore
import com.solneren.mobile.image.ImageLoader
import com.solneren.mobile.ui.SimplePubgMeActivity
import com.solneren.mobile.ui.WebViewActivity
import org.jsoup.nodes.Element

class ProfileActivity : WebViewActivity(), ProfileView {

  private var steamId: String? = null
  /**
   * Built in init from a WebPageScraper and this activity as the view, so it exists before
   * onCreate calls refreshWebView.
   */
  override val presenter: ProfilePresenter
  lateinit var adapter: RecentSearchAdapter
  /**
   * Index into regionNames of the checked region; setRegionOptions sets it to -1 so the dialog
   * opens with nothing checked.
   */
  var selectedRegion = 0

  /**
   * Filled together with regionNames from the same option elements, so one index names the same
   * region in both lists.
   */
  val regionCodes = ArrayList<String>()
  val regionNames = ArrayList<String>()

  var steamLink: String? = null
    private set
  /**
   * Holds the mode path segment now in the url ("solo", "duo", "squad" or what onCreate parsed),
   * or empty when the url has none.
   */
  var playerName: String = ""
    get() = field
    set(value) {
      field = value
    }
  /**
   * Region written into the url by onCreate, replacing whatever region the incoming url carried.
   */
  private var region = "aag"

  init {
    val taskManager = TaskRunner.getInstance(this)
    val scraper = WebPageScraper(taskManager)
    presenter = ProfilePresenter(scraper, this)
  }

  private fun setupTabs() {
    findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) {
        // Each case swaps the current mode segment before "?" for the new one, e.g. tab 0 with
        // playerName "solo" turns ".../NAME/solo?region=aag" into ".../NAME?region=aag".
        when (tab.position) {
          0 -> {
            if (!TextUtils.isEmpty(playerName)) {
              url = url.replace("/$playerName?", "?")
            }
            playerName = ""
          }
          1 -> {
            // With no mode segment the mode is put in front of "?", which onCreate has placed in
            // the url.
            if (TextUtils.isEmpty(playerName)) {
              url = url.replace("?", "/solo?")
            } else {
              // Only the segment before "?" is swapped, so a player name holding the mode text stays.
              url = url.replace("/$playerName?", "/solo?")
            }
            playerName = "solo"
          }
          2 -> {
            if (TextUtils.isEmpty(playerName)) {
              url = url.replace("?", "/duo?")
            } else {
              url = url.replace("/$playerName?", "/duo?")
            }
            playerName = "duo"
          }
          3 -> {
            if (TextUtils.isEmpty(playerName)) {
              url = url.replace("?", "/squad?")
            } else {
              url = url.replace("/$playerName?", "/squad?")
            }
            playerName = "squad"
          }
        }
        refreshWebView()
      }

      override fun onTabReselected(tab: TabLayout.Tab?) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
      }
    })

    setupSearchViews()
  }

  private fun setupSearchViews() {
    findViewById<RecyclerView>(R.id.recent_search).apply {
      layoutManager = LinearLayoutManager(this@ProfileActivity, LinearLayoutManager.HORIZONTAL, false)
      searchHistory = RecentSearchStore.getInstance(this@ProfileActivity)
      // The adapter owns the live list; performSearch and the clear dialog change adapter.searches
      // and then save that same list.
      this@ProfileActivity.adapter = RecentSearchAdapter(searchHistory.loadSearches())
      this.adapter = this@ProfileActivity.adapter
      this@ProfileActivity.adapter.setClickListener(View.OnClickListener {
        // Each item view carries its query string as its tag.
        val query = it.tag as String
        performSearch(query)
      })
    }

    findViewById<View>(R.id.clear).setOnClickListener {
      showClearHistoryDialog()
    }

    findViewById<SearchLayout>(R.id.compare_layout).setSearchActivity(this)

    findViewById<EditText>(R.id.search).apply {
      // Clicking or focusing the field scrolls to the top and shows the recent-search panel;
      // onBackPressed hides it again.
      setOnClickListener {
        this@ProfileActivity.findViewById<ScrollView>(R.id.web_scroll_view).smoothScrollTo(0, 0)
        this@ProfileActivity.findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.VISIBLE
      }
      onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
          this@ProfileActivity.findViewById<ScrollView>(R.id.web_scroll_view).smoothScrollTo(0, 0)
          this@ProfileActivity.findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.VISIBLE
        }
      }
      setOnEditorActionListener { _, actionId, _ ->
        when (actionId) {
          EditorInfo.IME_ACTION_GO -> {
            // Characters at or below space are trimmed; returning true marks the GO action as
            // handled.
            performSearch(text.toString().trim { it <= ' ' })
            true
          }
          else -> false
        }
      }
    }

    findViewById<View>(R.id.ic_search).apply {
      setOnClickListener {
        performSearch(this@ProfileActivity.findViewById<EditText>(R.id.search).text.toString().trim { it <= ' ' })
      }
    }

  }

  private fun showClearHistoryDialog() {
    val builder = AlertDialog.Builder(this)
    builder.setTitle("Clear search history")
        .setMessage("Are you sure want to clear all search history?")
        .setPositiveButton("Yes") { _, _ ->
          adapter.searches.clear()
          // Saving the emptied list clears the stored history as well as the one on screen.
          searchHistory.saveSearches(adapter.searches)
          adapter.notifyDataSetChanged()
        }
        .setNegativeButton("No", null)
    builder.create().show()
  }

  private fun hideKeyboard() {
    currentFocus?.let {
      val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputManager.hideSoftInputFromWindow(it.windowToken, 0)
    }
  }

  private fun performSearch(query: String) {
    // Empty queries are ignored, so nothing is saved and no page opens.
    if (!TextUtils.isEmpty(query)) {
      // Removing first then inserting at 0 moves a repeated query to the front instead of listing
      // it twice.
      adapter.searches.remove(query)
      adapter.searches.add(0, query)
      // Caps the list at 19: with 19 saved, a new query makes 20 and the last is dropped.
      if (adapter.searches.size > 19) adapter.searches.removeAt(19)
      adapter.notifyDataSetChanged()
      searchHistory.saveSearches(adapter.searches)
      findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.GONE
      // The query is URI-encoded into the path, e.g. "a b" becomes "profile/pc/a%20b?region=agg"
      // after the site URL.
      val targetUrl = String.format("%sprofile/pc/%s?region=agg", NetworkConfig.siteUrl, Uri.encode(query))
      startActivity(WebViewActivity.createIntent(this, targetUrl, ProfileActivity::class.java))
    }
  }


  override fun setHeaderData(element: Element) {
    // Runs only while the header is hidden; the show is posted, so calls before it runs can still
    // pass this check.
    if (findViewById<LinearLayout>(R.id.profile_header).visibility != View.VISIBLE) {
      try {
        findViewById<LinearLayout>(R.id.profile_header).post {
          findViewById<LinearLayout>(R.id.profile_header).visibility = View.VISIBLE
        }

        // Indexing [0] throws when the class is absent; the catch logs it and skips the fields
        // after it.
        val avatarElement = element.getElementsByClass("profile-avatar")[0]
        val avatarUrl = avatarElement.attr("src")
        if (!TextUtils.isEmpty(avatarUrl)) {
          findViewById<ImageView>(R.id.avatar).let {
            val options = ImageLoader.ImageOptions()
            options.isCircleCrop = true
            options.url = avatarUrl
            ImageLoader.getInstance().load(it, options)
          }
        }

        val nameElement = element.getElementsByClass("profile-name")[0]
        findViewById<TextView>(R.id.name).text = nameElement.text()

        val navEle = element.getElementById("info-header-nav-list")
        findViewById<TextView>(R.id.steam).let {
          if (navEle != null) {
            steamLink = navEle.getElementsByClass("icon")[0].getElementsByTag("a").attr("href")
            // The id is everything after "text="; a link without it gives no id and no Steam line.
            steamId = steamLink!!.substringAfter("text=", "")

            if (!TextUtils.isEmpty(steamId)) {
              it.text = "- Steam: $steamId"
              // xor toggles the underline flag, so each pass through here flips it.
              findViewById<TextView>(R.id.steam).paintFlags = findViewById<TextView>(R.id.steam).paintFlags xor Paint.UNDERLINE_TEXT_FLAG
              it.setOnClickListener {
                startActivity(WebViewActivity.createIntent(this@ProfileActivity, steamLink, SimplePubgMeActivity::class.java))
              }
            }

          }
        }
      } catch (e: Exception) {
        Log.e("setHeaderData", e.message)
      }
    }
  }

  override fun loadProfileHtml(response: String) {
    // Scrolls to the top after a one-second delay, giving the new page time to lay out.
    findViewById<ScrollView>(R.id.web_scroll_view).postDelayed({ findViewById<ScrollView>(R.id.web_scroll_view).smoothScrollTo(0, 0) }, 1000)
    webView.webViewClient = null
    // Using the site URL as base lets relative links and resources in the scraped HTML resolve
    // against the site.
    webView.loadDataWithBaseURL(NetworkConfig.siteUrl, response, "text/html", "utf-8", null)
  }

  override fun setRegionOptions(element: Element) {
    // Options are read once; later calls leave the lists and click listener as they are.
    if (regionCodes.isEmpty()) {
      try {
        val options = element.getElementsByClass("mdl-selectfield")[0].getElementsByTag("option")
        for (option in options) {
          regionCodes.add(option.attr("value"))
          regionNames.add(option.text())
        }

        selectedRegion = -1
        findViewById<TextView>(R.id.region).text = "Region: All Regions Combined"
        findViewById<TextView>(R.id.region).setOnClickListener {
          val builder = AlertDialog.Builder(this)
          builder.setTitle("Select Region:")
          builder.setSingleChoiceItems(regionNames.toTypedArray(), selectedRegion) { di, r ->
            for (regionCode in regionCodes) {
              url = url.replace("region=$regionCode", "region=${regionCodes[r]}")
            }
            findViewById<TextView>(R.id.region).text = "Region: ${regionNames[r]}"
            selectedRegion = r
            di.dismiss()
            // onRefresh reloads through refreshWebView with the edited url.
            onRefresh()
          }
          builder.create().show()
        }

      } catch (e: Exception) {
        Log.e("setHeaderData", e.message)
      }
    }
  }

  /**
   * Back first closes the recent-search panel and keyboard; only a back with the panel hidden
   * leaves the activity.
   */
  override fun onBackPressed() {
    if (findViewById<FrameLayout>(R.id.recent_search_holder).visibility == View.VISIBLE) {
      findViewById<FrameLayout>(R.id.recent_search_holder).visibility = View.GONE
      hideKeyboard()
    } else
      super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The path "/profile/pc/NAME/solo" splits into ["", "profile", "pc", "NAME", "solo"], so index
    // 4 is the mode segment.
    val parts = Uri.parse(url).path.split("/")
    if (parts.size > 4)
      playerName = parts[4]

    if (url.contains("region=")) {
      // Cuts from "region=" to the end, so any parameters after it are dropped, e.g.
      // "?region=eu&x=1" becomes "?region=aag".
      val region = url.substring(url.indexOf("region="), url.length)
      url = url.replace(region, "region=${this.region}")
    } else {
      // Appending with "?" makes sure the tab code has a "?" to insert the mode before.
      url += "?region=$region"
    }

    setContentView(R.layout.layout_profile)
    // Tabs and search views need the layout set just above; the first load follows once the web
    // view is set up.
    setupTabs()
    initWebView()
    refreshWebView()
  }

  override fun onRefresh() {
    super.onRefresh()
    refreshWebView()
  }

  fun refreshWebView() {
    // Every reload goes through here with the current url, so edits to url take effect only when
    // this runs.
    presenter.load(webView, url)
  }
}
