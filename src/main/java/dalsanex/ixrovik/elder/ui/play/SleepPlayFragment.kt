/*
 * Lists the available sleep-timer choices in two four-column grids, one for stopping after a time
 * and one for stopping after sections, and turns a tapped item into a SleepModePlayHelp call. The
 * choices and their labels come from SleepModePlayHelp for each mode, and the highlighted item is
 * restored from the helper's current mode. After starting a mode, the fragment writes to a
 * PlayViewModel scoped to the parent fragment, which the hosting dialog observes.
 */
package dalsanex.ixrovik.elder.ui.play

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sleep.SleepTimerAdapter
import app.track.fragment.TrackedFragment
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.mediaplayer.SleepMode
import dalsanex.ixrovik.elder.mediaplayer.SleepModePlayHelp
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView
import dalsanex.ixrovik.elder.ui.play.model.SleepItemModel
import spacing.SpaceItemDecoration

class SleepPlayFragment : TrackedFragment() {

    companion object {

        fun newInstance(): SleepPlayFragment {
            val args = Bundle()
            val fragment = SleepPlayFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Shared with the parent dialog, which closes once a value is posted
    private val viewModel by viewModels<PlayViewModel>({ requireParentFragment() })

    private lateinit var timeList: RecyclerView
    private lateinit var sectionList: RecyclerView

    private lateinit var timeAdapter: SleepTimerAdapter
    private lateinit var sectionAdapter: SleepTimerAdapter

    override fun getTrackId(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
        R.layout.fragment_sleep_play, container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // populateLists needs the adapters that initViews creates, so the order of these two calls
        // matters; reversed, it would hit an uninitialized lateinit property.
        populateLists()
    }

    private fun initViews(root: View) {
        timeList = root.findViewById(R.id.sleep_time_list)
        sectionList = root.findViewById(R.id.sleep_section_list)
        // Each adapter passes on only the tapped index, tagged with the mode of its own grid.
        timeAdapter = SleepTimerAdapter { _, _, index -> this@SleepPlayFragment.applySleepMode(SleepMode.MODE_TIME, index) }
        sectionAdapter = SleepTimerAdapter { _, _, index -> this@SleepPlayFragment.applySleepMode(SleepMode.MODE_SECTION, index) }
        val spaceHorizontal = root.resources.getDimensionPixelSize(R.dimen.dimen_4)
        val spaceVertical = root.resources.getDimensionPixelSize(R.dimen.dimen_12)
        val timeLayoutMgr = GridLayoutManager(root.context, 4)
        val timeSpacingDecoration = SpaceItemDecoration.withSpaceHorizontal(spaceHorizontal).apply {
            setVerticalSpace(spaceVertical)
        }
        timeList.setupRecyclerView(
            layoutManager = timeLayoutMgr,
            adapter = timeAdapter,
            itemDecoration = timeSpacingDecoration
        )
        // Each grid gets its own layout manager and decoration, because a RecyclerView
        // LayoutManager can be attached to only one RecyclerView at a time.
        val sectionLayoutMgr = GridLayoutManager(root.context, 4)
        val sectionSpacingDecoration = SpaceItemDecoration.withSpaceHorizontal(spaceHorizontal).apply {
            setVerticalSpace(spaceVertical)
        }
        sectionList.setupRecyclerView(
            layoutManager = sectionLayoutMgr,
            adapter = sectionAdapter,
            itemDecoration = sectionSpacingDecoration
        )
    }

    private fun populateLists() {
        val timeItems = ArrayList<SleepItemModel>()
        val timeTexts = SleepModePlayHelp.getTextsFor(SleepMode.MODE_TIME)
        // Values and labels are paired by index, so a missing or shorter label list gives an empty
        // label, and a null value list leaves the grid empty.
        SleepModePlayHelp.getValuesFor(SleepMode.MODE_TIME)?.forEachIndexed { index, value ->
            val text = timeTexts?.getOrNull(index) ?: ""
            timeItems.add(SleepItemModel(value, text))
        }
        timeAdapter.replaceAll(timeItems)
        val sectionItems = ArrayList<SleepItemModel>()
        val sectionTexts = SleepModePlayHelp.getTextsFor(SleepMode.MODE_SECTION)
        SleepModePlayHelp.getValuesFor(SleepMode.MODE_SECTION)?.forEachIndexed { index, value ->
            val text = sectionTexts?.getOrNull(index) ?: ""
            sectionItems.add(SleepItemModel(value, text))
        }
        sectionAdapter.replaceAll(sectionItems)
        // With no mode recorded, both adapters keep whatever selection they already had.
        val modeValue = SleepModePlayHelp.modeLiveData.value ?: return
        when (modeValue.mode) {
            SleepMode.MODE_TIME -> {
                // The time selection is restored even if the countdown has already run out, unlike
                // the section branch below.
                timeAdapter.selectedPosition = modeValue.selectIndex
            }
            SleepMode.MODE_SECTION -> {
                // A section mode with no sections left counts as finished, so -1 clears the
                // highlight.
                sectionAdapter.selectedPosition = if (SleepModePlayHelp.getSectionRemaining() > 0) {
                    modeValue.selectIndex
                } else -1
            }
            SleepMode.MODE_CLOSE -> {
                sectionAdapter.selectedPosition = -1
                timeAdapter.selectedPosition = -1
            }
            else -> {}
        }
    }

    private fun applySleepMode(mode: SleepMode, index: Int) {
        when (mode) {
            SleepMode.MODE_TIME -> SleepModePlayHelp.startTimer(index)
            SleepMode.MODE_SECTION -> SleepModePlayHelp.startSection(index)
            SleepMode.MODE_CLOSE -> SleepModePlayHelp.reset()
            else -> {}
        }
        // The observer in SleepPlayDialog only checks that the value is non-null, so the 1 carries
        // no meaning beyond triggering the dismissal.
        viewModel.currentIndex.value = 1
    }
}
