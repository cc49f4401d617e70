package dalsanex.ixrovik.elder

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start command's host (README "Start"), not a test: it starts the stub server, then the app as
 * a launcher does, lets it run on Robolectric's clock, and for each screen it reaches prints the
 * activity and the visible texts and saves a picture under target/screens/.
 * `-Dstart.uri=lazyelder://...` starts it from a deep link instead. Kept out of the default test
 * run (surefire excludes in the pom).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // the app's server: the stub server on this machine (started once per JVM)
        println("start: stub server at ${StubServer.startShared()}")
        val app = RuntimeEnvironment.getApplication()
        // the user has answered yes to what the app asks for
        val requested = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested)

        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).first().activityInfo.name
        val uri = System.getProperty("start.uri")
        var intent: Intent? = (if (uri.isNullOrEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setClassName(app, launcher)

        var screen = 0
        val services = mutableSetOf<String>()
        while (intent != null && screen < 8) {
            val name = intent.component!!.className
            val cls = try {
                Class.forName(name).asSubclass(Activity::class.java)
            } catch (e: ClassNotFoundException) {
                println("start: $name is not in the build yet")
                return
            }
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // the services that the app started run, as Android runs them (a binding counts as a start)
            generateSequence { shadowOf(app).nextStartedService }.filter { services.add(it.component!!.className) }.toList()
                .forEach { Robolectric.buildService(Class.forName(it.component!!.className).asSubclass(Service::class.java), it).create().startCommand(0, 1) }
            ShadowLooper.idleMainLooper()
            show(++screen, activity)
            // run the app's clock until it opens its next screen (at most 10 s of app time)
            intent = null
            for (step in 0 until 100) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                intent = shadowOf(activity).nextStartedActivity
                if (intent != null) break
            }
        }
    }

    private fun show(n: Int, activity: Activity) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("screen $n: ${activity.javaClass.name}")
        texts.forEach { println("  text: $it") }

        val width = root.width.takeIf { it > 0 } ?: 720
        val height = root.height.takeIf { it > 0 } ?: 1280
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(n, activity.javaClass.simpleName))
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.path}")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && !view.text.isNullOrBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
