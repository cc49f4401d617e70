package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.s0_2

/**
 * 启动协程
 * 创建或启动时抛出的异常交给 completion
 * @param completion 协程完成后的回调
 * @receiver suspend () -> T 该方法的操作过程
 */
fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    // Intercepted so the start goes through the dispatcher of completion's context.
    try {
        s0_2.d(createCoroutineUnintercepted(completion).intercepted(), Unit)
    } catch (e: Throwable) {
        // Failures are delivered to completion, never thrown to the caller.
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * 以指定的接收者启动协程
 * 创建或启动时抛出的异常交给 completion
 * @param receiver 传进来的接收者
 * @param completion 协程完成后的回调
 * @receiver suspend R.() -> T 该方法的操作过程
 */
fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>) {
    // The receiver becomes this inside the block.
    try {
        s0_2.d(createCoroutineUnintercepted(receiver, completion).intercepted(), Unit)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
