package app.refresh.layout

/** The refresh layout of SmartRefreshLayout. */
typealias RefreshLayout = com.scwang.smart.refresh.layout.api.RefreshLayout
