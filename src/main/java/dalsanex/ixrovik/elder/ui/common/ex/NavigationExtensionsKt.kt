@file:JvmName("NavigationExtensionsKt")

package dalsanex.ixrovik.elder.ui.common.ex

import android.content.Intent
import android.util.SparseArray
import androidx.annotation.IdRes
import androidx.annotation.NavigationRes
import androidx.core.util.forEach
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.view.nav.BottomPlayNavView

/**
 * The lazy delegate is created once for the file, so every BottomPlayNavView shares this one list.
 */
private val BottomPlayNavView.tagBackStack: MutableList<Int> by lazy {
    mutableListOf<Int>()
}

/**
 * Also one map shared by all views, keyed by graph id and holding the fragment tag.
 */
private val BottomPlayNavView.graphIdToTagMap: SparseArray<String> by lazy {
    SparseArray<String>()
}

// Pushes stackIndex; a positive newStackIndex is first taken out of the stack.
private fun BottomPlayNavView.updateBackStack(stackIndex: Int, newStackIndex: Int = -1) {
    // Only a positive id is taken out first. For example, [A, B] with stackIndex C and
    // newStackIndex B becomes [A, C]. With newStackIndex A it becomes [A, B, C], because the
    // bottom entry is put back.
    if (newStackIndex > 0) {
        val lastStackIndex = tagBackStack.firstOrNull()
        lastStackIndex?.let {
            if (tagBackStack.remove(newStackIndex)) {
                if (lastStackIndex == newStackIndex) {
                    tagBackStack.add(0, lastStackIndex)
                } else if (tagBackStack.size > 1 && tagBackStack[0] == tagBackStack[1]) {
                    tagBackStack.removeAt(0)
                }
            }
        }
    }
    tagBackStack.add(stackIndex)
}

// NavController's own key, package-private in navigation 2.3.0
private const val KEY_DEEP_LINK_IDS = "android-support-nav:controller:deepLinkIds"

private fun makeNavTag(index: Int): String = "bottomNavigation#$index"

private fun BottomPlayNavView.lastStackId(): Int? {
    // Pops the top entry. Returns null when the stack is empty.
    return tagBackStack.lastOrNull()?.also {
        tagBackStack.removeAt(tagBackStack.size - 1)
    }
}

private fun findOrCreateNavHost(
    fragmentManager: FragmentManager,
    tag: String,
    @NavigationRes graphResId: Int,
    @IdRes containerId: Int
): NavHostFragment {
    // An existing host with this tag is reused. Only a missing one is created and committed at
    // once, so the caller can read its navController straight away.
    return fragmentManager.findFragmentByTag(tag) as NavHostFragment? ?: NavHostFragment.create(graphResId).also {
        fragmentManager.beginTransaction().add(containerId, it, tag).commitNow()
    }
}

private fun beginNavTransaction(view: BottomPlayNavView, fragmentManager: FragmentManager, fragment: NavHostFragment, tag: String): FragmentTransaction {
    // The transaction is returned uncommitted; callers commit it.
    return fragmentManager.beginTransaction()
        .setCustomAnimations(
            R.anim.nav_default_enter_anim,
            R.anim.nav_default_exit_anim,
            R.anim.nav_default_pop_enter_anim,
            R.anim.nav_default_pop_exit_anim
        )
        .attach(fragment)
        .setPrimaryNavigationFragment(fragment)
        .apply {
            // Detach all other Fragments
            view.graphIdToTagMap.forEach { _, fragmentTag ->
                if (fragmentTag != tag) {
                    // Every tag in the map must have a fragment here, or !! throws.
                    detach(fragmentManager.findFragmentByTag(fragmentTag)!!)
                }
            }
        }
        .setReorderingAllowed(true)
}

private fun detachFragment(fragmentManager: FragmentManager, fragment: NavHostFragment) {
    fragmentManager.beginTransaction().detach(fragment).commitNow()
}

private fun attachFragment(fragmentManager: FragmentManager, fragment: NavHostFragment, first: Boolean) {
    fragmentManager.beginTransaction().attach(fragment).apply {
        if (first) {
            setPrimaryNavigationFragment(fragment)
        }
    }.commitNow()
}

private fun removeInitialMenuNavigationDeepLinkIds(intent: Intent): IntArray? {
    val extras = intent.extras
    val deepLinkIds = extras?.getIntArray(KEY_DEEP_LINK_IDS)
    if (deepLinkIds != null) {
        // Held back while the hosts are created below, and put back before each host handles it
        // explicitly.
        intent.removeExtra(KEY_DEEP_LINK_IDS)
        return deepLinkIds
    }
    return null
}

fun BottomPlayNavView.restoreLastSelectedTab(fragmentManager: FragmentManager): Boolean {
    if (!fragmentManager.isStateSaved) {
        // The entry is popped even when it is not acted on.
        lastStackId()?.let { lastId ->
            val tag = graphIdToTagMap[lastId]
            val fragment = fragmentManager.findFragmentByTag(tag) as? NavHostFragment
            // Only a detached host is brought back. If it is already showing, false lets the
            // caller handle back.
            if (fragment != null && fragment.isDetached) {
                beginNavTransaction(this, fragmentManager, fragment, tag).commitNow()
                setSelectedByNavId(lastId)
                return true
            }
        }
    }

    return false
}

fun BottomPlayNavView.setupWithNavController(
    navGraphFileIds: List<Int>,
    fragmentManager: FragmentManager,
    @IdRes containerId: Int,
    intent: Intent
): LiveData<NavController>  {
    // Result. Mutable live data with the selected controlled
    val selectedNavController = MutableLiveData<NavController>()

    val initialMenuNavigationDeepLinkIds = removeInitialMenuNavigationDeepLinkIds(intent)

    var firstFragmentGraphId = 0

    // Add each menu item to the map. This way, we can easily attach the
    // NavHostFragment matching the menu item selected
    navGraphFileIds.forEachIndexed { index, navGraphId ->
        val fragmentTag = makeNavTag(index)

        // Find or create the Navigation host fragment
        val navHostFragment = findOrCreateNavHost(fragmentManager, fragmentTag, navGraphId, containerId)

        // Obtain its id
        val graphId = navHostFragment.navController.graph.id

        // The first graph is the one back navigation falls back to.
        if (index == 0) {
            firstFragmentGraphId = graphId
        }
        // Save to the map
        this.graphIdToTagMap.put(graphId, fragmentTag)

        // Attach or detach nav host fragment depending on whether it's the selected item.
        if (selectedNavType.navId == graphId) {
            // Update livedata with the selected graph
            selectedNavController.value = navHostFragment.navController
            attachFragment(fragmentManager, navHostFragment, true)
        } else {
            detachFragment(fragmentManager, navHostFragment)
        }
    }

    // When another tab starts selected, the first graph is pushed so back can return to it.
    if (selectedNavType.navId != firstFragmentGraphId) {
        updateBackStack(firstFragmentGraphId)
    }

    // Now connect selecting an item with swapping Fragments
    var selectedItemTag = graphIdToTagMap[selectedNavType.navId]
    setOnNavigationItemSelectedListener { item ->
        // Don't do anything if the state is state has already been saved.
        if (fragmentManager.isStateSaved) {
            false
        } else {
            val newlySelectedItemTag = graphIdToTagMap[item.navId]
            // Selecting the tab that is already shown returns false and changes nothing.
            if (selectedItemTag != newlySelectedItemTag) {
                val selectedFragment = fragmentManager.findFragmentByTag(newlySelectedItemTag)
                        as NavHostFragment
                if (selectedFragment.isDetached) {
                    beginNavTransaction(
                        this,
                        fragmentManager,
                        selectedFragment,
                        newlySelectedItemTag
                    ).commitNow()
                    // Pushes the selected id after removing the newly chosen one, so the new tab
                    // appears only once.
                    updateBackStack(selectedNavType.navId, item.navId)
                }

                // Save newly selected tag.
                selectedItemTag = newlySelectedItemTag

                // Update livedata with newly selected graph.
                selectedNavController.value = selectedFragment.navController

                true
            } else {
                false
            }
        }
    }

    // Optional: on item reselected, pop back stack to the destination of the graph
    setupItemReselected(fragmentManager)

    // Handle deep link
    if (initialMenuNavigationDeepLinkIds != null) {
        intent.putExtra(KEY_DEEP_LINK_IDS, initialMenuNavigationDeepLinkIds)
    }
    navGraphFileIds.forEachIndexed { index, navGraphId ->
        // Find or create the Navigation host fragment
        val fragmentTag = makeNavTag(index)
        // This finds the hosts made in the first loop rather than creating new ones.
        val navHostFragment = findOrCreateNavHost(fragmentManager, fragmentTag, navGraphId, containerId)
        // A host that throws while handling the link counts as not handled.
        val handled = try {
            navHostFragment.navController.handleDeepLink(intent)
        } catch (e: Exception) {
            false
        }
        // Any host that handles the link moves the selection to its tab.
        if (handled && selectedNavType.navId != navHostFragment.navController.graph.id) {
            // set the selected item based on deep link
            setSelectedByNavId(navHostFragment.navController.graph.id)
        }
    }

    return selectedNavController
}

/**
 * On reselecting a tab, pops its navigation back stack to the start destination of its graph.
 */
private fun BottomPlayNavView.setupItemReselected(fragmentManager: FragmentManager) {
    setOnNavigationItemReselectedListener { menuItem ->
        val newlySelectedItemTag = graphIdToTagMap[menuItem.navId]
        val selectedFragment = fragmentManager.findFragmentByTag(newlySelectedItemTag)
                as NavHostFragment

        val navController = selectedFragment.navController
        // Pop the back stack to the start destination of the current navController graph
        navController.popBackStack(
            navController.graph.startDestination, false
        )
    }
}
