package app.obdefen

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.obdefen.viewmodel.ObdeFenViewModel
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.ObdeFenModel
import dalsanex.ixrovik.elder.model.ObdeFenType
import dalsanex.ixrovik.elder.ui.common.data.RefreshData
import dalsanex.ixrovik.elder.ui.obdefen.adapter.ObdeFenAdapter
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class StackRoomTest {

    private fun load(pull: Boolean = false): RefreshData<List<ObdeFenModel>> {
        val model = ObdeFenViewModel()
        var result: RefreshData<List<ObdeFenModel>>? = null
        model.refreshDataLive.observeForever { result = it }
        model.refresh(pull)
        awaitMain { result != null }
        return result!!
    }

    /** J5: radio collections and category labels from the server, each section under its title; a card tap reports its row. */
    @Test
    fun radioCollectionsAndLabels() {
        val items = load().totalData!!
        assertEquals(listOf(ObdeFenType.Title, ObdeFenType.Radio, ObdeFenType.Radio, ObdeFenType.Title,
            ObdeFenType.Classify, ObdeFenType.Classify, ObdeFenType.Classify), items.map { it.type })
        assertEquals("戏曲电台", items[1].label!!.labelName)
        assertEquals(3, items[6].label!!.labelTypeId)

        var tapped = -1
        val adapter = ObdeFenAdapter { _, position -> tapped = position }
        adapter.replaceAll(items)
        val parent = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }
        parent.adapter = adapter
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 1080, 4000)
        val row = parent.getChildAt(4)
        assertEquals("名著", row.findViewById<TextView>(R.id.label_name).text)
        row.performClick()
        assertEquals(4, tapped)
    }

    /** A failed pull-to-refresh answer reaches the page as an error. */
    @Test
    fun failedAnswerIsAnError() {
        StubControl.statusNext("/yyting/classify/obdeFen.action", 1)
        assertNotNull(load(pull = true).error)
    }
}
