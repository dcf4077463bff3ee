package repository

/**
 * Data source of [presenter.StatsPresenter] (paper preview); the screen sends its requests through ApiServiceHolder.
 */
class StatsModel
