/*
 * Holds one chapter as a Serializable bean. The transient fields (page number, owner entity,
 * download flags) are dropped when it is serialized, so a deserialized chapter gets the type
 * defaults for them. That means 0, or null for canDown. For downloadState it is also the type
 * default and not DownloadFlag.NORMAL, because field initializers do not run when Java
 * deserializes.
 */
package dalsanex.ixrovik.elder.ui.detail.model;

import dalsanex.ixrovik.lib.download.entity.DownloadFlag;
import java.io.Serializable;

/**
 * 章节：列表、下载与播放共用的字段。
 */
public class BaseChapter implements Serializable {
    /**
     * Fixed version id, so serialized chapters stay readable as long as the serialized fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int section; // 章节回数
    private long size; // 文件大小
    private long strategy; // 试听策略
    private int payType; // 付费类型
    private int buy; // 是否已购买
    private transient int pageNum;
    private transient int entityType;
    private transient long entityId;
    /**
     * Boxed, so unlike the other flags it can be null.
     */
    private transient Boolean canDown;
    private transient int downloadState = DownloadFlag.NORMAL;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSection() { return section; }
    public long getSize() { return size; }
    public long getStrategy() { return strategy; }
    public int getPayType() { return payType; }
    public int getBuy() { return buy; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    public int getEntityType() { return entityType; }
    public void setEntityType(int entityType) { this.entityType = entityType; }
    public long getEntityId() { return entityId; }
    public void setEntityId(long entityId) { this.entityId = entityId; }
    public Boolean getCanDown() { return canDown; }
    public void setCanDown(Boolean canDown) { this.canDown = canDown; }
    public int getDownloadState() { return downloadState; }
    public void setDownloadState(int downloadState) { this.downloadState = downloadState; }

    /**
     * Free to play: no pay type, or already bought (the rule PlayPermissionChecker starts with).
     */
    public boolean isFree() {
        // Either condition is enough. For example, payType 2 with buy 1 gives true, payType 2 with
        // buy 2 gives false, and only buy equal to exactly 1 counts as bought.
        return payType == 0 || buy == 1;
    }
}
