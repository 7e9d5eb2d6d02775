package my.tourism.main

/**
 * Top, middle and bottom action lists arrive separately, alongside the layout and next-page calls.
 */
interface MainView : my.tourism.ui.base.ActionTarget {
  fun showTopList(list: List<my.tourism.config.Action>)
  fun showMiddleList(list: List<my.tourism.config.Action>)
  fun showBottomList(list: List<my.tourism.config.Action>)
  fun showNextPage()
  fun inflateLayout()
}
