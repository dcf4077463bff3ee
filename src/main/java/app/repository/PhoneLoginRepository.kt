package app.repository

/**
 * The data layer of ServiceHolderB, created lazily there; requests go out through
 * app.rx.ApiServiceHolder, so it has no members.
 */
class PhoneLoginRepository
