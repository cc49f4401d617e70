/*
 * Installs a Handler.Callback on the mH handler of the current ActivityThread through reflection,
 * so that messages with a registered what code go to a lambda before mH sees them. install
 * registers the crash-message entry first and then hooks. If the reflection fails, the error is
 * printed and mH keeps its original callback.
 */
package dalsanex.ixrovik.elder.utils

import android.os.Handler
import android.os.Message

object ActivityThreadHooker {

    private val messageHandlers = mutableMapOf<Int, (Message) -> Boolean>()

    /**
     * 替换 mH 的 Callback，按消息 what 分发给已注册的处理器
     */
    private val messageCallback = MessageCallback()

    /**
     * The map entry is added before the hook goes live, so the first message the callback receives
     * already finds its handler.
     */
    fun install() {
        setupScheduleCrashHandler()
        tryHook()
    }

    private fun tryHook() {
        try {
            hookHandlerCallback()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * HOOK [ActivityThread#sCurrentActivityThread]中[mH]的Callback
     */
    private fun hookHandlerCallback() {
        // Reads the static sCurrentActivityThread, takes its mH field, and writes messageCallback
        // into that Handler's mCallback field. Any lookup failure propagates to tryHook.
        ReflectionHelper.setField(
            Handler::class.java, "mCallback",
            ReflectionHelper.getField(
                "android.app.ActivityThread",
                "mH",
                ReflectionHelper.getStaticField(
                    "android.app.ActivityThread",
                    "sCurrentActivityThread"
                )
            ),
            messageCallback
        )
    }

    private fun setupScheduleCrashHandler() {
        // 134 为 ActivityThread.H 的 SCHEDULE_CRASH，返回 true 表示消息已被消费
        messageHandlers[134] = {
            val obj = it.obj
            if (obj is String) {
                val crashMessage: String = obj
            }
            true
        }
    }

    private class MessageCallback : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            // Handler.dispatchMessage tries mCallback first: returning true ends dispatch, while
            // false (no entry, or a null result) lets mH handle the message normally.
            if (messageHandlers.containsKey(message.what)) {
                messageHandlers[message.what]?.invoke(message)?.let {
                    return it
                }
            }
            return false
        }
    }
}
