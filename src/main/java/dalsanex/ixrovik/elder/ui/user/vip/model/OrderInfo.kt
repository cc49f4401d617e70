/*
 * A mutable bean for the order list, whose list is null until it is set.
 */
package dalsanex.ixrovik.elder.ui.user.vip.model

/**
 * The order list page: its orders.
 */
class OrderInfo {
    var orderList: List<OrderItem>? = null

    class OrderItem {
        var name: String? = null
        var totalFee: Long = 0
        var createTime: Long = 0
        var status: Int = 0
        var countDownTime: Long = 0
        var payType: String? = null
        var expiredTime: Long = 0
    }
}
