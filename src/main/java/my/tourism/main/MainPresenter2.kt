package my.tourism.main

/**
 * Also implements MainView so callers can push state before a view attaches. That state is
 * replayed in onViewReady.
 */
class MainPresenter2 : my.tourism.ui.base.AttachablePresenter<MainView>(), MainView {

  private var pendingTopItems: List<my.tourism.config.Action>? = null
  private var pendingMiddleItems: List<my.tourism.config.Action>? = null
  private var pendingBottomItems: List<my.tourism.config.Action>? = null
  private var pendingNextPage: Boolean = false

  /**
   * The layout is inflated first, then the lists bottom to top, then the next page.
   */
  override fun onViewReady() {
    inflateLayout()
    pendingBottomItems?.let { showBottomList(it) }
    pendingMiddleItems?.let { showMiddleList(it) }
    pendingTopItems?.let { showTopList(it) }
    if (pendingNextPage) showNextPage()
  }

  override fun showBottomList(list: List<my.tourism.config.Action>) {
    view?.showBottomList(list)
    // Only the bottom list is dropped once delivered. Top and middle are always kept, so they are
    // replayed on every reattach.
    pendingBottomItems = if (view != null) null else list
  }

  override fun showMiddleList(list: List<my.tourism.config.Action>) {
    pendingMiddleItems = list
    view?.showMiddleList(list)
  }

  override fun showTopList(list: List<my.tourism.config.Action>) {
    pendingTopItems = list
    view?.showTopList(list)
  }

  override fun showNextPage() {
    // The next page is remembered only when no view received it.
    pendingNextPage = view == null
    view?.showNextPage()
  }

  override fun inflateLayout() {
    view?.inflateLayout()
  }

}
