/*
 * Opens audio_download.db through SQLiteOpenHelper, which calls onCreate to build the single
 * record table the first time the file is opened.
 */
package app.download.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库，表 audio_download_record。
 */
class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "audio_download.db";
    private static final int DB_VERSION = 1;

    DownloadDbHelper(Context context) {
        // The application context keeps the helper from holding on to a shorter-lived context such
        // as an Activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mission_id is NOT NULL, so inserting a record without one fails. id is AUTOINCREMENT and
        // the converter never supplies it. Column names here must match the strings in
        // DownloadRecordConverter, whose readers turn a misnamed column into null or 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS audio_download_record ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "mission_id TEXT NOT NULL, "
                + "parent_id INTEGER, parent_name TEXT, parent_cover TEXT, parent_type INTEGER, "
                + "parent_announcer TEXT, parent_sections INTEGER, "
                + "audio_id INTEGER, audio_name TEXT, audio_section INTEGER, audio_cover TEXT, "
                + "audio_url TEXT, audio_path TEXT, audio_strategy INTEGER, pay_type INTEGER, "
                + "download_flag INTEGER, download_size INTEGER, total_size INTEGER, is_chunked INTEGER, "
                + "timestep INTEGER, play_time INTEGER, encrypt INTEGER, encrypt_audio_name TEXT, "
                + "account_user_id TEXT, pay_user_id TEXT, audio_tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
