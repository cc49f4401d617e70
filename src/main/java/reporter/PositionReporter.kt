/*
 * A single call that asks the implementer to report; nothing is passed or returned.
 */
package reporter

interface PositionReporter {
    fun reportPosition()
}
