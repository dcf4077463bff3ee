package app.callback

/**
 * Marks an Activity or Fragment that subscribes to EventBus. BaseActivity and BaseFragment
 * register annotated classes when they are created and unregister them when destroyed, so the
 * annotation must stay visible at runtime.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ActivityRoute
