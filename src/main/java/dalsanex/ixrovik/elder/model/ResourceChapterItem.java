/*
 * Serializable chapter record with public mutable fields, compared by value. equals and hashCode
 * use the same nineteen instance fields, with strings going through CommonUtilsKt.equalsSafe and
 * hashValues. A field added here must be added to both methods, or equal items can hash
 * differently.
 */
package dalsanex.ixrovik.elder.model;

import dalsanex.ixrovik.elder.utils.CommonUtilsKt;

import java.io.Serializable;

public class ResourceChapterItem implements Serializable {
	private static final long serialVersionUID = -3235038014406726963L;

	/**
	 * Compared against state, which starts at 1.
	 */
	public static final int STATE_SHIELD = -2; // 屏蔽

	public static final int UNLOCK_TYPE_CAN_UNLOCK = 1; // 可解锁
	
	public static final int UNLOCK_TYPE_UNLOCKED = 2; // 已解锁

	public int fatherTypeId;

	public int typeId; // 分类id

	public String typeName; // 分类名字

	/**
	 * PlayStatReporter reads this value: 0 is reported as entity type "1" and selects record type
	 * 4, while any other value selects record type 2.
	 */
	public int parentType;  // 父级资源类型

	public long parentId; // 资源id

	public String parentName;

	public long chapterId; // 资源章节id

	public String chapterName;

	public int chapterSection; // 章节回数

	public String cover;

	public int timeLength; // 章节时长

	public long fileSize; // 章节文件大小

	public long strategy; // 试听策略

	public int payType; // 付费类型

	public String path; // 文件地址

	public int cantListen; // 是否不可收听

	public int state = 1; // 资源状态

	public int pageNum; // 章节批次

	public int buy; // 是否已购买

	/**
	 * The getClass check means a subclass instance never equals a ResourceChapterItem, even with
	 * identical fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ResourceChapterItem chapterItem = ((ResourceChapterItem)obj);
		return fatherTypeId == chapterItem.fatherTypeId &&
				typeId == chapterItem.typeId &&
				parentType == chapterItem.parentType &&
				parentId == chapterItem.parentId &&
				chapterId == chapterItem.chapterId &&
				chapterSection == chapterItem.chapterSection &&
				timeLength == chapterItem.timeLength &&
				fileSize == chapterItem.fileSize &&
				strategy == chapterItem.strategy &&
				payType == chapterItem.payType &&
				cantListen == chapterItem.cantListen &&
				pageNum == chapterItem.pageNum &&
				buy == chapterItem.buy &&
				CommonUtilsKt.equalsSafe(typeName, chapterItem.typeName) &&
				CommonUtilsKt.equalsSafe(parentName, chapterItem.parentName) &&
				CommonUtilsKt.equalsSafe(chapterName, chapterItem.chapterName) &&
				CommonUtilsKt.equalsSafe(cover, chapterItem.cover) &&
				CommonUtilsKt.equalsSafe(path, chapterItem.path) &&
				state == chapterItem.state;
	}

	/**
	 * Every field is public and mutable, so changing one after the item is placed in a hash-based
	 * collection changes its hash, and the collection may no longer find it.
	 */
	@Override
	public int hashCode() {
		return CommonUtilsKt.hashValues(fatherTypeId, typeId, typeName, parentType, parentId, parentName, chapterId,
				chapterName, chapterSection, cover, timeLength, fileSize, strategy, payType, path, cantListen, state, pageNum, buy);
	}
}
