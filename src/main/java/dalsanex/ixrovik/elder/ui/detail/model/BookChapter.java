/*
 * Extends BaseChapter with category and duration fields, and declares its own serialVersionUID. It
 * has no setters, and state starts at 1, not the blocked value -2.
 */
package dalsanex.ixrovik.elder.ui.detail.model;

/**
 * 书籍章节。
 */
public class BookChapter extends BaseChapter {
    private static final long serialVersionUID = 1L;

    private int fatherTypeId;
    private int typeId;
    private String typeName;
    private int length; // 时长（秒）
    private int state = 1; // -2 屏蔽
    private int cantListen;

    public int getFatherTypeId() { return fatherTypeId; }
    public int getTypeId() { return typeId; }
    public String getTypeName() { return typeName; }
    public int getLength() { return length; }
    public int getState() { return state; }
    public int getCantListen() { return cantListen; }
}
