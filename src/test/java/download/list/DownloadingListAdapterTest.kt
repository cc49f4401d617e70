/*
 * Checks the downloading list inside a RecyclerView that Robolectric lays out. A paused record's
 * row shows the expected state text. After the first row is removed, pressing delete on the former
 * second row must report position 0 with that record's mission id, not its old position 1.
 */
package download.list

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rows of the downloading list: state text, and delete reporting the row where it now stands. */
@RunWith(RobolectricTestRunner::class)
class DownloadingListAdapterTest {
    /**
     * Builds a record whose mission id is "dl-ui-" followed by the id, so the id shows which row
     * the delete listener was given; flag is the state value the row text is taken from.
     */
    private fun record(id: Int, flag: Int) = DownloadAudioRecord().apply {
        missionId = "dl-ui-$id"
        audioName = "第${id}回"
        this.flag = flag
    }

    @Test
    fun deleteAfterAnEarlierRemovalReportsTheCurrentRow() {
        val deleted = mutableListOf<Pair<Int, String>>()
        val adapter = DownloadingListAdapter(object : DownloadingListAdapter.DownloadingItemClickListener {
            override fun onDeleteClick(position: Int, record: DownloadAudioRecord) {
                deleted += position to record.missionId
            }
        }, null)
        val ctx = MainApplication.getApplication()
        val list = RecyclerView(ctx).apply { layoutManager = LinearLayoutManager(ctx); this.adapter = adapter }
        FrameLayout(ctx).addView(list)
        adapter.replaceAll(listOf(record(1, 10601), record(2, 10603)))
        // Measuring and laying out into a 1080x1920 area binds both rows, which
        // findViewHolderForAdapterPosition(1) needs in order to return a holder.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("已暂停，点击继续下载", second.findViewById<TextView>(R.id.stateTV).text.toString())

        adapter.removeAt(0)
        // Runs the main-thread work left pending by the removal before the click, so the click
        // sees the list as it now stands.
        shadowOf(Looper.getMainLooper()).idle()
        // The click goes to the view kept from before the removal, so the listener must get 0,
        // where that row now stands, rather than the 1 it had when bound.
        second.findViewById<android.view.View>(R.id.delIV).performClick()
        assertEquals(listOf(0 to "dl-ui-2"), deleted)
    }
}
