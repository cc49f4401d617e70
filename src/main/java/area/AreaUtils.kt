/*
 * Turns stored "provinceId,cityId" area ids into display names, using the province list that
 * CityRepository holds once loadAreas has filled it.
 */
package area

import android.content.Context
import city.CityRepository

object AreaUtils {
    fun loadAreas(context: Context, callback: (List<*>?) -> Unit) {
        CityRepository.loadCityInfos(context) { callback(it) }
    }

    /** 把资料里的 areaIds（"省id,市id"）转成 "省 市"，找不到时为 null */
    fun formatAreaIds(areaIds: String?): String? {
        val ids = areaIds?.split(",") ?: return null
        val province = CityRepository.getCityInfos().firstOrNull { it.id.toString() == ids[0] } ?: return null
        // For "11", or for a city id that isn't found, only the province name comes back; an
        // unknown province id already gave null above.
        val city = (0 until province.childCount).map { province.getChild(it) }
            .firstOrNull { ids.size > 1 && it.id.toString() == ids[1] } ?: return province.name
        return province.name + " " + city.name
    }
}
