package com.solneren.mobile.ui.profile

import android.webkit.WebView
import async.task.core.LoadError
import async.task.core.ResultCallback
import com.solneren.mobile.scraper.Scraper
import org.jsoup.Jsoup

/**
 * Scrapes a profile page and hands it to the view: header, region options and the page itself.
 */
class ProfilePresenter(private val scraper: Scraper, private val view: ProfileView) {

  fun load(webView: WebView, url: String) {
    view.showLoading()
    scraper.scrape(webView, object : ResultCallback<String>() {
      override fun onResult(data: String) {
        val document = Jsoup.parse(data)
        view.setHeaderData(document)
        view.setRegionOptions(document)
        view.loadProfileHtml(data)
        view.hideLoading()
      }

      override fun onError(error: LoadError) {
        view.hideLoading()
        view.onResult(error)
      }
    }, url)
  }
}
