package repository

/**
 * Data source of [presenter.DetailPresenter] (my papers); the screen sends its requests through ApiServiceHolder.
 */
class DetailModel
