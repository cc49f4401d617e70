/*
 * Holds a resource's detail fields as a Serializable bean, with setters for only some of them. Two
 * derived checks read raw values: isEndState tests the updateState code, and isVIPTag passes the
 * tag list to TagUtils.
 */
package dalsanex.ixrovik.elder.ui.detail.model;

import dalsanex.ixrovik.elder.model.TagItem;
import dalsanex.ixrovik.elder.utils.TagUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 资源详情：书籍详情的公共字段。
 */
public class BaseResourceDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String cover;
    private String desc;
    private String typeName;
    private String announcer;
    /**
     * A double rather than an integer count, so callers must round or format it before showing it.
     */
    private double play; // 播放次数
    private int sections; // 总章节数
    private int sort;
    private int isDown; // 0 可下载
    private int updateState; // 1 完结
    private List<TagItem> tags;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getTypeName() { return typeName; }
    public String getAnnouncer() { return announcer; }
    public double getPlay() { return play; }
    public int getSections() { return sections; }
    public void setSections(int sections) { this.sections = sections; }
    public int getSort() { return sort; }
    /**
     * Despite the is prefix, this returns the raw int code, not a boolean. By the field note, 0
     * means downloadable.
     */
    public int isDown() { return isDown; }
    public List<TagItem> getTags() { return tags; }
    public void setTags(List<TagItem> tags) { this.tags = tags; }

    public boolean isEndState() {
        // Only exactly 1 counts as finished, so 0 or any other code reads as not finished.
        return updateState == 1;
    }

    /**
     * True when any tag matches one of TagUtils' default tag types, as for list items.
     */
    public boolean isVIPTag() {
        // Java reaches the Kotlin object TagUtils through its INSTANCE field.
        return TagUtils.INSTANCE.findMatchingTag(TagUtils.INSTANCE.getDefaultTagTypes(), tags) != null;
    }
}
