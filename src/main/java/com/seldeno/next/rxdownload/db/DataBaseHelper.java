/*
 * Keeps one row per download address in a local SQLite table, so each download's file location,
 * app details, state flag and byte counts persist. insertRecord creates or overwrites a row in the
 * waiting state, and updateRecord and updateFlagByPackName then change its flag and sizes.
 * readRecord and readRecords turn rows back into DownloadRecord objects. Rows are keyed by url,
 * but the package-name update can change several rows at once.
 */
package com.seldeno.next.rxdownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadFlag;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录表
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Table name shared by the create statement and every query below.
     */
    private static final String TABLE = "download_record";

    public DataBaseHelper(Context context) {
        // Database file name and schema version 1; onCreate runs only when the database file does
        // not yet exist.
        super(context, "rxdownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so a second insert for the same address conflicts. Both size
        // columns default to 0, so a new row reads as 0 of 0 bytes until updateRecord runs.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, save_name TEXT, save_path TEXT,"
                + " app_name TEXT, pack_name TEXT, class_code TEXT, source TEXT, icon_url TEXT,"
                + " flag INTEGER, download_size INTEGER DEFAULT 0, total_size INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 新建（或覆盖同一地址的）记录，状态为等待中
     */
    public void insertRecord(DownloadBean bean, File file) {
        ContentValues values = new ContentValues();
        values.put("url", bean.getUrl());
        // The target file is split into its name and parent directory; a file with no parent
        // stores null as save_path.
        values.put("save_name", file.getName());
        values.put("save_path", file.getParent());
        values.put("app_name", bean.getAppName());
        values.put("pack_name", bean.getPackName());
        values.put("class_code", bean.getClassCode());
        values.put("source", bean.getSource());
        values.put("icon_url", bean.getIconUrl());
        values.put("flag", DownloadFlag.WAITING);
        // CONFLICT_REPLACE drops the existing row for this url and writes this one, so its sizes
        // return to the 0 defaults and its flag to WAITING.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateRecord(String url, int flag, long downloadSize, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        values.put("download_size", downloadSize);
        values.put("total_size", totalSize);
        // Matches the exact url; an address with no row changes nothing.
        getWritableDatabase().update(TABLE, values, "url=?", new String[]{url});
    }

    public void updateFlagByPackName(String packName, int flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        // Every row with this package name gets the flag, whatever its url.
        getWritableDatabase().update(TABLE, values, "pack_name=?", new String[]{packName});
    }

    public void deleteRecord(String url) {
        getWritableDatabase().delete(TABLE, "url=?", new String[]{url});
    }

    public DownloadRecord readRecord(String url) {
        List<DownloadRecord> records = readRecords("url=?", url);
        // url is unique, so the list holds at most one row; null means no record exists.
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * @param selection 条件（值用 ? 占位），为空时读全部
     */
    public List<DownloadRecord> readRecords(String selection, String... args) {
        List<DownloadRecord> records = new ArrayList<>();
        // A null selection adds no WHERE clause and returns every row; the number of ? marks must
        // match the number of args.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                records.add(new DownloadRecord(cursor));
            }
        } finally {
            // Closed in finally, so the cursor is released even when building a DownloadRecord
            // throws.
            cursor.close();
        }
        return records;
    }
}
