package dalsanex.ixrovik.elder.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shared read-only view of a listed entity. It is Serializable, so implementations must keep
 * their fields serializable.
 */
public interface BaseEntityModel extends Serializable {
    long getEntityId();

    String getName();

    int getState();

    String getDesc();

    List<TagItem> getTags();

    String getCover();

    int getEntityType();

    String getRecReason();

    String getShortRecReason();

    long getPlay();
}
