package app.quiz.bank

/**
 * Data source of [QuestionPresenter] (JLPT levels and their past and mock papers); the screens
 * send their requests through ApiServiceHolder.
 */
class LexiconModel
