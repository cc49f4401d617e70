/*
 * Serializable holder for one rank page: its name, refer id, range type, ranked items and the list
 * of time ranges the page offers. Every accessor reads or writes a field directly, without checks
 * or copies. Lists are therefore shared with the caller, and each field stays null or zero until
 * it is set.
 */
package dalsanex.ixrovik.elder.ui.rank.model;

import java.io.Serializable;
import java.util.List;

/**
 * 指定rank页面的页面信息
 */
public final class RankPageInfo implements Serializable {

    /**
     * Each entry pairs a range type with a name; nothing in this class ties them to the page-level
     * rangeType.
     */
    private List<TimeRankList> timeRankList;

    private int rangeType;

    private String rankName;

    private long referId;

    private List<RankItem> entityList;

    public final List<RankItem> getEntityList() {
        return this.entityList;
    }

    public final int getRangeType() {
        return this.rangeType;
    }

    public final String getRankName() {
        return this.rankName;
    }

    public final long getReferId() {
        return this.referId;
    }

    public final List<TimeRankList> getTimeRankList() {
        return this.timeRankList;
    }

    public final void setEntityList(List<RankItem> entityList) {
        this.entityList = entityList;
    }

    public final void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    public final void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public final void setReferId(long referId) {
        this.referId = referId;
    }

    public final void setTimeRankList(List<TimeRankList> timeRankList) {
        this.timeRankList = timeRankList;
    }

    /**
     * Must stay Serializable, because RankPageInfo is Serializable and holds a list of these.
     */
    public static final class TimeRankList implements Serializable {

        private int rangeType;
        private String name;

        public final String getName() {
            return this.name;
        }

        public final int getRangeType() {
            return this.rangeType;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setRangeType(int rangeType) {
            this.rangeType = rangeType;
        }
    }
}
