package ranking

import dalsanex.ixrovik.elder.ui.base.ResourceListAdapter
import dalsanex.ixrovik.elder.ui.rank.model.RankItem

/**
 * 榜单书籍列表：同通用资源行
 */
class RankItemAdapter : ResourceListAdapter<RankItem>()
