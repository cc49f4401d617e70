/*
 * A Kotlin Random in which impl and every overridden bounded method fetch
 * ThreadLocalRandom.current() per call, so each thread that uses a shared instance draws from its
 * own generator.
 */
package ixrovik.dalsanex.randomsource

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

class PlatformRandom : AbstractPlatformRandom() {

    /**
     * A getter, not a stored field, so each access returns the calling thread's generator.
     */
    override val impl: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
