/*
 * Lists the user's collected items from the server, copies them into the local collect table, and
 * lets the user cancel one entry. loadData fetches on the io scheduler and switches to the main
 * thread. There it saves the list through saveCollects, then hands it to a ListObserver whose
 * disposable joins the base class's disposables. A CollectChangedEvent, or a ChapterIndex event
 * with value 0 or 1, reloads the list. Tapping a row opens a confirm dialog; its confirm button
 * calls CollectManager.cancelCollect, and only a successful result removes that row.
 */
package dalsanex.ixrovik.elder.ui.user.home

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.app.Dialog
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.db.entities.CollectInfoTable
import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.user.home.model.UserCollectItem
import dalsanex.ixrovik.elder.utils.CollectManager
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.toCollectInfoTable
import chapter.ChapterIndex
import chapter.CollectChangedEvent
import dialog.ElderDialog2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.adapter.BaseListAdapter
import unnamed.getCollectList
import app.elder.user.OnItemClickListener
import app.elder.user.UserPrefs
import adapter.UserCollectAdapter

class UserCollectFragment : UserHomeListFragment<UserCollectItem>(), Refreshable {


    override fun createAdapter(): BaseListAdapter<UserCollectItem> {
        // Every row tap goes to the cancel dialog, carrying the position and item so the same row
        // can be removed later.
        return UserCollectAdapter().also {
            it.setOnItemClickListener(object : OnItemClickListener<UserCollectItem> {
                override fun onItemClick(position: Int, item: UserCollectItem) {
                    showCancelDialog(position, item)
                }
            })
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (UserPrefs.isLoggedIn()) {
            // isRefresh is passed straight to ListObserver; refresh() and both event handlers
            // always pass false.
            ListObserver(this, isRefresh, false).also {

                RemoteApi.getCollectList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // Runs on the main thread before the observer receives the list, so the
                        // local table is written on each successful fetch before the list is
                        // shown.
                        saveCollects(it)
                    }
                    .subscribe(it)

                // Registered so the request is disposed together with the fragment's other
                // subscriptions.
                disposables.add(it)
            }

        } else {
            // Without a login no request is made, and the list area shows the "empty" state
            // instead.
            uiStateHelp.showState("empty")
        }
    }

    override fun loadMore() {}

    override fun refresh() {
        loadData(false)
    }

    override fun getTrackId(): String {
        return "DD3"
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectEvent(event: CollectChangedEvent) {
        loadData(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: ChapterIndex) {
        // Only values 0 and 1 trigger a reload; any other value is ignored.
        if (event.value == 0 || event.value == 1) {
            refresh()
        }
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    private fun showCancelDialog(position: Int, item: UserCollectItem) {
        context?.let {
            ElderDialog2.Builder(it)
                .setTitleText("取消提醒")
                .setMessage("确定取消收藏吗？")
                .setRightButton("取消", CancelListener())
                .setLeftButton("确定", object : ElderDialog2.ClickListener {
                    // The confirm button dismisses the dialog first, then starts the cancel
                    // request; the other button only dismisses.
                    override fun onClick2(dialog: Dialog?) {
                        dialog?.dismiss()
                        cancelCollect(item, position)
                    }
                })
                .build()
                .show()
        }
    }


    private class CancelListener : ElderDialog2.ClickListener {
        override fun onClick2(dialog: Dialog?) {
            dialog?.dismiss()
        }
    }

    /**
     * The row is removed only when the server reports success. onAddCollect shows nothing and
     * leaves the list unchanged.
     */
    private fun cancelCollect(item: UserCollectItem, position: Int) {
        CollectManager.cancelCollect(item.entityType, item.entityId,
            object : CollectManager.CollectListener {
                override fun onCancelCollect(result: Boolean, message: String) {
                    val resultStr = if (result) "取消成功" else "取消失败"
                    ToastUtils.showText(resultStr)
                    // position is the index captured when the dialog was opened.
                    if (result) adapter.removeAt(position)
                }

                override fun onAddCollect(result: Boolean, message: String) {

                }
            })
    }

    /**
     * Converts each item to a CollectInfoTable row. An empty list still reaches saveCollectList,
     * which then clears the local table.
     */
    private fun saveCollects(collects: List<UserCollectItem>) {
        val dbCollects = mutableListOf<CollectInfoTable>()
        for (collect in collects) {
            val db = collect.toCollectInfoTable()
            dbCollects.add(db)
        }
        CollectManager.saveCollectList(dbCollects)
    }
}
