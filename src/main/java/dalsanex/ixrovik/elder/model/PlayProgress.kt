/*
 * Serializable playback snapshot with current and total durations; secondProgress defaults to 0.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

data class PlayProgress(val progress: Int,
                        val curDuration: Long,
                        val totalDuration: Long,
                        val secondProgress:Long = 0):Serializable
