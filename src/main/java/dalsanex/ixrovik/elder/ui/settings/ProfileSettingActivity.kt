/*
 * Lets the user view and edit their profile: avatar, nickname, sex, birthday and city. onCreate
 * fills each row from UserPrefs. Each row click then does one of three things: it opens another
 * activity for a result (nickname 100, address 101), shows an in-place menu or date picker, or
 * starts the avatar pipeline. That pipeline runs camera capture (200) or gallery pick (201), then
 * system crop (210), compression and upload. Field edits go through saveProfile, which calls the
 * server and writes accepted values back to UserPrefs. Any success sets profileUpdated, and
 * onDestroy turns that into a single UserInfoChangeEvent on the default EventBus before disposing
 * pending requests.
 */
package dalsanex.ixrovik.elder.ui.settings

import app.elder.user.UserPrefs
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.elder.account2.ElderAccountApi
import area.AreaUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.UserInfo
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.utils.NetworkUtils
import dalsanex.ixrovik.elder.utils.ToastUtils
import dalsanex.ixrovik.elder.utils.UriGrantHelper
import dalsanex.ixrovik.elder.view.SettingItemView
import org.greenrobot.eventbus.EventBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import dialog.ElderDialog
import dialog.TimePickerDialog
import chapter.UserInfoChangeEvent
import grant.PermissionResult
import loading.dialog.LoadingDialog
import permission.PermissionManager
import io.reactivex.schedulers.Schedulers
import util.DateUtils
import util.FileUtils
import app.util.ImageUtils
import util.MediaUtils
import app.util.StringUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ProfileSettingActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mContext: Context
    private lateinit var mUserIconIV: ImageView
    private lateinit var mUserNameView: SettingItemView
    private lateinit var mUserSexView: SettingItemView
    private lateinit var mUserBirthdayView: SettingItemView
    private lateinit var mUserCityView: SettingItemView
    /**
     * Holds the avatar upload and profile update subscriptions so onDestroy can dispose them
     * together.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * One shared dialog, shown while a request is in flight and dismissed in each observer's
     * onNext or onError; it is built at the end of onCreate, before any click can start a request.
     */
    private lateinit var mCommonLoadingDialog: LoadingDialog
    /**
     * Set once a save or upload succeeds and never reset; read only in onDestroy to decide whether
     * to broadcast a change event.
     */
    private var profileUpdated = false

    override fun getTrackId(): String {
        return "DN2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_profile)
        mContext = this
        mUserIconIV = findViewById(R.id.setting_profile_head_pic)
        mUserNameView = findViewById(R.id.setting_profile_nickname)
        mUserSexView = findViewById(R.id.setting_profile_gender)
        mUserBirthdayView = findViewById(R.id.setting_profile_birthday)
        mUserCityView = findViewById(R.id.setting_profile_address)

        findViewById<View>(R.id.setting_profile_head).setOnClickListener(this)
        mUserNameView.setOnClickListener(this)
        mUserSexView.setOnClickListener(this)
        mUserBirthdayView.setOnClickListener(this)
        mUserCityView.setOnClickListener(this)

        bindUserInfo()

        mCommonLoadingDialog = LoadingDialog.create(this)
        mCommonLoadingDialog.setMessageAndIcon("正在提交...", null)
    }

    /**
     * Fills the rows from the locally stored profile rather than from the server. Empty values
     * show the placeholder string, and the avatar shows the default head drawable both while
     * loading and on error, cropped to a circle.
     */
    private fun bindUserInfo() {
        val userInfo = UserPrefs.getUserInfo()
        val requestBuilder =
            Glide.with(this)
                .load(userInfo.cover)
                .placeholder(R.drawable.icon_default_head)
                .error(R.drawable.icon_default_head)
                .apply(RequestOptions.circleCropTransform())
        requestBuilder.into(mUserIconIV)

        mUserNameView.setDescText(textOrPlaceholder(userInfo.nickname))
        mUserBirthdayView.setDescText(textOrPlaceholder(userInfo.birthday))
        mUserSexView.setDescText(textOrPlaceholder(UserPrefs.getSex()))

        // The city row is filled only after AreaUtils finishes loading area data, since turning
        // stored area ids into text depends on it.
        AreaUtils.loadAreas(this) { this.updateCityView(userInfo, it) }
    }

    private fun updateCityView(userInfo: UserInfo, list: List<*>?) {
        val cityText = AreaUtils.formatAreaIds(userInfo.areaIds)
        mUserCityView.setDescText(textOrPlaceholder(cityText))
    }

    /**
     * Used as the doOnNext hook of the avatar upload, so the flag is set before onNext shows the
     * result; a false result leaves it unchanged.
     */
    private fun markProfileUpdated(result: Boolean) {
        if (result) {
            profileUpdated = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled sub-activity is dropped for every request code, so backing out of camera,
        // gallery or crop leaves the profile untouched.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            // Only the row text is refreshed from the "result" extra; no saveProfile call is made
            // for this code.
            100 -> {
                if (data == null) {
                    return
                }
                data.getStringExtra("result")?.let {
                    setDescForRequest(100, it)
                }
            }
            // The address screen returns display text under "result" and the id under "areaId";
            // only the id is sent to the server, with every other field passed as null.
            101 -> {
                if (data == null) {
                    return
                }
                data.getStringExtra("result")?.let {
                    setDescForRequest(101, it)
                }
                data.getStringExtra("areaId")?.let {
                    saveProfile(null, null, null, it)
                }
            }
            201 -> {
                if (data == null) {
                    return
                }
                // Gallery pick: GIF images are rejected with a toast before cropping; otherwise
                // the picked URI goes to startCrop.
                if (MediaUtils.isGif(this, data)) {
                    ToastUtils.showResToast(R.string.setting_profile_tips_gif_error)
                    return
                }
                val uri = data.data ?: return
                startCrop(uri)
            }
            // The camera wrote to tmpAvatarPath through the output extra, so no intent data is
            // needed; that file is cropped next.
            200 -> startCrop(getUriForPath(tmpAvatarPath!!) ?: return)
            210 -> {
                // The crop activity wrote tmpCropAvatarPath (return-data is false), so the image
                // is read from that file; a null bitmap or one of height zero ends here.
                val map = ImageUtils.readBitmap(this, getUriForPath(tmpCropAvatarPath!!)) ?: return
                if (map.height == 0) {
                    return
                }
                // Compresses to a per-user PNG under FileUtils.dirPath(), e.g. user id 42 gives
                // "42_avatar.png", overwriting any earlier file of that name.
                val destSize: Uri = ImageUtils.compressBitmap(
                    map,
                    500,
                    FileUtils.dirPath() + UserPrefs.getUserId() + "_avatar.png"
                )
                // The network check comes after compression, so an offline attempt still leaves
                // the compressed file on disk but uploads nothing.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.showResToast(R.string.tips_net_error)
                    return
                }
                mCommonLoadingDialog.show()
                // The observer receives a Boolean that selects between the success and failure
                // toasts; a stream error shows the failure toast too.
                disposables.add(
                    ElderAccountApi.uploadCover("", 1, destSize)
                        .subscribeOn(Schedulers.io())
                        .doOnNext { this.markProfileUpdated(it) }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<Boolean>() {
                            override fun onError(e: Throwable) {
                                mCommonLoadingDialog.dismiss()
                                ToastUtils.showResToast(R.string.setting_profile_upload_error)
                            }

                            override fun onComplete() {
                            }

                            override fun onNext(t: Boolean) {
                                mCommonLoadingDialog.dismiss()
                                if (t) {
                                    ToastUtils.showResToast(R.string.setting_profile_upload_success)
                                    // Memory and disk caches are skipped because every upload
                                    // reuses the same file path, and Glide could otherwise show
                                    // the earlier avatar cached for that path.
                                    val requestBuilder =
                                        Glide.with(mContext)
                                            .load(File(destSize.path))
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .placeholder(R.drawable.icon_default_head)
                                            .error(R.drawable.icon_default_head)
                                            .apply(RequestOptions.circleCropTransform())
                                    requestBuilder.into(mUserIconIV)
                                } else {
                                    ToastUtils.showResToast(R.string.setting_profile_upload_error)
                                }
                            }
                        })
                )
            }
            else -> {
            }
        }
    }

    /**
     * Maps a request code back to its row; codes other than 100 and 101 change nothing.
     */
    private fun setDescForRequest(requestCode: Int, desc: String) {
        if (requestCode == 100) {
            mUserNameView.setDescText(desc)
        } else if (requestCode == 101) {
            mUserCityView.setDescText(desc)
        }
    }

    public override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.setting_profile_head -> showAvatarChooser()
            R.id.setting_profile_nickname -> {
                val intent = Intent(this, ModifyNickNameActivity::class.java)
                startActivityForResult(intent, 100)
                return
            }
            // Sex is chosen from a two-item menu; onSexSelected reads the chosen label rather than
            // the position.
            R.id.setting_profile_gender ->
                ElderDialog.MenuBuilder(this)
                    .setItems(arrayOf("男", "女"))
                    .setOnItemClickListener { parent, view, position, id ->
                        this@ProfileSettingActivity.onSexSelected(
                            parent,
                            view,
                            position,
                            id
                        )
                    }
                    .build()
                    .show()
            R.id.setting_profile_address -> {
                val addressIntent = Intent(this, AddressSettingActivity::class.java)
                startActivityForResult(addressIntent, 101)
                return
            }
            R.id.setting_profile_birthday -> {
                // Opens the picker at the stored birthday, or at "1970-10-1" when none is stored.
                showBirthdayPicker(UserPrefs.getUserInfo().birthday ?: "1970-10-1")
                return
            }
            else -> {
            }
        }
    }

    /**
     * Shows a toast and sends nothing when offline. On status 0, doOnNext stores the arguments in
     * UserPrefs and sets profileUpdated before onNext shows the success toast.
     */
    private fun saveProfile(nickName: String?, sex: Int?, birthday: String?, areaId: String?) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showResToast(R.string.tips_net_error)
            return
        }
        mCommonLoadingDialog.show()
        disposables.add(
            ElderAccountApi.updateProfile(nickName, sex, birthday, areaId)
                .doOnNext { result ->
                    if (result.status == 0) {
                        UserPrefs.putValue("nickName", nickName)
                        UserPrefs.putValue("sex", sex)
                        UserPrefs.putValue("birthday", birthday)
                        UserPrefs.putValue("areaIds", areaId)
                        profileUpdated = true
                    }
                }
                .subscribeWith(object :
                    io.reactivex.observers.DisposableObserver<dalsanex.ixrovik.elder.model.DataResult<*>>() {
                    override fun onError(e: Throwable) {
                        mCommonLoadingDialog.dismiss()
                        ToastUtils.showResToast(R.string.setting_profile_update_error)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(value: dalsanex.ixrovik.elder.model.DataResult<*>) {
                        mCommonLoadingDialog.dismiss()
                        // A non-zero status shows the server's msg when it is non-empty, else the
                        // generic update error; msg null and msg "" both fall back.
                        if (value.status == 0) {
                            ToastUtils.showResToast(R.string.setting_profile_update_success)
                        } else {
                            val msg = value.msg
                            ToastUtils.showText(
                                if (msg?.isNotEmpty() == true) msg else getString(
                                    R.string.setting_profile_update_error
                                )
                            )
                        }
                    }
                })
        )
    }

    private fun onSexSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The menu items are plain strings, so the cast holds; UserPrefs.sexToCode turns the label
        // into the code that is saved.
        val sexText = parent.getItemAtPosition(position) as String
        mUserSexView.setDescText(sexText)
        saveProfile(null, UserPrefs.sexToCode(sexText), null, null)
    }

    private fun showBirthdayPicker(initialBirthday: String) {
        val fromDate = Calendar.getInstance()
        // Calendar months are zero-based, so 9 is October; this 1 October 1970 date is the start
        // point whenever parsing the stored birthday throws.
        fromDate.set(1970, 9, 1)
        val selectedDate = try {
            val date = DateUtils.parse(initialBirthday, "yyyy-MM-dd")
            Calendar.getInstance().apply { time = date }
        } catch (e: Exception) {
            fromDate
        }
        val dialog = TimePickerDialog(this, object : TimePickerDialog.TimeSelectListener {
            // Per-listener timestamp for the 300 ms guard. With callbacks at 1000 ms and 1200 ms
            // the second is dropped; one at 1400 ms is accepted, since 1400 - 1000 > 300.
            private var lastSelectTime = 0L
            override fun onTimeSelect(time: Date) {
                val now = System.currentTimeMillis()
                // Ignore repeated callbacks that arrive within 300 ms
                if (now - lastSelectTime > 300) {
                    lastSelectTime = now
                    // The same yyyy-MM-dd pattern is used for display, for the saved value and for
                    // parsing when the picker opens.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    mUserBirthdayView.setDescText(format.format(time))
                    saveProfile(null, null, format.format(time), null)
                }
            }
        }, initialDate = selectedDate)
        // Caps the selectable range at the current time, so a future birthday cannot be chosen.
        dialog.setRange(max = System.currentTimeMillis())
        dialog.show()
    }

    private fun showAvatarChooser() {
        ElderDialog.MenuBuilder(this)
            .setItems(arrayOf("拍照", "从手机相册选择"))
            .setOnItemClickListener { parent, view, position, id ->
                this.onAvatarChooserItemClick(
                    parent,
                    view,
                    position,
                    id
                )
            }
            .build()
            .show()
    }

    private fun onAvatarChooserItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is the camera item and 1 the gallery item, matching the order of the menu
        // array.
        when (position) {
            0 -> {
                // A result of 0 is PERMISSION_GRANTED. If the camera is already allowed, capture
                // starts at once; otherwise an explanation dialog comes first, and the permission
                // is requested only when its agree button is pressed.
                if (ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.CAMERA"
                    ) == 0
                ) {
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    // The output extra makes the camera write the photo to tmpAvatarPath, which
                    // request 200 then crops.
                    intent.putExtra("output", getUriForPath(tmpAvatarPath!!))
                    startActivityForResult(intent, 200)
                } else {
                    ElderDialog.MessageBuilder(this)
                        .setTitle2("权限申请说明")
                        .setMessage("知声将请求相机和存储权限用于拍摄照片、存储照片和上传头像图片等功能。")
                        .addButton("不同意")
                        .addButton("同意") { dialog ->
                            requestCameraPermission(
                                dialog
                            )
                        }
                        .build()
                        .show()
                }
            }
            1 -> {
                // The gallery branch checks only read access. FileUtils.prepare() runs before the
                // pick, and a device with no app for the PICK intent gets a toast instead of a
                // crash.
                if (ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    ) == 0
                ) {
                    FileUtils.prepare()
                    try {
                        val intent = Intent("android.intent.action.PICK")
                        intent.type = "image/*"
                        startActivityForResult(intent, 201)
                    } catch (e: Exception) {
                        ToastUtils.showText("未发现可用图库")
                    }
                } else {
                    ElderDialog.MessageBuilder(this)
                        .setTitle2("温馨提示")
                        .setMessage("知声请求存储权限用于设备本地音频扫描、展示和播放，图片、音视频内容上传和下载（如头像图片上传/更换等），发送图片/视频以反馈问题，反馈日志上传等功能。")
                        .setCanceledOnTouchOutside(false)
                        .addButton("不同意")
                        .addButton("同意") { dialog ->
                            requestStoragePermission(
                                dialog
                            )
                        }
                        .build()
                        .show()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Requests camera and both storage permissions together; capture starts only when the combined
     * result is granted, and nothing is shown on denial.
     */
    private fun requestCameraPermission(dialog: ElderDialog) {
        PermissionManager.getInstance().request(
            this,
            { this.onCameraPermissionResult(it) },
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        )
    }

    private fun onCameraPermissionResult(result: PermissionResult) {
        if (result.granted) {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            intent.putExtra("output", getUriForPath(tmpAvatarPath!!))
            startActivityForResult(intent, 200)
        }
    }

    private fun requestStoragePermission(dialog: ElderDialog) {
        PermissionManager.getInstance().request(
            this,
            { this.onStoragePermissionResult(it) },
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        )
    }

    /**
     * Same steps as the gallery branch of onAvatarChooserItemClick, reached once PermissionManager
     * reports the storage permissions granted.
     */
    private fun onStoragePermissionResult(result: PermissionResult) {
        if (result.granted) {
            FileUtils.prepare()
            try {
                val intent = Intent("android.intent.action.PICK")
                intent.type = "image/*"
                startActivityForResult(intent, 201)
            } catch (e: Exception) {
                ToastUtils.showText("未发现可用图库")
            }
        }
    }

    /**
     * Asks a crop activity for a 1:1, 500x500 PNG written to tmpCropAvatarPath; the result returns
     * as request 210.
     */
    private fun startCrop(uri: Uri) {
        val outUri = getUriForPath(tmpCropAvatarPath!!) ?: return
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 500)
        intent.putExtra("outputY", 500)
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        intent.putExtra("output", outUri)
        // From API 24 the output is a content URI, so write access must be granted to every app
        // that can handle the crop intent.
        if (Build.VERSION.SDK_INT >= 24) {
            UriGrantHelper.addGrantFlags(intent, false)
            UriGrantHelper.grantToResolvers(this, intent, outUri, true)
        }
        // return-data false keeps the bitmap out of the result intent; case 210 reads the output
        // file instead.
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, 210)
    }

    private fun getUriForPath(path: String): Uri? {
        return if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(this, applicationInfo.processName + ".fileprovider", File(path))
        } else {
            Uri.fromFile(File(path))
        }
    }

    private fun textOrPlaceholder(text: String?): String {
        // Returns the text unchanged unless StringUtils.isEmpty reports it empty, e.g. "Tom" stays
        // "Tom" while "" becomes the empty-item string.
        return if (StringUtils.isEmpty(text)) getString(R.string.setting_profile_item_empty) else text!!
    }

    /**
     * The event is posted only when something was saved, so listeners refresh once per visit
     * rather than once per edit; disposing afterwards drops any pending request callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (profileUpdated) {
            EventBus.getDefault().post(UserInfoChangeEvent())
        }
        disposables.dispose()
    }

    companion object {
        // Temporary files for the captured photo and the cropped avatar
        private val tmpAvatarPath = FileUtils.dirPath() + "tmp_avatar.jpg"
        /**
         * Both paths sit in FileUtils.dirPath() and are reused for every attempt, so each capture
         * or crop overwrites the previous one.
         */
        private val tmpCropAvatarPath = FileUtils.dirPath() + "tmp_avatar_crop.jpg"
    }
}
