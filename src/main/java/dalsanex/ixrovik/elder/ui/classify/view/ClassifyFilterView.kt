/*
 * Shows three stacked rows of horizontal filter choices (sort, vip and state), each a RecyclerView
 * backed by a ClassifyFilterAdapter. bind keeps the given ClassListFilterModel and pushes each
 * group's selectIndex and items into that row's adapter, hiding any row whose data is null or
 * empty. A tap in a row writes the tapped position into the matching group's selectIndex on that
 * same model instance, then hands the model to the listener from setFilterChangeListener. Taps
 * before bind has been called change nothing and report false back to the adapter.
 */
package dalsanex.ixrovik.elder.ui.classify.view

import app.classify.adapter.ClassifyFilterAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.classify.model.ClassListFilterModel
import dalsanex.ixrovik.elder.ui.classify.model.ClassifyFilterListData
import dalsanex.ixrovik.elder.ui.common.ex.setupRecyclerView

class ClassifyFilterView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attr, defStyleAttr) {

    /**
     * 排序、vip、状态
     */
    private val sortView = RecyclerView(context)
    private val vipView = RecyclerView(context)
    private val stateView = RecyclerView(context)

    /**
     * Shared by bind and all three click callbacks; the callbacks mutate this instance in place,
     * so the caller's model sees each new selectIndex.
     */
    private var filterModel: ClassListFilterModel? = null
    private var filterChangeListener: ((ClassListFilterModel) -> Unit)? = null

    init {
        orientation = VERTICAL
        // Keeps this view out of nested scrolling with any scrolling parent.
        isNestedScrollingEnabled = false

        // Every row gets this same pixel height from R.dimen.dimen_46.
        val dp94 = context.resources.getDimensionPixelSize(R.dimen.dimen_46)
        addView(sortView, LayoutParams.MATCH_PARENT, dp94)
        addView(vipView, LayoutParams.MATCH_PARENT, dp94)
        addView(stateView, LayoutParams.MATCH_PARENT, dp94)

        sortView.setupRecyclerView(
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false),
            ClassifyFilterAdapter { _, position ->
                filterModel?.let {
                    it.sortData.selectIndex = position
                    filterChangeListener?.invoke(it)
                    // The callback returns true only when a model is bound and a listener was
                    // invoked; with no listener it still updates selectIndex but returns false,
                    // and with no model it returns false.
                    filterChangeListener != null
                } ?: false
            })
        vipView.setupRecyclerView(
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false),
            ClassifyFilterAdapter { _, position ->
                filterModel?.let {
                    it.vipData.selectIndex = position
                    filterChangeListener?.invoke(it)
                    filterChangeListener != null
                } ?: false
            })
        stateView.setupRecyclerView(
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false),
            ClassifyFilterAdapter { _, position ->
                filterModel?.let {
                    it.stateData.selectIndex = position
                    filterChangeListener?.invoke(it)
                    filterChangeListener != null
                } ?: false
            })
    }

    /**
     * Copies the group's selectIndex into the adapter's selectedPosition, then replaces the
     * adapter's items with the group's data.
     */
    private fun ClassifyFilterAdapter.bindFilterData(filterData: ClassifyFilterListData) {
        selectedPosition = filterData.selectIndex
        replaceAll(filterData.data)
    }

    fun bind(model: ClassListFilterModel) {
        this.filterModel = model

        // The as? cast yields null if the adapter is not a ClassifyFilterAdapter, in which case
        // the row is made visible but its contents are not rebound.
        if (model.sortData.data.isNullOrEmpty()) {
            sortView.visibility = View.GONE
        } else {
            sortView.visibility = View.VISIBLE
            (sortView.adapter as? ClassifyFilterAdapter)?.bindFilterData(model.sortData)
        }


        if (model.vipData.data.isNullOrEmpty()) {
            vipView.visibility = View.GONE
        } else {
            vipView.visibility = View.VISIBLE
            (vipView.adapter as? ClassifyFilterAdapter)?.bindFilterData(model.vipData)
        }

        if (model.stateData.data.isNullOrEmpty()) {
            stateView.visibility = View.GONE
        } else {
            stateView.visibility = View.VISIBLE
            (stateView.adapter as? ClassifyFilterAdapter)?.bindFilterData(model.stateData)
        }
    }

    /**
     * Passing null removes the listener; later taps still update the model's selectIndex.
     */
    fun setFilterChangeListener(listener: ((ClassListFilterModel) -> Unit)?) {
        filterChangeListener = listener
    }
}
