/*
 * Flattens a recommendation response into display rows. Through IdsData, RecommendPage reports
 * only guessULike's ids. toBaseRecommendModelList emits at most the first module. Then, if guesses
 * exist, it adds a title row and one entity row per guess, in order.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.model.EntitiesIds
import dalsanex.ixrovik.elder.model.IdsData
import dalsanex.ixrovik.elder.utils.AppSettings

data class RecommendPage(
    val moduleList: List<RecommendModuleModel>?,
    val guessULike: GuessULike
) : IdsData<EntitiesIds> {
    override fun getIdsList(): List<EntitiesIds>? {
        return guessULike.entities
    }
}

fun RecommendPage.toBaseRecommendModelList(): List<BaseRecommendModel> {
    return mutableListOf<BaseRecommendModel>().apply {
        //模块，如果有的话，就需要取第一个，并且需要加上
        if (!moduleList.isNullOrEmpty() && !moduleList[0].entityList.isNullOrEmpty()) {
            // Only the first module is checked, so modules [empty A, full B] give no module row.
            add(moduleList[0])
        }
        //猜你想听
        if (!guessULike.entityList.isNullOrEmpty()) {
            add(RecommendEntityTitleModel().apply {
                // With the setting on (default true), a non-empty moduleName replaces the default
                // title; with it off, a privacy string resource is shown instead.
                titleName = if (AppSettings.getBoolean("setting_privacy_recommend", true)) {
                    if (guessULike.moduleName.isNullOrEmpty()) titleName else guessULike.moduleName
                } else {
                    MainApplication.application
                        .getString(R.string.guess_like_title_privacy)
                }
            })
            addAll(mutableListOf<RecommendEntityModel>().apply {
                guessULike.entityList.forEach {
                    add(RecommendEntityModel(entity = it))
                }
            })
        }
    }
}
