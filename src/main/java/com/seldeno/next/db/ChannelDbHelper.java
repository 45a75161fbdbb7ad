/*
 * Stores the news channel list in one SQLite table through a single helper built on the
 * application context. insertChannelList rewrites the whole table in a transaction on an io
 * thread, then reads back the selected channels. queryChannelList reads rows sorted by
 * channelIndex, either all rows or only selected ones. Columns are read by index, so their order
 * in onCreate must match the ChannelBean constructor arguments.
 */
package com.seldeno.next.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 新闻频道数据库，表 news_channel_table
 */
public class ChannelDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "news_channel_table";
    /**
     * Created lazily by getSingleton; the method is synchronized so concurrent first calls share
     * one instance.
     */
    private static ChannelDbHelper singleton;

    private ChannelDbHelper(Context context) {
        super(context, "news_channel.db", null, 1);
    }

    public static synchronized ChannelDbHelper getSingleton() {
        if (singleton == null) {
            singleton = new ChannelDbHelper(AppContext.getContext());
        }
        return singleton;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key, so duplicate channelIds are kept as separate rows;
        // channelSelect holds 1 for selected and 0 otherwise.
        db.execSQL("CREATE TABLE " + TABLE + " (channelId INTEGER, channelName TEXT, channelIndex INTEGER, channelSelect INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 用新的频道替换表中所有行，在 io 线程写入，主线程发出保存后的我的频道
     */
    public Observable<List<NewsChannelBean.ChannelBean>> insertChannelList(final List<NewsChannelBean.ChannelBean> channels) {
        return Observable.fromCallable(new Callable<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public List<NewsChannelBean.ChannelBean> call() {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    // The delete runs inside the transaction, so an exception before
                    // setTransactionSuccessful rolls back the delete as well and the old rows
                    // remain.
                    db.delete(TABLE, null, null);
                    for (NewsChannelBean.ChannelBean channel : channels) {
                        ContentValues values = new ContentValues();
                        values.put("channelId", channel.getChannelId());
                        values.put("channelName", channel.getChannelName());
                        values.put("channelIndex", channel.getChannelIndex());
                        // Stored as 1 or 0 because SQLite has no boolean type; queryChannelList
                        // tests for 1.
                        values.put("channelSelect", channel.isChannelSelect() ? 1 : 0);
                        db.insert(TABLE, null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Runs after endTransaction on the same io thread, so subscribers receive only the
                // selected channels in channelIndex order, not the full list that was passed in.
                return queryChannelList(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param isMine true 只取用户保留的频道；按 channelIndex 排序
     */
    public List<NewsChannelBean.ChannelBean> queryChannelList(boolean isMine) {
        List<NewsChannelBean.ChannelBean> channels = new ArrayList<>();
        // A null column list selects every column in table order, which the index-based reads
        // below rely on; with isMine the filter keeps only rows where channelSelect is 1.
        Cursor cursor = getReadableDatabase().query(TABLE, null, isMine ? "channelSelect = ?" : null,
                isMine ? new String[]{"1"} : null, null, null, "channelIndex");
        try {
            while (cursor.moveToNext()) {
                // Column order: 0 channelId, 1 channelName, 2 channelIndex, 3 channelSelect.
                channels.add(new NewsChannelBean.ChannelBean(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3) == 1));
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
        return channels;
    }

    public long queryTableCount(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }
}
