package repository

/**
 * Data source of [presenter.DataRequestPresenter] (paged question lists); the presenter sends its requests through ApiServiceHolder.
 */
class DataRequestModel
