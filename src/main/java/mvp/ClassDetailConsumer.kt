package mvp

/** Result and error of the class home request: [app.loader.ItemStatusConsumer] (kind 0 onRefresh, else the error). */
typealias ClassDetailConsumer = app.loader.ItemStatusConsumer
