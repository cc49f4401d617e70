/*
 * Serializable data holder carrying a single integer type value.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

data class PtTypeData(val type: Int): Serializable
