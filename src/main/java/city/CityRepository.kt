/*
 * Keeps the province list parsed from assets/city.json in memory. loadCityInfos fills it on the
 * calling thread, and the lookups index into it by group and child position.
 */
package city

import android.content.Context
import dalsanex.ixrovik.elder.ui.settings.model.CityInfo
import org.json.JSONArray

/**
 * 省市数据，读自 assets/city.json（省的 list 为其下的市）。
 */
object CityRepository {
    private var cityInfos: List<CityInfo> = emptyList()

    val isLoaded: Boolean
        get() = cityInfos.isNotEmpty()

    fun getCityInfos(): List<CityInfo> = cityInfos

    fun loadCityInfos(context: Context, callback: (List<CityInfo>) -> Unit) {
        if (!isLoaded) {
            val text = context.assets.open("city.json").use { it.readBytes().toString(Charsets.UTF_8) }
            // A null parse leaves the list empty, so isLoaded stays false and the next call reads
            // the file again.
            cityInfos = CityInfo.parseFromJSONArray(JSONArray(text)) ?: emptyList()
        }
        callback(cityInfos)
    }

    /** "省 市" */
    fun getCityName(group: Int, child: Int): String {
        val province = cityInfos[group]
        return province.name + " " + province.getChild(child).name
    }

    /** "省id,市id"，即资料里的 areaIds */
    fun getAreaId(group: Int, child: Int): String {
        val province = cityInfos[group]
        // Province id 11 with city id 1101 gives "11,1101", the form that formatAreaIds splits.
        return "${province.id},${province.getChild(child).id}"
    }
}
