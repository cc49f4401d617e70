/*
 * Shows cities as a two-level expandable list and returns the chosen entry to the caller. onCreate
 * sets the layout, finds the list and sets its listeners, then loads the data from CityRepository.
 * The data comes at once when it is already loaded, or through a callback otherwise, and only then
 * is the adapter attached. The adapter reads names straight from mCityInfos, and expanding a group
 * collapses every other one. Tapping a child puts the name and area id for that position into the
 * launching intent, sets it as an OK result and closes the screen.
 */
package dalsanex.ixrovik.elder.ui.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import dalsanex.ixrovik.elder.ui.settings.model.CityInfo
import city.CityRepository

class AddressSettingActivity : BaseActivity() {
    private var mContext: Context? = null
    private lateinit var mListView: ExpandableListView
    private lateinit var mCityInfos: List<CityInfo>

    override fun getTrackId(): String? {
        return null
    }

    /**
     * Builds a new row view on each call and ignores convertView. getChild and getGroup return
     * null and every id is 0, so the list works only from positions into mCityInfos.
     */
    private val cityAdapter: ExpandableListAdapter = object : BaseExpandableListAdapter() {
        //二级数据
        override fun getChild(groupPosition: Int, childPosition: Int): Any? {
            return null
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return 0
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                                  convertView: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_address_child, parent, false)
            val cityNameTV = view.findViewById<TextView>(R.id.address_child_tv)
            cityNameTV.text = mCityInfos[groupPosition].getChild(childPosition).name
            return view
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return mCityInfos[groupPosition].childCount
        }

        //一级数据
        override fun getGroup(groupPosition: Int): Any? {
            return null
        }

        override fun getGroupCount(): Int {
            return mCityInfos.count()
        }

        override fun getGroupId(groupPosition: Int): Long {
            return 0
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_setting_address_group, parent, false)
            val groupNameTv = view.findViewById<TextView>(R.id.address_group_tv)
            groupNameTv.text = mCityInfos[groupPosition].name
            return view
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        //标识该路径是否可选
        override fun isChildSelectable(p0: Int, p1: Int): Boolean {
            return true
        }
    }

    private fun initView() {
        mListView = findViewById(R.id.expandableListView)
        //一个一级只能展开一个二级菜单
        //打开一级组，关闭其他所有组
        mListView.setOnGroupExpandListener { groupPosition ->
            collapseOtherGroups(groupPosition)
        }
        //二级菜单的监听事件 (跳转)
        mListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            onChildSelected(parent, v, groupPosition, childPosition,id)
        }
    }

    /**
     * mCityInfos must be assigned before setAdapter, because once the adapter is attached the list
     * asks it for counts and views built from these infos.
     */
    private fun bindCityInfos(infos:List<CityInfo>){
        mCityInfos = infos
        mListView.setAdapter(cityAdapter)
    }

    private fun loadCityInfos(){
        if (CityRepository.isLoaded) {
            val infos = CityRepository.getCityInfos()
            bindCityInfos(infos)
        } else {
            CityRepository.loadCityInfos(this) { infos -> onCityInfosLoaded(infos) }
        }
    }

    private fun onCityInfosLoaded(infos: List<CityInfo>) {
        bindCityInfos(infos)
    }

    private fun collapseOtherGroups(groupPosition: Int){
        //打开一级组，关闭其他组
        val groupCount: Int = cityAdapter.groupCount
        // For example, expanding group 2 of 5 collapses groups 0, 1, 3 and 4, which leaves only
        // one group open.
        for (i in 0 until groupCount) {
            if (groupPosition != i) {
                mListView.collapseGroup(i)
            }
        }
    }

    private fun onChildSelected(parent: ExpandableListView, v: View, groupPosition: Int,
                                childPosition: Int, id: Long) : Boolean{
        // The extras are added to the intent that started this screen. Their values are read from
        // CityRepository by position, not from mCityInfos.
        val intent = intent
        intent.putExtra("result", CityRepository.getCityName(groupPosition, childPosition))
        intent.putExtra("areaId", CityRepository.getAreaId(groupPosition, childPosition))
        setResult(Activity.RESULT_OK, intent)
        finish()
        // Returning true marks the click as handled.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_address)
        mContext = this
        // initView must run before loadCityInfos, because binding the data calls setAdapter on
        // mListView, which would otherwise still be uninitialized.
        initView()
        loadCityInfos()
    }
}
