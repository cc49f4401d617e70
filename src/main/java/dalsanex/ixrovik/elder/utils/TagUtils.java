/*
 * Selects the first tag whose type is among the requested types, with type 4 as the default set.
 */
package dalsanex.ixrovik.elder.utils;

import dalsanex.ixrovik.elder.model.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签工具类：按标签类型挑选要展示的标签。
 */
public final class TagUtils {

    public static final TagUtils INSTANCE = new TagUtils();

    // 默认使用的标签类型
    private static final int[] DEFAULT_TAG_TYPES = new int[]{4};

    private TagUtils() {
    }

    /**
     * 将 int[] 转成 List<Integer>，以方便做包含判断。
     */
    private List<Integer> toIntegerList(int[] values) {
        List<Integer> ints = new ArrayList<>();
        for (int value : values) {
            ints.add(value);
        }
        return ints;
    }

    /** 返回默认标签类型集合。*/
    public int[] getDefaultTagTypes() {
        // Returns the shared array itself, so writing into it changes the default for every
        // caller.
        return DEFAULT_TAG_TYPES;
    }

    /**
     * 根据给定的标签类型集合挑选首个匹配标签，
     * 若未匹配则返回 null。
     */
    public TagItem findMatchingTag(int[] firstTypes, List<TagItem> candidates) {
        if (firstTypes == null || firstTypes.length == 0 || candidates == null || candidates.isEmpty()) {
            return null;
        }

        List<Integer> typeFilters = toIntegerList(firstTypes);

        // Candidate order decides the result: with types {4, 2}, a type-2 tag listed before a
        // type-4 tag is the one returned.
        for (TagItem tagItem : candidates) {
            if (typeFilters.contains(tagItem.getType())) {
                return tagItem;
            }
        }

        return null;
    }
}
