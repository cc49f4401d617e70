/*
 * Gson-mapped summary of a listed resource, holding its id, name, description, tags, cover, entity
 * type and play count, exposed through accessors.
 */
package dalsanex.ixrovik.elder.model;

import dalsanex.ixrovik.elder.utils.TagUtils;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ResourceItem implements Serializable {
    private long entityId;
    private String name;
    private String desc;
    private List<TagItem> tags;
    private String cover;
    private int entityType;
    /**
     * Gson accepts the play count under "playCount", "play" or "hot".
     */
    @SerializedName(value = "playCount", alternate = {"play", "hot"})
    private long playCount;

    public final long getEntityId() {
        return entityId;
    }

    public final void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDesc() {
        return desc;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final List<TagItem> getTags() {
        return tags;
    }

    public final void setTags(List<TagItem> list) {
        this.tags = list;
    }

    public final String getCover() {
        return cover;
    }

    public final void setCover(String str) {
        this.cover = str;
    }

    public int getEntityType() {
        return this.entityType;
    }

    /**
     * True when TagUtils finds, among this item's tags, one that matches its default tag types; a
     * null result from findMatchingTag gives false.
     */
    public final boolean isVIPTag() {
        return TagUtils.INSTANCE.findMatchingTag(TagUtils.INSTANCE.getDefaultTagTypes(), tags) != null;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }
}
