package com.solneren.mobile.ui.profile

import com.solneren.mobile.loading.LoadingScreen
import org.jsoup.nodes.Element

/**
 * The profile screen as ProfilePresenter sees it.
 */
interface ProfileView : LoadingScreen {
  val presenter: ProfilePresenter

  fun setHeaderData(element: Element)

  fun loadProfileHtml(response: String)

  fun setRegionOptions(element: Element)
}
