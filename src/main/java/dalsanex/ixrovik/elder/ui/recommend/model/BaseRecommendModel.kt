/*
 * Root of recommendation list rows; itemType tells each row's kind.
 */
package dalsanex.ixrovik.elder.ui.recommend.model

import java.io.Serializable

open class BaseRecommendModel(val itemType: RecommendModelType) : Serializable
