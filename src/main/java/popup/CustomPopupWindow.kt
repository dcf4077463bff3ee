package popup

/** The same class as [app.filter.ListSelectPopup]: the resource package's file-format filter. */
typealias CustomPopupWindow = app.filter.ListSelectPopup
