/*
 * Serializable payload for the VIP page, carried in fragment arguments, with goods suits, rights
 * entries and two description texts.
 */
package dalsanex.ixrovik.elder.ui.user.vip.model

import java.io.Serializable

class VipPageInfo : Serializable {
    var goodsSuits: List<GoodsSuitsItem>? = null
    var vipRights: List<VipRights>? = null
    var vipDesc1: String = ""
    var vipDesc2: String = ""

    inner class VipRights : Serializable {
        var desc: String = ""
        var link: String = ""
        var name: String = ""
        var pic: String = ""
    }

    inner class GoodsSuitsItem : Serializable {
        var activityId: Long = 0
        var activityType = 0
        var checked = 0
        var deadlineTime: Long = 0
        var discountTotalFee = 0
        var marketActivity: String? = null
        var productName: String? = null
        var productNum = 0
        var productType = 0
        var savingFee = 0
        var savingFeeDesc: String? = null
        var totalFee = 0
        /**
         * Only a value of exactly 1 counts as checked.
         */
        val isChecked: Boolean
            get() = checked == 1

        /**
         * The discount wins when positive; for example, discountTotalFee 0 and totalFee 1800 give
         * 1800.
         */
        val price: Int
            get() = if (discountTotalFee > 0) discountTotalFee else totalFee
    }
}
