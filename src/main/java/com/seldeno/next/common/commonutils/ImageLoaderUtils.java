/*
 * getBitMapByUrl downloads and decodes an image on the calling thread and yields null on any
 * failure. displayImage runs it on the io scheduler and sets the result on the ImageView on the
 * main thread. It returns the Disposable so the caller can drop the result.
 */
package com.seldeno.next.common.commonutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 图片加载：同步下载并解码，须在工作线程调用
 */
public class ImageLoaderUtils {
    public static Bitmap getBitMapByUrl(String url, Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Throws for HTTP error statuses and network failures, which the catch turns into a
            // logged null; each timeout is 10 seconds.
            InputStream in = conn.getInputStream();
            try {
                // Null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.loge("load image failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 在 io 线程加载图片，成功时在主线程显示到 view 上
     */
    public static Disposable displayImage(final ImageView view, final String url) {
        return Maybe.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // A null bitmap makes the Maybe complete empty, so the view keeps whatever it
                // showed before.
                return getBitMapByUrl(url, view.getContext());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        });
    }
}
