/*
 * A bottom navigation bar with four tabs and a play controller. A tap on a tab looks up its
 * NavTabType by view id. If that type is already selected, the tap goes to the reselect listener.
 * Otherwise the select listener may veto the switch by returning false, and only an approved
 * switch updates the tab views and selectedNavType. Calls to setSelectedByNavId and
 * setSelectedByNavType take the same path. Play calls are passed on to NavPlayController, whose
 * cover animator is created on attach and cancelled on detach.
 */
package dalsanex.ixrovik.elder.view.nav

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import dalsanex.ixrovik.elder.R
import nav.controller.NavPlayController

@Suppress("MemberVisibilityCanBePrivate")
class BottomPlayNavView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var selectedNavType: NavTabType = NavTabType.STACK_ROOM
        private set

    private val tabViews = mutableListOf<ViewGroup>()

    /**
     * Fixes the order the types are searched in. findNavType and setSelectedByNavId return the
     * first type whose navId matches.
     */
    private val navTypes = listOf(
        NavTabType.STACK_ROOM,
        NavTabType.RECOMMEND,
        NavTabType.FEATURED,
        NavTabType.MY
    )

    val playControl: NavPlayController

    private lateinit var dotRoom: ImageView
    private lateinit var dotRecommend: ImageView
    private lateinit var dotFeatured: ImageView
    private lateinit var dotMy: ImageView

    private var selectedListener: ((NavTabType) -> Boolean)? = null
    private var reselectedListener: ((NavTabType) -> Boolean)? = null

    private fun initViews() {
        inflate(context, R.layout.bottom_play_nav, this)
        val roomNav: ViewGroup = findViewById(R.id.nav_stack_room)
        val recommendNav: ViewGroup = findViewById(R.id.nav_recommend)
        val featuredNav: ViewGroup = findViewById(R.id.nav_featured)
        val myNav: ViewGroup = findViewById(R.id.nav_my)
        dotRoom = findViewById(R.id.nav_stack_room_dot)
        dotRecommend = findViewById(R.id.nav_recommend_dot)
        dotFeatured = findViewById(R.id.nav_featured_dot)
        dotMy = findViewById(R.id.nav_my_dot)
        dotRoom.visibility = View.GONE
        dotRecommend.visibility = View.GONE
        dotFeatured.visibility = View.GONE
        dotMy.visibility = View.GONE
        tabViews.add(roomNav)
        tabViews.add(recommendNav)
        tabViews.add(featuredNav)
        tabViews.add(myNav)
        roomNav.setOnClickListener(::onRoomClick)
        recommendNav.setOnClickListener(::onRecommendClick)
        featuredNav.setOnClickListener(::onFeaturedClick)
        myNav.setOnClickListener(::onMyClick)

        // If STACK_ROOM's navId matches a tab, it equals selectedNavType, so applySelection only
        // marks that view selected. No listener is set yet at this point anyway.
        setSelectedByNavType(selectedNavType)
    }

    private fun onRoomClick(v: View) {
        handleTabClick(v as ViewGroup)
    }

    private fun onRecommendClick(v: View) {
        handleTabClick(v as ViewGroup)
    }

    private fun onFeaturedClick(v: View) {
        handleTabClick(v as ViewGroup)
    }

    private fun onMyClick(v: View) {
        handleTabClick(v as ViewGroup)
    }

    private fun handleTabClick(v: ViewGroup) {
        findNavType(v.id)?.let {
            if (selectedNavType == it) {
                // The Boolean returned by the reselect listener is ignored.
                reselectedListener?.invoke(selectedNavType)
            } else {
                selectTab(v, it)
            }
        }
    }

    private fun selectTab(v: ViewGroup, type: NavTabType) {
        // A missing listener counts as approval, and so does any result other than false. False
        // leaves the views and selectedNavType unchanged.
        val isSelect = selectedListener?.invoke(type) != false
        if (isSelect) {
            updateTabSelection(v)
            selectedNavType = type
        }
    }

    fun showDot(navTabType: NavTabType) {
        when (navTabType) {
            NavTabType.STACK_ROOM -> dotRoom
            NavTabType.RECOMMEND -> dotRecommend
            NavTabType.FEATURED -> dotFeatured
            NavTabType.MY -> dotMy
            else -> return
        }.visibility = View.VISIBLE
    }

    fun hideDot(navTabType: NavTabType) {
        when (navTabType) {
            NavTabType.STACK_ROOM -> dotRoom
            NavTabType.RECOMMEND -> dotRecommend
            NavTabType.FEATURED -> dotFeatured
            NavTabType.MY -> dotMy
            else -> return
        }.visibility = View.GONE
    }

    fun setPlayText(text: String) {
        playControl.setPlayButtonDescription(text)
    }

    /**
     * This block must stay below the property declarations. Initializers run in order, and
     * initViews needs tabViews and navTypes to be set already.
     */
    init {
        initViews()
        // Assigned after initViews, because nav_play_controller exists only once the layout is
        // inflated.
        playControl = NavPlayController(findViewById(R.id.nav_play_controller))
    }

    fun setOnNavigationItemReselectedListener(listener: ((NavTabType) -> Boolean)?) {
        reselectedListener = listener
    }

    fun setOnNavigationItemSelectedListener(listener: (NavTabType) -> Boolean) {
        selectedListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playControl.createCoverAnimator()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playControl.cancelCoverAnimator()
    }

    /**
     * Returns the controller to its idle look: zero progress, Stop status and no cover URL.
     */
    fun resetPlayControl(){
        playControl.setProgress(0)
        playControl.setPlayStatus(NavPlayStatus.Stop)
        playControl.setCoverImageUrl(null)
    }
    fun setPlayButtonActionCallback(listener: ((Boolean) -> Unit)?){
        playControl.setOnPlayClickListener(listener)
    }
    fun setPlayButtonLongClickListener(listener: ((Boolean) -> Boolean)?){
        playControl.setOnPlayLongClickListener(listener)
    }

    fun setPlayCover(resId: Int) {
        playControl.setCoverImageResource(resId)
    }

    fun setPlayCover(url: String?) {
        playControl.setCoverImageUrl(url)
    }

    fun setPlayProgress(progress: Int) {
        playControl.setProgress(progress)
    }

    fun setPlayStatus(status: NavPlayStatus) {
        playControl.setPlayStatus(status)
    }

    private fun updateTabSelection(v: ViewGroup) {
        // After this, only v is selected among the tabs. If v is not one of them, every tab ends
        // up unselected.
        tabViews.forEach { it.isSelected = it == v }
    }

    /**
     * Unlike handleTabClick, an already-selected type just has its view state applied again, and
     * the reselect listener is not called.
     */
    private fun applySelection(v: ViewGroup) {
        findNavType(v.id)?.let {
            if (selectedNavType == it) {
                updateTabSelection(v)
            } else {
                selectTab(v, it)
            }
        }
    }

    fun setSelectedByNavId(itemId: Int) {
        navTypes.find { it.navId == itemId }?.let {
            setSelectedByNavType(it)
        }
    }

    fun setSelectedByNavType(type: NavTabType) {
        val navId = type.navId
        // A non-positive navId cannot match a tab, so the call does nothing.
        if (navId <= 0) {
            return
        }
        tabViews.find { it.id == navId }?.let {
            applySelection(it)
        }
    }

    private fun findNavType(navId: Int): NavTabType? {
        return navTypes.find { it.navId == navId }
    }
}
