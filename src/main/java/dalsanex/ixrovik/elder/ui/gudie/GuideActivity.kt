/*
 * Runs a three-page onboarding pager and then opens the home screen. On creation it stores the
 * current app version code in preferences, then wires a ViewPager, a row of dot indicators and a
 * single action button. Each page change goes through showPage, which records currentPage,
 * highlights the matching dot and swaps the button drawable; onNextClicked reads currentPage to
 * either advance the pager or, on the last page, launch HomeActivity and finish. The three image
 * arrays and the button-selector array are indexed by the same page position, so they must all
 * keep the same length.
 */
package dalsanex.ixrovik.elder.ui.gudie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import config.AppInfo
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import app.guide.GuideFragment
import app.prefs.SharedPrefs
import java.util.ArrayList

class GuideActivity : BaseActivity() {
    /**
     * Index of the page shown now; written only by showPage and read by onNextClicked to decide
     * between advancing and leaving.
     */
    private var currentPage: Int = 0
    private lateinit var viewPager: ViewPager
    private lateinit var pointLayout: LinearLayout
    private lateinit var actionButton: ImageView
    private val pointViews: ArrayList<ImageView> = ArrayList<ImageView>()

    override fun getTrackId(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activit_guide)
        // Written before any page is shown, so the stored version is updated even if the user
        // leaves the guide early.
        SharedPrefs.putInt("app_elder_preferences", "gudie_show_version", AppInfo.versionCode())
        initView()
    }


    /**
     * 初始化视图
     */
    private fun initView() {
        viewPager = findViewById<ViewPager>(R.id.viewPager)
        pointLayout = findViewById<LinearLayout>(R.id.pointLayout)
        actionButton = findViewById<ImageView>(R.id.btnIV)
        actionButton.setOnClickListener(this::onNextClicked)

        // The adapter is an inner class so its getItem can call chooseImageForScreen, which needs
        // this activity's resources.
        viewPager.setAdapter(supportFragmentManager?.let { GuidePagerAdapter(it) })

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
        // Builds the dots last because showPage(0) inside it reads actionButton and pointViews,
        // both set up above.
        addIndicators()
    }

    /**
     * 点击了下一步
     */
    private fun onNextClicked(view: View) {
        // 最后一页
        if (currentPage == buttonSelectors.size - 1) {
            // With three selectors the last page is index 2, so a tap there leaves the guide
            // instead of calling setCurrentItem(3).
            startActivity(Intent(this@GuideActivity, HomeActivity::class.java))
            finish()
            return
        }
        viewPager.setCurrentItem(currentPage + 1)
    }

    /**
     * 按屏幕宽高比选择引导图
     */
    private fun chooseImageForScreen(index: Int): Int {
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        // Width divided by height picks the image set: a 1080x2340 screen gives about 0.46 and
        // takes the 1242x2688 set, 1080x1920 gives 0.5625 and takes the 1080x1920 set, and
        // 1536x2048 gives 0.75 and takes the 1536x2048 set. A landscape screen gives more than 1
        // and also falls into the last set.
        val d = (widthPixels.toFloat() / heightPixels.toFloat()).toDouble()
        if (d < 0.53) {
            return guideImages1242x2688[index]
        } else if (0.53 <= d && d <= 0.66) {
            return guideImages1080x1920[index]
        } else {
            return guideImages1536x2048[index]
        }
    }

    /**
     * 添加图
     */
    private fun addIndicators() {
        // One dot per page, counted from the 1080x1920 array, which is also the adapter's page
        // count through guideImages.
        for (i in guideImages1080x1920.indices) {
            val pointView = ImageView(this)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // Sizes and margins are set in raw pixels, not dp, so the dots look smaller on denser
            // screens.
            layoutParams.width = 24
            layoutParams.height = 24
            layoutParams.leftMargin = 10
            layoutParams.rightMargin = 10
            pointLayout.addView(pointView, layoutParams)
            pointViews.add(pointView)
        }
        showPage(0)
    }

    private fun showPage(page: Int) {
        this.currentPage = page

        // Every dot is first reset to the normal drawable, so only the selected page's dot stays
        // highlighted.
        for (i in pointViews.indices) {
            pointViews[i].setImageResource(R.drawable.pic_indicator_nor)
        }
        pointViews[page].setImageResource(R.drawable.pic_indicator_sel)

        actionButton.setImageResource(buttonSelectors[page])
    }

    inner class GuidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return GuideFragment.newInstance(
                position,
                chooseImageForScreen(position),
                buttonSelectors.get(position)
            )
        }


        override fun getCount(): Int {
            // Page count comes from the 1080x1920 array; chooseImageForScreen and buttonSelectors
            // must have an entry for every index below it.
            return GuideActivity.guideImages.size
        }
    }

    companion object {
        /**
         * 不同屏幕宽高比使用不同分辨率的引导图
         */
        private val guideImages1080x1920 = intArrayOf(
            R.drawable.guide_new_01_1080x1920,
            R.drawable.guide_new_02_1080x1920,
            R.drawable.guide_new_03_1080x1920
        )

        private val guideImages1242x2688 = intArrayOf(
            R.drawable.guide_new_01_1242x2688,
            R.drawable.guide_new_02_1242x2688,
            R.drawable.guide_new_03_1242x2688
        )

        private val guideImages1536x2048 = intArrayOf(
            R.drawable.guide_new_01_1536x2048,
            R.drawable.guide_new_02_1536x2048,
            R.drawable.guide_new_03_1536x2048
        )

        val guideImages: IntArray
            get() = guideImages1080x1920

        private val guideButtonSelectors = intArrayOf(
            R.drawable.gudie_btn_01_selector,
            R.drawable.gudie_btn_02_selector,
            R.drawable.gudie_btn_03_selector
        )

        val buttonSelectors: IntArray
            get() = guideButtonSelectors
    }
}
