/*
 * Serializable holder pairing a sleep mode with a selected index and value.
 */
package dalsanex.ixrovik.elder.model

import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import java.io.Serializable

data class SleepModeData(
    val mode: SleepMode,
    val selectIndex: Int,
    val selectValue: Int
) : Serializable
