/*
 * Shows the user's recently listened items from two sources that feed the same adapter. loadData
 * fetches through RecentListenSync and converts each response. onResume's loadSyncRecords reads
 * the visible rows of the local sync table. Both run on the io scheduler, deliver on the main
 * thread into a ListObserver, and register it in disposables. Deleting a row sends its local sync
 * entity through RemoteApi.observeRecentSync, and only a successful call removes the local row and
 * the list row.
 */
package dalsanex.ixrovik.elder.ui.user.home

import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen
import dalsanex.ixrovik.elder.ui.base.simplerecycler.ListObserver
import dalsanex.ixrovik.elder.ui.user.home.model.UserListenRecentItem
import dalsanex.ixrovik.elder.utils.MessageToast
import dalsanex.ixrovik.elder.utils.RecentListenSync
import dalsanex.ixrovik.elder.utils.Refreshable
import dalsanex.ixrovik.elder.utils.toUserListenRecentItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import chapter.ChapterIndex
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.adapter.BaseListAdapter
import app.elder.user.UserPrefs
import adapter.UserRecentListenAdapter

class UserListenRecentFragment : UserHomeListFragment<UserListenRecentItem>(), Refreshable, UserRecentListenAdapter.OnItemDeletedListener {

    override fun createAdapter(): BaseListAdapter<UserListenRecentItem> {
        return UserRecentListenAdapter(this)
    }

    override fun loadData(isRefresh: Boolean) {
        // When isRefresh is true, the stored refer id is the starting index; otherwise an empty id
        // is sent. refresh() and the login handler both pass false.
        val lastIndexId = if (isRefresh) UserPrefs.getRecentListenReferId() else ""
        val observer = ListObserver(this, isRefresh, false, 100)
        RecentListenSync.fetchRecentListObservable(lastIndexId)
            .map { it.map { response -> response.toUserListenRecentItem() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        disposables.add(observer)
    }

    override fun loadMore() {}

    override fun refresh() {
        loadData(false)
    }

    override fun getTrackId(): String {
        return "DD1"
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: ChapterIndex) {
        // Only values 0 and 1 reload; any other value is ignored.
        if (event.value == 0 || event.value == 1) {
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        loadSyncRecords()
    }

    // Shows the locally stored recent-listen records
    private fun loadSyncRecords() {
        val observer = ListObserver(this, false, false, 100)
        // Emits the visible list once and completes, so the observer gets a single snapshot; an
        // empty table yields an empty list.
        Observable.create<List<SyncRecentListen>> {
            val result = AppDataBaseManager.getDatabase().syncRecentListenDao().findVisible()
            it.onNext(result)
            it.onComplete()
        }   .map { it.map { entity -> entity.toUserListenRecentItem() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        disposables.add(observer)
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun onDeleteItem(i: Int, item: UserListenRecentItem) {
        deleteRecentListen(i, item)
    }

    private fun deleteRecentListen(i: Int, item: UserListenRecentItem) {
        // This lookup runs on the calling thread; if no local entity matches the item's type and
        // id, nothing is sent and the row stays.
        val entity = AppDataBaseManager.getDatabase().syncRecentListenDao().findByEntity(item.entityType, item.entityId)
        if (entity != null) {
            RemoteApi.observeRecentSync(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread after the server call succeeds, keeping the local
                    // table and the list in step.
                    AppDataBaseManager.getDatabase().syncRecentListenDao().delete(entity)
                    adapter.removeAt(i)
                }) {
                    // On error, both the local row and the list row stay unchanged.
                    context?.let {
                        MessageToast.showMessage(it, "删除失败")
                    }
                }
        }
    }
}
