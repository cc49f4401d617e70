package http

/** Waits for work the app does on its own threads (log writer, uploads). */
fun awaitTrue(done: () -> Boolean) {
    repeat(3000) {
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("not done")
}
