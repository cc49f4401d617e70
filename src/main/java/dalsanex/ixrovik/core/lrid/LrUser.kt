/*
 * Serializable user record of token, ids, flags and status. Gson fills userState from either
 * "userState" or "flag", and status defaults to -1.
 */
package dalsanex.ixrovik.core.lrid

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LrUser(
    var token: String?,
    var nickname: String?,
    @SerializedName(value = "userState", alternate = ["flag"])
    var userState: Long?,
    var userId: Long?,
    var canNewbieGift: Int?,
    var recommendedSwitch: Int?,
    var lrid: String?,
    var status: Int = -1,
    var msg: String
) : Serializable
