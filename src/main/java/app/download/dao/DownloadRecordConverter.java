/*
 * Maps between audio_download_record rows and the download entities. On the writing side,
 * toContentValues builds a full row for a new record, and the other builders return only the
 * columns that one kind of update changes. On the reading side, toParent, toRecord and toStatus
 * fill an object from the cursor's current row. They look up each column by name, so they work
 * with any projection, including queries that add COUNT(parent_id). None of them moves the cursor,
 * so the caller positions it first.
 */
package app.download.dao;

import android.content.ContentValues;
import android.database.Cursor;

import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean;
import dalsanex.ixrovik.lib.download.entity.DownloadAudioParent;
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord;
import dalsanex.ixrovik.lib.download.entity.DownloadStatus;

/**
 * 表 audio_download_record 的行与下载实体之间的转换。读取时缺少的列取默认值。
 */
class DownloadRecordConverter {

    /**
     * download_size and is_chunked start at 0 whatever the bean holds, while the flag and account
     * id come from the caller. id is left out so SQLite assigns it, and total_size takes the
     * bean's file size.
     */
    static ContentValues toContentValues(DownloadAudioBean bean, int downloadFlag, String accountUserId) {
        ContentValues values = new ContentValues();
        values.put("mission_id", bean.getMissionId());
        values.put("parent_id", bean.getParentId());
        values.put("parent_name", bean.getParentName());
        values.put("parent_cover", bean.getParentCover());
        values.put("parent_type", bean.getType());
        values.put("parent_announcer", bean.getAnnouncer());
        values.put("parent_sections", bean.getSections());
        values.put("audio_id", bean.getAudioId());
        values.put("audio_name", bean.getAudioName());
        values.put("audio_section", bean.getAudioSection());
        values.put("audio_cover", bean.getAudioCover());
        values.put("audio_url", bean.getAudioUrl());
        values.put("audio_path", bean.getAudioPath());
        values.put("audio_strategy", bean.getAudioStrategy());
        values.put("pay_type", bean.getPayType());
        values.put("download_flag", downloadFlag);
        values.put("download_size", 0L);
        values.put("total_size", bean.getFileSize());
        values.put("is_chunked", 0);
        values.put("timestep", bean.getTimestep());
        values.put("play_time", bean.getPlayTime());
        values.put("encrypt", bean.getEncrypt());
        values.put("encrypt_audio_name", bean.getEncryptAudioName());
        values.put("account_user_id", accountUserId);
        values.put("pay_user_id", bean.getPayUserId());
        values.put("audio_tags", bean.getAudioTags());
        return values;
    }

    /**
     * getColumnIndex gives -1 for a column absent from the cursor's projection, and that case
     * returns null instead of throwing.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * An absent column reads as 0, so a projection without a numeric column gives 0 rather than an
     * error.
     */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Reads the parent-level columns plus a few per-audio ones, such as cover, flag and mission
     * id, from the cursor's current row only.
     */
    static DownloadAudioParent toParent(Cursor cursor) {
        DownloadAudioParent parent = new DownloadAudioParent();
        // Filled only when the query selects a column named exactly COUNT(parent_id); a count
        // under any other name reads as 0.
        parent.setCount((int) number(cursor, "COUNT(parent_id)"));
        parent.setParentId(number(cursor, "parent_id"));
        parent.setParentName(string(cursor, "parent_name"));
        parent.setParentCover(string(cursor, "parent_cover"));
        parent.setType((int) number(cursor, "parent_type"));
        parent.setAnnouncer(string(cursor, "parent_announcer"));
        parent.setSections((int) number(cursor, "parent_sections"));
        parent.setAudioCover(string(cursor, "audio_cover"));
        parent.setFlag((int) number(cursor, "download_flag"));
        parent.setMissionId(string(cursor, "mission_id"));
        parent.setAccountUserId(string(cursor, "account_user_id"));
        parent.setAudioTags(string(cursor, "audio_tags"));
        return parent;
    }

    static DownloadAudioRecord toRecord(Cursor cursor) {
        DownloadAudioRecord record = new DownloadAudioRecord();
        // Stored ids are read as long and narrowed to int, so an id above 2147483647 would wrap to
        // a negative number.
        record.setId((int) number(cursor, "id"));
        record.setMissionId(string(cursor, "mission_id"));
        record.setParentId(number(cursor, "parent_id"));
        record.setParentName(string(cursor, "parent_name"));
        record.setParentCover(string(cursor, "parent_cover"));
        record.setType((int) number(cursor, "parent_type"));
        record.setAnnouncer(string(cursor, "parent_announcer"));
        record.setSections((int) number(cursor, "parent_sections"));
        record.setAudioId(number(cursor, "audio_id"));
        record.setAudioName(string(cursor, "audio_name"));
        record.setAudioSection((int) number(cursor, "audio_section"));
        record.setAudioCover(string(cursor, "audio_cover"));
        record.setAudioUrl(string(cursor, "audio_url"));
        record.setAudioPath(string(cursor, "audio_path"));
        record.setAudioStrategy(number(cursor, "audio_strategy"));
        record.setPayType((int) number(cursor, "pay_type"));
        record.setFlag((int) number(cursor, "download_flag"));
        record.setDownloadSize(number(cursor, "download_size"));
        record.setTotalSize(number(cursor, "total_size"));
        record.setIsChunked((int) number(cursor, "is_chunked"));
        record.setTimestep(number(cursor, "timestep"));
        record.setPlayTime(number(cursor, "play_time"));
        record.setEncrypt((int) number(cursor, "encrypt"));
        record.setEncryptAudioName(string(cursor, "encrypt_audio_name"));
        record.setAccountUserId(string(cursor, "account_user_id"));
        record.setPayUserId(string(cursor, "pay_user_id"));
        record.setAudioTags(string(cursor, "audio_tags"));
        return record;
    }

    /**
     * Needs only download_size and total_size in the projection; a projection without them gives a
     * status of 0 of 0.
     */
    static DownloadStatus toStatus(Cursor cursor) {
        return new DownloadStatus(number(cursor, "download_size"), number(cursor, "total_size"));
    }

    /**
     * This and the following builders set only their own columns, so an update with them leaves
     * every other column of the matched rows unchanged.
     */
    static ContentValues flagValues(int downloadFlag) {
        ContentValues values = new ContentValues();
        values.put("download_flag", downloadFlag);
        return values;
    }

    /**
     * audio_strategy is stored from an int here, while toRecord reads it back as a long.
     */
    static ContentValues audioDetailsValues(String name, String cover, String audioUrl, String audioPath, int audioStrategy) {
        ContentValues values = new ContentValues();
        values.put("audio_name", name);
        values.put("audio_cover", cover);
        values.put("audio_url", audioUrl);
        values.put("audio_path", audioPath);
        values.put("audio_strategy", audioStrategy);
        return values;
    }

    static ContentValues accountUserValues(String accountUserId) {
        ContentValues values = new ContentValues();
        values.put("account_user_id", accountUserId);
        return values;
    }

    /**
     * Writes the pair that toStatus reads, so a status saved here comes back with the same two
     * numbers.
     */
    static ContentValues statusValues(DownloadStatus status) {
        ContentValues values = new ContentValues();
        values.put("download_size", status.getDownloadSize());
        values.put("total_size", status.getTotalSize());
        return values;
    }
}
