package app.helpers

/** QuestionChoiceActivity's name for [SchedulerUtil]. */
typealias RxSchedulerHelper = SchedulerUtil
