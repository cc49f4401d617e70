/*
 * Wraps a single Int in a read-only value property.
 */
package chapter

class ChapterIndex(val value: Int) {


}
