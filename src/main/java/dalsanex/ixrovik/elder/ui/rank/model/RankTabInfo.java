/*
 * Serializable list of rank tabs, each carrying a type, a numeric id and a name. getRankList
 * returns the stored list itself, so changes the caller makes show up here; it is null until
 * setRankList is called.
 */
package dalsanex.ixrovik.elder.ui.rank.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用于承载rank页面展示所需信息
 */
public final class RankTabInfo implements Serializable {

    private List<RankTabItem> rankList;

    public final List<RankTabItem> getRankList() {
        return this.rankList;
    }

    public final void setRankList(List<RankTabItem> rankList) {
        this.rankList = rankList;
    }

    /**
     * Must stay Serializable, because RankTabInfo holds a list of these.
     */
    public static final class RankTabItem implements Serializable {

        private int rankType;
        private long rankId;
        private String rankName;

        public final long getRankId() {
            return this.rankId;
        }

        public final String getRankName() {
            return this.rankName;
        }

        public final int getRankType() {
            return this.rankType;
        }

        public final void setRankId(long rankId) {
            this.rankId = rankId;
        }

        public final void setRankName(String rankName) {
            this.rankName = rankName;
        }

        public final void setRankType(int rankType) {
            this.rankType = rankType;
        }
    }
}
