/*
 * Shows the user's order list, loaded once through RemoteApi into the list base class, with
 * refresh and load-more turned off. Each emission of the list restarts a one-second ticker. On
 * every tick, unpaid orders (status 0) whose expiredTime has passed are switched to status 2 in
 * place, and the whole list is redrawn. The ticker runs until onDestroy cancels it.
 */
package dalsanex.ixrovik.elder.ui.user.vip

import android.os.CountDownTimer

import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.base.simplerecycler.SimpleRecyclerFragment
import dalsanex.ixrovik.elder.ui.user.vip.model.OrderInfo
import app.adapter.BaseListAdapter
import app.elder.account2.RemoteApi
import vip.ui.adapter.OrderListAdapter

/**
 * 订单列表页
 */
class OrderListFragment : SimpleRecyclerFragment<OrderInfo.OrderItem>() {
    private var countDownTimer: CountDownTimer? = null

    override fun getTrackId(): String {
        return "DL2"
    }

    /**
     * The observer goes into disposables so it is disposed with the fragment. doOnNext runs before
     * the observer gets the list, so the ticker is already running when items are bound.
     */
    override fun loadData(refresh: Boolean) {
        val observer = ListObserver<OrderInfo.OrderItem>(this, refresh, false)
        RemoteApi.observeOrderList()
            .doOnNext {
                startCountdown()
            }
            .subscribe(observer)
        disposables.add(observer)
    }

    override fun loadMore() {
        // 不需要上拉加载
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun createAdapter(): BaseListAdapter<OrderInfo.OrderItem> {
        return OrderListAdapter()
    }

    /**
     * Cancelling first means a repeated emission replaces the ticker instead of stacking a second
     * one.
     */
    private fun startCountdown() {
        cancelCountdown()
        // Half of Long.MAX_VALUE, so the end time (now + duration) does not overflow: onFinish is
        // never reached in practice and only cancel stops the timer.
        countDownTimer = object : CountDownTimer(Long.MAX_VALUE / 2, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val dataList = adapter.items
                dataList.forEach {
                    // Times are compared in epoch milliseconds. For example, a status-0 order
                    // whose expiredTime was 500 ms ago turns into 2 on the next tick. Orders with
                    // any other status are left alone.
                    if (it.status == 0 && it.expiredTime < System.currentTimeMillis()) {
                        it.status = 2
                    }
                }
                // The full list is redrawn every second, even when no order changed.
                adapter.notifyDataSetChanged()
            }

            override fun onFinish() {

            }
        }
        countDownTimer!!.start()
    }

    private fun cancelCountdown() {
        // This is a no-op if no ticker was ever started.
        countDownTimer?.cancel()
    }
}
