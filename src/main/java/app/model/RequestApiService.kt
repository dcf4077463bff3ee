package app.model

/**
 * Model of app.request.load.RequestPresenter. The presenter builds it lazily before each request;
 * the requests themselves go through ApiServiceHolder.service, so it holds nothing.
 */
class RequestApiService
