package app.repository

/**
 * The data layer of ServiceHolderA, created lazily there; requests go out through
 * app.rx.ApiServiceHolder, so it has no members.
 */
class NumberLoginRepository
