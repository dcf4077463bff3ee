package app.model

/**
 * Model of app.request.load.LoadPresenter. The presenter builds it lazily before each request;
 * the requests themselves go through app.rx.ApiServiceHolder.service, so it holds nothing.
 */
class ApiService
