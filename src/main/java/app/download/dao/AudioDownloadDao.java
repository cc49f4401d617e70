/*
 * Stores and reads audio download records in the SQLite table audio_download_record and offers
 * insert, query, update and delete calls over it. One process-wide instance is created on the
 * first getInstance call. It opens a read handle and a write handle lazily under one lock, and
 * close drops both so the next call reopens them. Queries filter by download flag, parent, mission
 * id or audio url, and most can be narrowed to an account user through two LIKE patterns plus a
 * NULL check, with rows turned into beans by DownloadRecordConverter. Three queries return
 * Observables that run on the io scheduler and deliver on the Android main thread; the rest run on
 * the caller's thread.
 */
package app.download.dao;

import dalsanex.ixrovik.lib.download.entity.DownloadFlag;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean;
import dalsanex.ixrovik.lib.download.entity.DownloadAudioParent;
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord;
import dalsanex.ixrovik.lib.download.entity.DownloadStatus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.download.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载数据存储相关。
 */
public class AudioDownloadDao {
    /**
     * Shared monitor for opening either handle and for close, so an open and a close never
     * interleave.
     */
    private final Object lock = new Object();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AudioDownloadDao instance = null;

    /**
     * Built once in the constructor and kept for the instance's lifetime; both handles come from
     * it and close goes through it.
     */
    private DownloadDbHelper dbHelper;
    /**
     * Cached handles, null until first use and null again after close; volatile so the unlocked
     * first read in the accessors sees a handle written by another thread.
     */
    private volatile SQLiteDatabase writeDatabase;
    private volatile SQLiteDatabase readDatabase;

    /**
     * Private so instances come only from getInstance; the context from the first call is the one
     * handed to the helper.
     */
    private AudioDownloadDao(Context context) {
        dbHelper = new DownloadDbHelper(context);
    }

    /**
     * Double-checked lazy open: the volatile field is read once without the lock, and only when it
     * is null is it rechecked under the lock before asking the helper, so concurrent first callers
     * open the handle at most once.
     */
    private SQLiteDatabase readDatabase(){
        SQLiteDatabase database = readDatabase;
        if (database == null) {
            synchronized (lock) {
                database = readDatabase;
                if (database == null) {
                    database = dbHelper.getReadableDatabase();
                    readDatabase = database;
                }
            }
        }
        // Returns the local copy rather than rereading the field, so a concurrent close cannot
        // turn the result into null between check and return.
        return database;
    }

    /**
     * Same pattern as readDatabase for the writable handle, on the same lock, so both caches are
     * opened and cleared consistently.
     */
    private SQLiteDatabase writeDatabase() {
        SQLiteDatabase database = writeDatabase;
        if (database == null) {
            synchronized (lock) {
                database = writeDatabase;
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                    writeDatabase = database;
                }
            }
        }
        return database;
    }

    /**
     * Both fields are nulled under the lock before the helper closes, so any later accessor call
     * reopens through the same helper; the singleton itself stays in place.
     */
    public void close() {
        synchronized (lock) {
            readDatabase = null;
            writeDatabase = null;
            dbHelper.close();
        }
    }

    /**
     * Lazily creates the singleton with double-checked locking on the class; later calls ignore
     * their context and return the existing instance.
     */
    public static AudioDownloadDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioDownloadDao.class) {
                if (instance == null) {
                    instance = new AudioDownloadDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 插入下载记录到数据库
     */
    public long insertRecord(DownloadAudioBean record, int downloadFlag, String accountUserId) {
        // Returns the new row id, or -1 when SQLite reports an insert failure; the converter packs
        // the bean together with the flag and account id into the row values.
        return writeDatabase().insert(
                "audio_download_record",
                null,
                DownloadRecordConverter.toContentValues(record, downloadFlag, accountUserId)
        );
    }

    /**
     * 删除数据库中的下载记录
     */
    public int deleteRecord(String missionId) {
        // Returns how many rows carried this mission id, zero when none did; no account filter
        // applies.
        return writeDatabase().delete(
                "audio_download_record",
                "mission_id=?",
                new String[] { missionId }
        );
    }

    /**
     * query the parents of the records, grouped by parent id.
     */
    public Observable<List<DownloadAudioParent>> queryParents(final int downloadFlag, final String accountUserId) {
        // Nothing runs until subscription; the query then runs on the io scheduler and the list,
        // empty when no row matches, is delivered once on the main thread before completion. An
        // exception thrown while querying reaches subscribers as an error, and finally still
        // closes the cursor.
        return Observable.create(new ObservableOnSubscribe<List<DownloadAudioParent>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DownloadAudioParent>> emitter) {
                Cursor cursor = null;
                try {
                    // COUNT(parent_id) gives each grouped row the number of records under that
                    // parent; the other columns are bare columns whose values SQLite takes from
                    // one row of the group.
                    String[] colSelections = new String[] {
                            "COUNT(parent_id)", "parent_id",
                            "parent_name", "parent_cover", "parent_type",
                            "parent_announcer", "parent_sections", "audio_cover",
                            "download_flag", "download_size",
                            "total_size", "is_chunked", "mission_id",
                            "account_user_id", "audio_tags"};

                    // The flag is concatenated straight into the clause, while the account
                    // patterns go through placeholders bound from rowArgs.
                    String row = null;
                    String[] rowArgs = null;
                    // With a flag of zero or less both stay null, so every row of the table is
                    // grouped and no account filter applies even if an id is given.
                    if (downloadFlag > 0) {
                        row = "download_flag=" + downloadFlag;
                        if (!TextUtils.isEmpty(accountUserId)) {
                            // A row passes if its account_user_id contains the default user id or
                            // the given id (both in the [id] form, so only whole ids match), or if
                            // it has none. The argument array must follow the order of the two
                            // placeholders.
                            row += " and (account_user_id like ? " +
                                    "or account_user_id like ? " +
                                    "or account_user_id is null)";
                            rowArgs = new String[] {
                                    "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
                        }
                    }

                    // Grouping by parent_id yields one row per parent; ordering by timestep DESC
                    // uses the timestep of the row SQLite picked for each group.
                    cursor = readDatabase().query(
                            "audio_download_record",
                            colSelections,
                            row,
                            rowArgs,
                            "parent_id",
                            null,
                            "timestep DESC"
                    );
                    List<DownloadAudioParent> records = new ArrayList<>();
                    // moveToFirst returns false on an empty cursor, so the count check keeps the
                    // do-while from reading a row that does not exist.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        do {
                            DownloadAudioParent parent = DownloadRecordConverter.toParent(cursor);
                            records.add(parent);
                        } while (cursor.moveToNext());
                    }
                    emitter.onNext(records);
                    emitter.onComplete();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 检索下载记录
     */
    public List<DownloadAudioRecord> queryRecordsByParent(int parentType, long parentId, int downloadFlag, String accountUserId) {
        // Two modes: with parentType >= 0 and parentId > 0 it lists that parent's audio items in
        // audio_section order; otherwise it returns one record per parent_id, newest timestep
        // first. Any exception is printed and swallowed, so the caller gets the records read
        // before the failure, or an empty list.
        List<DownloadAudioRecord> records = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Newest-first default, replaced by section order in the parent branch.
            String order = "timestep DESC";
            String groupBy = null;

            // 1. 检查是否有parent id, 查询条件
            String selection = null;
            String[] selectionArgs = null;
            // Example: parentType 0, parentId 42, downloadFlag 10, accountUserId "u" gives
            // "parent_id=42 AND parent_type=0 AND download_flag!=10605 and (...)" with the two
            // pattern arguments; parentType -1 falls to the grouped branch whatever parentId is.
            if (parentType >= 0 && parentId > 0) {
                selection = "parent_id=" + parentId + " AND " +
                        "parent_type=" + parentType;
                // The account filter is nested under this check, so a flag of zero or less drops
                // both the flag and the account condition, leaving only the parent match.
                if (downloadFlag > 0) {
                    // Flag 10 is not matched literally; it selects every record whose flag differs
                    // from 10605, and a row with a NULL flag also fails the != test in SQL.
                    if(downloadFlag == 10) {
                        selection += " AND download_flag!=10605";
                    } else {
                        selection += " AND download_flag=" + downloadFlag;
                    }

                    // limit to records of the account user or records without one
                    if (!TextUtils.isEmpty(accountUserId)) {
                        selection += " and (account_user_id like ? " +
                                "or account_user_id like ? " +
                                "or account_user_id is null)";
                        selectionArgs = new String[] {
                                "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
                    }
                }
                // Items of one parent come back in section order rather than by time.
                order = "audio_section ASC";
            } else {
                // Same flag and account rules as the parent branch; with downloadFlag zero or
                // less, selection stays null and every row takes part in the grouping.
                if (downloadFlag > 0) {
                    if (downloadFlag == 10) {
                        selection = "download_flag!=10605";
                    } else {
                        selection = "download_flag=" + downloadFlag;
                    }

                    // limit to records of the account user or records without one
                    if (!TextUtils.isEmpty(accountUserId)) {
                        selection += " and (account_user_id like ? " +
                                "or account_user_id like ? " +
                                "or account_user_id is null)";
                        selectionArgs = new String[] {
                                "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
                    }
                }
                // With a null projection every column is returned, each taken from one row per
                // parent_id group as SQLite chooses.
                groupBy = "parent_id";
            }

            cursor = readDatabase().query(
                    "audio_download_record",
                    null,
                    selection,
                    selectionArgs,
                    groupBy,
                    null,
                    order
            );
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    // Rows the converter maps to null are skipped, so the list may be shorter than
                    // the cursor.
                    DownloadAudioRecord record = DownloadRecordConverter.toRecord(cursor);
                    if (record != null) {
                        records.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * query records by download status.
     * @param downloadFlag record download status
     * @return records
     */
    public Observable<List<DownloadAudioRecord>> queryRecordsByFlag(final int downloadFlag, final String accountUserId) {
        // Deferred like queryParents: runs on io at subscription and emits once on the main
        // thread; no ORDER BY is given, so row order is whatever SQLite returns.
        return Observable.create(new ObservableOnSubscribe<List<DownloadAudioRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DownloadAudioRecord>> emitter) {
                String selection = null;
                String[] selectionArgs = null;
                // Three cases: above 10 matches the flag exactly; exactly 10 takes every flag
                // except 10605; below 10 leaves selection and args null, returning every record
                // with no account filter. Example: 10603 with accountUserId "u" gives
                // "download_flag=10603 and (...)" with two pattern arguments.
                if(downloadFlag > 10) {
                    selection = "download_flag=" + downloadFlag;
                    if (!TextUtils.isEmpty(accountUserId)) {
                        selection += " and (account_user_id like ? " +
                                "or account_user_id like ? " +
                                "or account_user_id is null)";
                        selectionArgs = new String[] {
                                "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
                    }
                } else if(downloadFlag == 10) {
                    selection = "download_flag!=10605";
                    if (!TextUtils.isEmpty(accountUserId)) {
                        selection += " and (account_user_id like ? " +
                                "or account_user_id like ? " +
                                "or account_user_id is null)";
                        selectionArgs = new String[] {
                                "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
                    }
                }
                Cursor cursor = null;
                try {
                    // Adds account_user_id, pay_user_id and audio_tags to the columns listed for
                    // queryRecordsByUrl.
                    String[] colSelections = new String[] {
                            "id", "parent_id", "parent_name", "parent_cover",
                            "parent_type", "parent_announcer", "parent_sections",
                            "audio_id", "audio_name", "audio_section",
                            "audio_cover", "audio_url", "audio_path", "audio_strategy",
                            "pay_type", "download_flag", "download_size",
                            "total_size", "is_chunked", "mission_id",
                            "timestep", "play_time", "encrypt",
                            "encrypt_audio_name", "account_user_id",
                            "pay_user_id", "audio_tags"};
                    cursor = readDatabase().query(
                            "audio_download_record",
                            colSelections,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            null
                    );
                    List<DownloadAudioRecord> records = new ArrayList<>();
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        do {
                            DownloadAudioRecord record = DownloadRecordConverter.toRecord(cursor);
                            if (record != null) {
                                records.add(record);
                            }
                        } while (cursor.moveToNext());
                    }
                    emitter.onNext(records);
                    emitter.onComplete();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * query records by url.
     */
    public Observable<List<DownloadAudioRecord>> queryRecordsByUrl(final String audioUrl) {
        // Runs on io at subscription and emits the matches once on the main thread; no account
        // filter is applied here.
        return Observable.create(new ObservableOnSubscribe<List<DownloadAudioRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DownloadAudioRecord>> emitter) {
                String selection = null;
                String[] selectionArgs = null;
                // A null or empty url leaves selection null, so every record is returned;
                // otherwise the url is matched as a substring, and any % or _ inside it acts as a
                // LIKE wildcard.
                if(!TextUtils.isEmpty(audioUrl)) {
                    selection = "audio_url like ?";
                    selectionArgs = new String[] { "%" + audioUrl + "%" };
                }
                Cursor cursor = null;
                try {
                    // Unlike the flag and mission queries, this projection leaves out
                    // account_user_id, pay_user_id and audio_tags.
                    String[] colSelections = new String[] {
                            "id", "parent_id", "parent_name", "parent_cover",
                            "parent_type", "parent_announcer", "parent_sections",
                            "audio_id", "audio_name", "audio_section",
                            "audio_cover", "audio_url", "audio_path", "audio_strategy",
                            "pay_type", "download_flag", "download_size",
                            "total_size", "is_chunked", "mission_id",
                            "timestep", "play_time", "encrypt",
                            "encrypt_audio_name"};
                    cursor = readDatabase().query(
                            "audio_download_record",
                            colSelections,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            null
                    );
                    List<DownloadAudioRecord> records = new ArrayList<>();
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        do {
                            DownloadAudioRecord record = DownloadRecordConverter.toRecord(cursor);
                            if (record != null) {
                                records.add(record);
                            }
                        } while (cursor.moveToNext());
                    }
                    emitter.onNext(records);
                    emitter.onComplete();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * query records by missionId.
     */
    public List<DownloadAudioRecord> queryRecordsByMission(String missionId, String accountUserId) {
        // Runs on the caller's thread; exceptions propagate after finally closes the cursor, and
        // matching rows come back in no set order.
        Cursor cursor = null;
        try {
            String row = "mission_id=?";
            // String.valueOf turns a null missionId into the text "null", so the query then
            // matches only rows whose mission_id is that text instead of failing.
            String[] rowArgs = new String[] { String.valueOf(missionId) };
            if (!TextUtils.isEmpty(accountUserId)) {
                row += " and (account_user_id like ? " +
                        "or account_user_id like ? " +
                        "or account_user_id is null)";
                // The mission id must stay first because its placeholder comes first in the
                // clause; the two account patterns follow in the order of theirs.
                rowArgs = new String[] { String.valueOf(missionId),
                        "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
            }
            String[] colSelections = new String[] {
                    "id", "parent_id", "parent_name", "parent_cover",
                    "parent_type", "parent_announcer", "parent_sections",
                    "audio_id", "audio_name", "audio_section",
                    "audio_cover", "audio_url", "audio_path", "audio_strategy",
                    "pay_type", "download_flag", "download_size",
                    "total_size", "is_chunked", "mission_id",
                    "timestep", "play_time", "encrypt",
                    "encrypt_audio_name", "account_user_id",
                    "pay_user_id", "audio_tags"};
            cursor = readDatabase().query(
                    "audio_download_record",
                    colSelections,
                    row,
                    rowArgs,
                    null,
                    null,
                    null
            );
            List<DownloadAudioRecord> records = new ArrayList<>();
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    DownloadAudioRecord record = DownloadRecordConverter.toRecord(cursor);
                    if (record != null) {
                        records.add(record);
                    }
                } while (cursor.moveToNext());
            }
            // Returning inside try still runs finally, which closes the cursor after the list is
            // built.
            return records;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * query first record by missionId.
     */
    public DownloadAudioRecord queryFirstRecord(String missionId, String accountUserId) {
        // Same filter as queryRecordsByMission, but only the first returned row is converted; with
        // no ORDER BY, which of several matches comes first is up to SQLite.
        Cursor cursor = null;
        try {
            String row = "mission_id=?";
            String[] rowArgs = new String[] { String.valueOf(missionId) };
            if (!TextUtils.isEmpty(accountUserId)) {
                row += " and (account_user_id like ? " +
                        "or account_user_id like ? " +
                        "or account_user_id is null)";
                rowArgs = new String[] { String.valueOf(missionId),
                        "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
            }
            String[] colSelections = new String[] {
                    "id", "parent_id", "parent_name", "parent_cover",
                    "parent_type", "parent_announcer", "parent_sections",
                    "audio_id", "audio_name", "audio_section",
                    "audio_cover", "audio_url", "audio_path", "audio_strategy",
                    "pay_type", "download_flag", "download_size",
                    "total_size", "is_chunked", "mission_id",
                    "timestep", "play_time", "encrypt",
                    "encrypt_audio_name", "account_user_id",
                    "pay_user_id", "audio_tags"};
            cursor = readDatabase().query(
                    "audio_download_record",
                    colSelections,
                    row,
                    rowArgs,
                    null,
                    null,
                    null
            );
            cursor.moveToFirst();
            // Null when nothing matches; finally still closes the cursor on this early return.
            if (cursor.getCount() == 0) {
                return null;
            }
            return DownloadRecordConverter.toRecord(cursor);
        } catch(Exception e) {
            // Any exception from the query or the converter is printed and the method falls
            // through to return null, so a failure and a missing record both come back as null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * find record by missionId.
     */
    @Nullable
    public DownloadAudioRecord findRecord(String missionId, String accountUserId) {
        // Same query as queryFirstRecord, but exceptions are not caught and reach the caller; null
        // means no row matched, otherwise the converter's result is returned as is.
        Cursor cursor = null;
        try {
            String row = "mission_id=?";
            String[] rowArgs = new String[] { String.valueOf(missionId) };
            if (!TextUtils.isEmpty(accountUserId)) {
                row += " and (account_user_id like ? " +
                        "or account_user_id like ? " +
                        "or account_user_id is null)";
                rowArgs = new String[] { String.valueOf(missionId),
                        "%" + UserAccount.getDefaultUserId() + "%", "%" + UserAccount.formatUserId(accountUserId) + "%" };
            }
            String[] colSelections = new String[] {
                    "id", "parent_id", "parent_name", "parent_cover",
                    "parent_type", "parent_announcer", "parent_sections",
                    "audio_id", "audio_name", "audio_section",
                    "audio_cover", "audio_url", "audio_path", "audio_strategy",
                    "pay_type", "download_flag", "download_size",
                    "total_size", "is_chunked", "mission_id",
                    "timestep", "play_time", "encrypt",
                    "encrypt_audio_name", "account_user_id",
                    "pay_user_id", "audio_tags"};
            cursor = readDatabase().query(
                    "audio_download_record",
                    colSelections,
                    row,
                    rowArgs,
                    null,
                    null,
                    null
            );
            // The cursor must be on its first row before conversion; on an empty cursor the count
            // check returns null before the converter runs.
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                return null;
            }
            return DownloadRecordConverter.toRecord(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Reads only the size and chunk columns for the mission, with no account filter; a mission
     * with no row yields a fresh default DownloadStatus instead of null, and when several rows
     * share the id only the first returned is used.
     */
    public DownloadStatus queryDownloadStatus(String missionId) {
        Cursor cursor = null;
        try {
            String[] colSelections = new String[] {
                    "download_size", "total_size", "is_chunked"};
            cursor = readDatabase().query(
                    "audio_download_record",
                    colSelections,
                    "mission_id=?",
                    new String[] { missionId },
                    null,
                    null,
                    null
            );
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                return new DownloadStatus();
            }
            return DownloadRecordConverter.toStatus(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * check whether no record exists for the missionId.
     */
    public boolean isMissionAbsent(String missionId) {
        // Projects only id because only the row count matters; true when no row has this mission
        // id, under any account.
        Cursor cursor = null;
        try {
            cursor = readDatabase().query(
                    "audio_download_record",
                    new String[] { "id" },
                    "mission_id=?",
                    new String[] { missionId },
                    null,
                    null,
                    null
            );
            cursor.moveToFirst();
            return cursor.getCount() == 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * set the download flag of records flagged 10601 or 10602 to 10603.
     */
    public long markDownloadingAsPaused() {
        // Rows with any other flag are left alone; the two values are bound to the two
        // placeholders, and the result is the number of rows changed.
        return writeDatabase().update(
                "audio_download_record",
                DownloadRecordConverter.flagValues(DownloadFlag.PAUSED),
                "download_flag=? or download_flag=?",
                new String[] { "10601", "10602" }
        );
    }

    /**
     * update download flag on the record.
     */
    public long updateDownloadFlag(String missionId, int status) {
        // Applies to every row with the mission id, whatever account it belongs to; returns the
        // rows changed, zero for an unknown mission.
        return writeDatabase().update(
                "audio_download_record",
                DownloadRecordConverter.flagValues(status),
                "mission_id=?",
                new String[] { missionId }
        );
    }

    /**
     * update some audio details.
     */
    public long updateAudioDetails(String missionId, String name, String cover, String audioUrl, String audioPath, int audioStrategy) {
        // Writes the values built from these five arguments onto every row with the mission id and
        // returns the count of rows changed.
        return writeDatabase().update(
                "audio_download_record",
                DownloadRecordConverter.audioDetailsValues(name, cover, audioUrl, audioPath, audioStrategy),
                "mission_id=?",
                new String[] { missionId }
        );
    }

    /**
     * update AccountUser on the record.
     */
    public long setAccountUser(String missionId, String accountUserId) {
        // Overwrites the stored account value with the one built from accountUserId; the query
        // filters compare that stored value through LIKE patterns and an IS NULL check.
        return writeDatabase().update(
                "audio_download_record",
                DownloadRecordConverter.accountUserValues(accountUserId),
                "mission_id=?",
                new String[] { missionId }
        );
    }

    /**
     * clear AccountUser on the record.
     */
    public long clearAccountUser(String missionId) {
        // Passes an empty string through the same converter setAccountUser uses, for every row
        // with this mission id.
        return writeDatabase().update(
                "audio_download_record",
                DownloadRecordConverter.accountUserValues(""),
                "mission_id=?",
                new String[] { missionId }
        );
    }

    /**
     * delete every record that is not completed.
     */
    public int clearAll() {
        // Deletes by flag alone, across all accounts; a row whose download_flag is NULL is kept
        // because NULL != '10605' is not true in SQL. Returns the number of rows removed.
        return writeDatabase().delete(
                "audio_download_record",
                "download_flag!=?",
                new String[] { "10605" }
        );
    }

    /**
     * update the download status of record.
     */
    public long updateDownloadStatus(String missionId, DownloadStatus downloadStatus) {
        // Writes the converter's values for the given status onto every row of the mission, with
        // no account filter; returns the number of rows changed.
        return writeDatabase().update(
                "audio_download_record",
                DownloadRecordConverter.statusValues(downloadStatus),
                "mission_id=?",
                new String[] { missionId }
        );
    }
}
