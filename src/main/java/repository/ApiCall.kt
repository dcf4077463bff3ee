package repository

/**
 * Data source of [presenter.ListPresenter] (the questions picked for a paper); the screen sends its requests through ApiServiceHolder.
 */
class ApiCall
