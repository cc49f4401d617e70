/*
 * Gates and records audio downloads. checkDownloadAllowed runs a fixed chain of checks against the
 * given activity and, at the first failure, shows a dialog or opens a screen. addDownloadTask
 * starts a task through DownloadManager2 and spends one unit of a daily quota. The quota is stored
 * as "download_max_count" in "app_elder_preferences" with a default of 100. resetDailyQuota
 * restores it to 100 on the first call of each calendar day, tracked through "launch_app_date".
 * VIP users skip the quota check but still use up quota.
 */
package dalsanex.ixrovik.elder.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean
import dialog.ElderDialog2
import download.DownloadManager2
import app.prefs.SharedPrefs
import app.elder.user.UserPrefs
import app.util.StorageUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DownloadTools {
    /**
     * 判断是否为今天的第一次启动
     */
    private fun isFirstLaunchToday(): Boolean {
        val sp = SharedPrefs.instance
        val lastLaunchDate =
            sp.getString2("app_elder_preferences", "launch_app_date", "19700101")
        val now = Date()
        // Days are compared as yyyyMMdd strings in the default time zone. The stored default
        // "19700101" means that the very first call ever also returns true.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.SIMPLIFIED_CHINESE)
        val nowDate = simpleDateFormat.format(now)
        if (nowDate != lastLaunchDate) {
            // 上次启动记录不是今天，说明今天第一次启动
            sp.putString("app_elder_preferences", "launch_app_date", nowDate)
            return true
        }
        return false
    }

    /**
     * 判断当前是否有下载额度
     * @return 返回true时可进行添加下载任务等操作，返回false时不能进行操作
     * @see checkDownloadAllowed
     */
    fun hasDownloadQuota(): Boolean {
        val maxCount =
            SharedPrefs.instance.getInt2("app_elder_preferences", "download_max_count", 100)
        // A VIP always passes. Otherwise any positive remainder passes: with 1 left the check
        // allows, with 0 it refuses.
        return UserPrefs.isVipActive() || maxCount > 0
    }

    /**
     * 检查是否允许下载，此方法会检查以下条件：
     * 1. 是否有网络连接
     * 2. 如果设置为仅WiFi下载，检查当前是否为WiFi环境
     * 3. 检查下载额度是否充足
     * 4. 检查是否有足够的存储空间
     * 5. 检查该资源是否允许下载
     * 6. 检查是否满足VIP条件
     * @param needVip 是否需要检查VIP权限，非0时检查
     * @return 返回true表示允许下载，返回false表示不允许下载
     */
    fun checkDownloadAllowed(activity: AppCompatActivity, entityId:Long, entityType:Int, flags:Long, needVip:Int): Boolean {
        // The checks run in this order and return at the first failure, so each call shows at most
        // one dialog or screen.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            MessageToast.showMessage(activity, "当前无网络，请检查网络连接")
            return false
        }
        if (!NetworkUtils.isWifiConnected(activity)) {
            // 没有连接到WIFI，判断当前是否设置了，仅WIFI下载
            val onlyWifi = AppSettings.getBoolean("setting_download_with_only_wifi", true)
            if (onlyWifi) {
                val title = activity.getString(R.string.dialog_download_title)
                ElderDialog2.Builder(activity)
                    .setTitleText(title)
                    .setMessage(activity.getString(R.string.dialog_download_only_wifi_tip))
                    .setLeftAction(activity.getString(R.string.dialog_download_button_not_download)) {
                        it.dismiss()
                    }
                    .setRightAction(activity.getString(R.string.dialog_download_button_setting)) {
                        val context = it.context
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only when the dialog's
                        // context is not an Activity.
                        val intent = Intent().setClassName(context, "dalsanex.ixrovik.elder.ui.settings.DownloadSettingActivity")
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                        it.dismiss()
                    }.build().show()
                return false
            }
        }
        if (!hasDownloadQuota()) {
            // 下载数量不足，提示会员购买相关的提示
            val title = activity.getString(R.string.dialog_download_title)
            ElderDialog2.Builder(activity)
                .setTitleText(title)
                .setMessage(activity.getString(R.string.dialog_download_max_count_tip))
                .setLeftAction(activity.getString(R.string.dialog_download_button_not_download)) {
                    it.dismiss()
                }
                .setRightAction(activity.getString(R.string.dialog_download_button_vip)) {
                    val context: Context = activity
                    val intent = Intent().setClassName(context, "dalsanex.ixrovik.elder.ui.user.vip.VipActivity")
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                    it.dismiss()
                }.build().show()
            return false
        }
        if (!StorageUtils.hasEnoughFreeSpace()) {
            // 存储空间不足，提示用户释放空间
            val title = activity.getString(R.string.dialog_download_title)
            ElderDialog2.Builder(activity)
                .setTitleText(title)
                .setMessage(activity.getString(R.string.dialog_download_free_space_tip))
                .clearLeftButton()
                .setRightAction(activity.getString(R.string.dialog_download_know)) {
                    it.dismiss()
                }.build().show()
            return false
        }
        // 检查该资源是否允许下载
        val dao = AppDataBaseManager.getDatabase().resourceDetailDao()
        // Looks up the cached detail by type and id. When there is no cache row or the parse
        // yields null, isDown becomes 0 and the download is allowed; any non-zero value blocks it.
        val resDetailCache = dao.findByEntity(entityType, entityId)
        val detailEntity = if (resDetailCache != null) {
            resDetailCache.parseBookDetail()
        } else {
            null
        }
        val isDown = detailEntity?.isDown ?: 0
        if (isDown != 0){
            val title = activity.getString(R.string.dialog_download_title)
            ElderDialog2.Builder(activity)
                .setTitleText(title)
                .setMessage(activity.getString(R.string.dialog_download_can_not_down))
                .clearLeftButton()
                .setRightAction(activity.getString(R.string.dialog_download_know)) {
                    it.dismiss()
                }.build().show()
            return false
        }

        // 检查是否满足VIP条件
        if(needVip!=0 && !UserPrefs.isVipActive() && FlagBitUtils.hasAnyKnownFlag(flags)){
            val context: Context = activity
            val intent = Intent().setClassName(context, "dalsanex.ixrovik.elder.ui.user.vip.VipActivity")
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return false
        }
        return true
    }

    /**
     * 添加下载任务
     * @param downloadAudioBean 下载音频的相关信息
     */
    fun addDownloadTask(downloadAudioBean: DownloadAudioBean) {
        val downloadManager2 = DownloadManager2.getInstance(MainApplication.application)
        // One unit of quota is spent for every task added, whatever the user's VIP state.
        downloadManager2.add(downloadAudioBean).start()
        upDownloadMaxCount()
    }

    /**
     * 创建下载任务的ID，该ID用于唯一标识下载任务
     * 使用内容ID、内容类型和音频ID组合而成
     * @param entityId 内容ID（书籍/榜单）
     * @param entityType 内容类型（书籍/榜单）
     * @param audioId 音频ID
     */
    fun createMissionId2(entityType: Int, entityId: Long, audioId: Long): String {
        // The arguments are passed in type, id, audio order to DownloadAudioBean.createMissionId.
        return DownloadAudioBean.createMissionId(entityType, entityId, audioId)
    }

    /**
     * 每日重置最大下载数量
     * 当日第一次启动
     */
    fun resetDailyQuota() {
        // isFirstLaunchToday records the date itself, so a second call on the same day leaves the
        // remaining count unchanged.
        if (isFirstLaunchToday()) {
            SharedPrefs.instance.putInt("app_elder_preferences", "download_max_count", 100)
        }
    }

    /**
     * 更新下载最大数量剩余
     */
    fun upDownloadMaxCount(sub: Int = 1) {
        val maxNum = SharedPrefs.instance.getInt2("app_elder_preferences", "download_max_count", 100)
        // The result is clamped at zero. With 1 left and sub 1 the store gets 0; with 0 left it
        // stays 0 instead of becoming -1. A negative sub raises the count.
        var subVal: Int = maxNum - sub
        if (subVal < 0) subVal = 0
        SharedPrefs.instance.putInt("app_elder_preferences", "download_max_count", subVal)
    }
}
