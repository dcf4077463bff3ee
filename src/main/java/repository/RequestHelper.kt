package repository

/**
 * Data source of [presenter.ConfigPresenter] (question detail of a paper); the screen sends its requests through ApiServiceHolder.
 */
class RequestHelper
