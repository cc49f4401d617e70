/*
 * Keeps server-clock bookkeeping in AppSettings: the latest server time seen, an interval value
 * and a count of system clock changes. syncServerTime stores a UserInfo's serverTime only when it
 * is newer than the saved one, then zeroes the interval and the change count. onSystemTimeChanged
 * increments the count. registerReceivers connects time-change and connectivity broadcasts to
 * receiver instances. requestServerTime starts a user-info request on the IO scheduler and keeps
 * its subscription in a shared CompositeDisposable.
 */
package dalsanex.ixrovik.elder.utils

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.elder.account2.RemoteApi
import dalsanex.ixrovik.elder.model.UserInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import unnamed.getUserInfo

object ServerTimeManager {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * 保存距上次更新服务器时间的间隔
     */
    private fun saveServerTimeInterval(interval: Long) {
        AppSettings.putLong("last_update_server_time_interval", interval)
    }

    /**
     * 保存系统时间变化的次数
     */
    private fun saveSysTimeChangeCount(count: Int) {
        AppSettings.putInt("sys_time_change_count", count)
    }

    /**
     * 系统时间变化次数加一
     */
    fun onSystemTimeChanged() {
        val currentCount = AppSettings.getInt("sys_time_change_count", 0)
        saveSysTimeChangeCount(currentCount + 1)
    }

    /**
     * 注册系统时间变化和网络变化的广播接收器
     */
    fun registerReceivers(application: Application) {
        // 注册系统时间变化广播接收器
        val timeChangeFilter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
        }
        // Each call registers fresh receiver instances, so calling registerReceivers twice
        // delivers every broadcast twice.
        application.registerReceiver(TimeChangeReceiver(), timeChangeFilter)

        // 注册网络变化广播接收器
        val networkFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        application.registerReceiver(NetWorkChangeReceiver(), networkFilter)
    }

    /**
     * 同步服务器时间
     */
    fun syncServerTime(data: UserInfo?) {
        if (data == null) {
            return
        }

        val newTime = data.serverTime
        val sharedTime = AppSettings.getLong("server_time", 0L)

        // Equal or older times change nothing, counters included: saved 1000 and new 900 returns
        // early. The first sync compares against the default 0.
        if (newTime <= sharedTime) {
            return
        }

        //保存新的服务器时间
        AppSettings.putLong("server_time", newTime)
        saveServerTimeInterval(0L)
        saveSysTimeChangeCount(0)
    }

    /**
     * 发起请求并加入订阅管理
     */
    fun requestServerTime() {
        val req = RemoteApi.getUserInfo()
        val subscribe = req
            .subscribeOn(Schedulers.io())
            .subscribe()
        compositeDisposable.add(subscribe)
    }
}
