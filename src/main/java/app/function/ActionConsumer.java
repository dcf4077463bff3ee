package app.function;

import io.reactivex.functions.Consumer;

/**
 * 订阅回调：RxJava 的 Consumer&lt;Object&gt;。
 * <p>
 * A Java interface, so that implementers may override {@code accept} with either
 * {@code Any} or {@code Any?} from Kotlin.
 */
public interface ActionConsumer extends Consumer<Object> {
}
