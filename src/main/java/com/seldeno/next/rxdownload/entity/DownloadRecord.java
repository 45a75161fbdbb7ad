/*
 * Read-only copy of one row of the download table, built from a cursor positioned on that row.
 * Every column is read by name, so the query must return all of them.
 */
package com.seldeno.next.rxdownload.entity;

import android.database.Cursor;

/**
 * 下载表中的一条记录
 */
public class DownloadRecord {
    private final String url;
    private final String saveName;
    private final String savePath;
    private final String appName;
    private final String packName;
    private final String classCode;
    private final String source;
    private final int flag;
    private final long downloadSize;
    private final long totalSize;

    /**
     * Reads only the cursor's current row, so the caller must move the cursor to a row first.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
     * result.
     */
    public DownloadRecord(Cursor cursor) {
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        saveName = cursor.getString(cursor.getColumnIndexOrThrow("save_name"));
        savePath = cursor.getString(cursor.getColumnIndexOrThrow("save_path"));
        appName = cursor.getString(cursor.getColumnIndexOrThrow("app_name"));
        packName = cursor.getString(cursor.getColumnIndexOrThrow("pack_name"));
        classCode = cursor.getString(cursor.getColumnIndexOrThrow("class_code"));
        source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
        // Holds one of the DownloadFlag constants, as written by DataBaseHelper.
        flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
        downloadSize = cursor.getLong(cursor.getColumnIndexOrThrow("download_size"));
        totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackName() {
        return packName;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getSource() {
        return source;
    }

    public int getFlag() {
        return flag;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
