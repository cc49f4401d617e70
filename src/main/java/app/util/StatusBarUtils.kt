/*
 * Sets whether the status bar shows dark or light icons and text, and reads the status bar height.
 * setStatusBarLightMode tries three routes in order: first setMiuiStatusBarDarkIcon, which is
 * gated on a system property, then WindowFlagUtils for one brand, then the standard API 23
 * light-status-bar flag. It returns an integer code for the route that succeeded. The
 * property-gated route gets its value by running getprop in a child process, then parses the
 * version text to choose between window flags and reflection. No state is kept between calls, and
 * each method acts only on the Window or Context passed to it.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object StatusBarUtils {

    /**
     * Looks up the platform's status_bar_height dimension by name. Returns 0 for a null context or
     * when the lookup yields id 0, otherwise the size in pixels.
     */
    fun getStatusBarHeight(context: Context?): Int {
        var result = 0
        if (context == null) return result
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 解析系统属性
     * @param propName 属性名
     */
    private fun getSystemProperty(propName: String): String? {
        val line: String
        var input: BufferedReader? = null
        try
        {
            // Reads only the first line of the command's output. An IOException while starting the
            // process or reading yields null.
            val p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p!!.inputStream), 1024)
            line = input!!.readLine()
            return line
        } catch (ex: IOException)
        {
            return null
        } finally
        {
            // Runs on success and failure alike; an IOException while closing is ignored.
            if (input != null)
            {
                try
                {
                    input!!.close()
                } catch (e: IOException)
                {
                }
            }
        }
    }

    /**
     * MIUI 版本号是否高于 V8.
     */
    fun isMiuiVersionAbove8(versionName: String): Boolean {
        try
        {
            // Drops the first character and parses the rest as an integer, so "V10" gives 10 and
            // returns true while "V8" gives 8 and returns false. Any parse error prints the stack
            // trace and falls through to false.
            return Integer.valueOf(versionName.substring(1)) > 8
        } catch (ex: Exception)
        {
            ex.printStackTrace()
        }

        return false
    }

    /**
     * 判断状态栏文字颜色、系统 icon 颜色是否能设置为深色、黑色
     */
    fun supportsDarkStatusBarIcon(): Boolean {
        val api = Build.VERSION.SDK_INT
        val brand = Build.BRAND
        // The two brand names are compared case-insensitively, and any device on API 23 or later
        // passes whatever its brand.
        return brand.equals("meizu", ignoreCase = true) || brand.equals("xiaomi", ignoreCase = true) || api >= 23
    }

    /**
     * 设置魅族手机状态栏字体颜色（黑色 or 白色）.
     *
     * @param window
     * @param dark
     * @return
     */
    fun setMeizuStatusBarDarkIcon(window: Window?, dark: Boolean): Boolean {
        if (window != null)
        {
            try
            {
                // Any exception here, including a failed cast of the context to Activity, lands in
                // the empty catch and yields false.
                WindowFlagUtils.setStatusBarDarkIcon(window.getContext() as Activity, dark)

                return true
            } catch (e: Exception)
            {

            }

        }
        return false
    }

    /**
     * 设置小米手机 MIUI 状态栏字体颜色（黑色 or 白色）.
     * @param window
     * @param dark
     * @return
     */
    fun setMiuiStatusBarDarkIcon(window: Window?, dark: Boolean): Boolean {
        var result = false
        val versionName = getSystemProperty("ro.miui.ui.version.name")
        val empty = StringUtils.isEmpty(versionName)
        // An empty property returns false before the window is touched, letting
        // setStatusBarLightMode move on to its next route.
        if (empty) return false
        // A parsed version above 8 on API 23+ uses the standard flag; every other non-empty
        // version goes to the reflection branch.
        if (versionName != null && isMiuiVersionAbove8(versionName) && android.os.Build.VERSION.SDK_INT >= 23)
        {
            if (dark)
            {
                window!!.addFlags(0x80000000.toInt())
                // Assigning replaces all earlier visibility flags with only the light-status-bar
                // flag.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else
            {
                // Clears only the light-status-bar bit and keeps the other visibility flags.
                window!!.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            //miuiv8
            result = true
        } else
        {
            //miuiv5/6/7:
            if (window != null)
            {
                val clazz = window.javaClass
                try
                {
                    // Reads the dark-mode flag value from the vendor LayoutParams class and passes
                    // it to the window's setExtraFlags(value, mask). A missing class, field or
                    // method is swallowed and leaves result false.
                    val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    val darkModeFlag = field.getInt(layoutParams)
                    val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    //只需要状态栏.
                    if (dark)
                    {
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag)//状态栏黑色字体
                    } else
                    {
                        extraFlagField.invoke(window, 0, darkModeFlag)//清除黑色字体
                    }
                    result = true
                } catch (e: Exception)
                {
                }

            }
        }
        return result

    }

    /**
     * 为系统状态栏设置字体颜色
     * @param activity
     * @param dark     true 为 深色模式，false为 白色模式
     * @return type 0：不支持、1：小米、2：魅族、3：安卓原生系统
     */
    fun setStatusBarLightMode(activity: Activity, dark: Boolean): Int {
        // The property-gated route runs first on every device, so the brand check and the API 23
        // route run only when it returns false. Below API 23 with no route succeeding, the result
        // stays 0.
        var result = 0
        val api = Build.VERSION.SDK_INT
        val window = activity.window
        if (setMiuiStatusBarDarkIcon(window, dark))
        {//小米
            result = 1

        } else if ("Meizu".equals(Build.BRAND) && setMeizuStatusBarDarkIcon(window, dark))
        {
            //魅族
            result = 2
        } else if (api >= 23)
        {
            //6.0及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (dark)
                // Both modes set LAYOUT_FULLSCREEN, so content is laid out under the status bar
                // either way.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            else
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The transparent colour is only applied because translucent status was cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added first.
            window.statusBarColor = Color.TRANSPARENT
            result = 3

        }

        return result
    }


}
