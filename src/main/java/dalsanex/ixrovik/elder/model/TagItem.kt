/*
 * Serializable tag holding a numeric type, a display name and a background color string. Its
 * companion holds integer constants: type codes in the ranges 1–13, 21–25, 50–52 and 101–121, plus
 * position priority values of 0, 1 and several negatives.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

class TagItem : Serializable {
    /**
     * Defaults to 0, which equals TAG_POSITION_PRIORITY_FIRST but none of the type codes.
     */
    var type = 0
    var name: String? = null

    /**
     * 标签颜色
     */
    var bgColor: String? = null

    companion object {
        /**
         * A fixed serial version keeps earlier serialized instances readable while the fields stay
         * compatible.
         */
        private const val serialVersionUID = -2339389027615275995L

        const val TAG_VIP_TIME_LIMIT = 2

        const val TAG_ALLUSER_TIME_LIMIT = 3

        const val TAG_VIP_STACK_ROOM = 4

        const val TAG_BOUTIQUE = 1

        const val TAG_VIP_CHAPTER_FIRST = 6

        const val TAG_VIP_WHOLE_FORESTALL = 5

        /**
         * VIP专辑部分折扣
         */
        const val TAG_VIP_DISCOUNT = 21

        /**
         * Codes 21 to 25 resume after a gap above the 1 to 13 range.
         */
        const val TAG_SUPPORT_LISTEN_NOTES = 22

        const val TAG_SUPPORT_BUY_BY_SUBSCRIBE = 23

        /**
         * Hifi专辑标签
         */
        const val TAG_HIFI = 24

        const val TAG_ALONG = 25

        const val TAG_MARKETING = 7

        const val TAG_MARKETING_BUY_LESS = 8

        /**
         * 营销：分享免费购
         */
        const val TAG_MARKETING_SHARE_FREE = 9

        const val TAG_MARKETING_ANOTHER_FREE = 10

        /**
         * 营销：兑换券
         */
        const val TAG_MARKETING_TICKET = 11

        /**
         * 营销：红包
         */
        const val TAG_MARKETING_RED_PACKET = 12

        /**
         * 营销：拼团
         */
        const val TAG_MARKETING_GROUP_PURCHASE = 13

        /**
         * 用户已经拼团
         */
        const val TAG_BOUGHT_GROUP_PURCHASE = 50

        /**
         * 用户已经分享免费购
         */
        const val TAG_BOUGHT_SHARE_FREE = 51

        /**
         * 用户已经买赠
         */
        const val TAG_BOUGHT_GIFT_FREE = 52

        /**
         * Codes from 101 upward form their own group and are declared out of numeric order.
         */
        const val TAG_READ_FREE = 101

        /**
         * vip会员专享折扣
         */
        const val TAG_READ_VIP_DISCOUNT = 110

        const val TAG_READ_SUPPORT_LISTEN_NOTE = 111

        const val TAG_READ_POTENTIAL = 104

        /**
         * 热门上榜
         */
        const val TAG_READ_HOT = 103

        const val TAG_READ_GOD = 105

        /**
         * 优惠活动中
         */
        const val TAG_READ_OFFERS = 102

        const val TAG_READ_MARKETING = 120

        const val TAG_READ_MARKETING_BUY_LESS = 121

        /**
         * 第一优先级
         */
        const val TAG_POSITION_PRIORITY_FIRST = 0

        /**
         * 第二优先级
         */
        const val TAG_POSITION_PRIORITY_SECOND = 1

        /**
         * -999 lies well outside the -3 to -8 range used by the paired NO_ variants below.
         */
        const val TAG_POSITION_PRIORITY_TYPE = -999

        /**
         * First and second variants use consecutive negatives: -7/-8, -3/-4, -5/-6.
         */
        const val TAG_POSITION_PRIORITY_FIRST_NO_LIMIT = -7

        const val TAG_POSITION_PRIORITY_SECOND_NO_LIMIT = -8

        const val TAG_POSITION_PRIORITY_FIRST_NO_BOUTIQUE = -3

        const val TAG_POSITION_PRIORITY_SECOND_NO_BOUTIQUE = -4

        const val TAG_POSITION_PRIORITY_FIRST_NO_VIP = -5

        const val TAG_POSITION_PRIORITY_SECOND_NO_VIP = -6
    }
}
