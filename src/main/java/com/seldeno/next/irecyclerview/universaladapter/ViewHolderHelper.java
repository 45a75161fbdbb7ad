/*
 * Per-row holder that binds data into one inflated item layout. Every setter goes through getView,
 * which finds each child once and caches it, then casts it to TextView or ImageView and applies a
 * value. The URL setters share loadImage. It shows the placeholder, tags the ImageView with the
 * URL, fetches the bitmap on an io thread, and applies the bitmap or the error image only while
 * the tag still matches. The blurred-background variant also passes the fetched bitmap through
 * blur and puts the result in a second ImageView.
 */
package com.seldeno.next.irecyclerview.universaladapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.common.commonutils.ImageLoaderUtils;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 列表条目的 ViewHolder：按 id 缓存子 View，提供常用的绑定方法
 */
public class ViewHolderHelper extends RecyclerView.ViewHolder {
    /**
     * Maps view id to child view for the life of the holder; itemView never changes across
     * rebinds, so each id costs one findViewById.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;
    private final int layoutId;

    public ViewHolderHelper(Context context, View itemView, int layoutId) {
        super(itemView);
        this.context = context;
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A failed lookup stores null, which views.get reports as absent, so a missing id is
            // searched again on every call.
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextColorRes(int viewId, int colorRes) {
        ((TextView) getView(viewId)).setTextColor(context.getResources().getColor(colorRes));
    }

    public void setVisible(int viewId, boolean visible) {
        // false means GONE rather than INVISIBLE, so the hidden view also gives up its space in
        // the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setImageUrl(int viewId, String url) {
        // Passes 0 as both placeholder and error image; loadImage hands them straight to
        // setImageResource.
        setImageUrl(viewId, url, 0, 0);
    }

    public void setImageUrl(int viewId, String url, int placeholderRes, int errorRes) {
        loadImage(viewId, 0, url, placeholderRes, errorRes);
    }

    /**
     * 图片下面的 blurBgId 显示同一张图的模糊版本
     */
    public void setImageUrlWithBlurBg(int imgId, int blurBgId, String url, int placeholderRes, int errorRes) {
        loadImage(imgId, blurBgId, url, placeholderRes, errorRes);
    }

    /**
     * 先显示占位图，在 io 线程下载，成功显示图片，失败（结果为 null）显示错误图；
     * 下载期间条目被复用给别的地址时丢弃结果
     */
    private void loadImage(int imgId, int blurBgId, final String url, int placeholderRes, final int errorRes) {
        final ImageView image = (ImageView) getView(imgId);
        // A blurBgId of 0 means there is no background view; the plain URL setters reach this
        // method that way.
        final ImageView blurBg = blurBgId == 0 ? null : (ImageView) getView(blurBgId);
        image.setImageResource(placeholderRes);
        // The tag marks which load owns this view. A later call on the same holder overwrites it,
        // so both callbacks below ignore any result but the latest URL's.
        image.setTag(url);
        if (blurBg != null) {
            // Clears the old background at once, so a recycled row does not show the previous
            // item's blur while this load runs.
            blurBg.setImageDrawable(null);
        }
        // RxJava's fromCallable turns a null return into an error, so the error consumer below
        // handles both a thrown exception and a null bitmap.
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return ImageLoaderUtils.getBitMapByUrl(url, context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // Runs on the main thread after observeOn, so blur also runs on the main thread
                // here.
                if (url.equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                    if (blurBg != null) {
                        blurBg.setImageBitmap(blur(bitmap));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (url.equals(image.getTag())) {
                    image.setImageResource(errorRes);
                }
            }
        });
    }

    /**
     * 缩小到 1/8 后做 5x5 均值模糊
     */
    private static Bitmap blur(Bitmap src) {
        // Example: an 800x600 bitmap shrinks to 100x75. A side under 8 pixels divides to 0, which
        // max raises to 1.
        int w = Math.max(1, src.getWidth() / 8);
        int h = Math.max(1, src.getHeight() / 8);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        Bitmap.createScaledBitmap(src, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                // The window is clamped to the image, so n is 25 inside, 15 along an edge and 9 at
                // a corner; dividing by n keeps edge pixels from darkening.
                for (int yy = Math.max(0, y - 2); yy <= Math.min(h - 1, y + 2); yy++) {
                    for (int xx = Math.max(0, x - 2); xx <= Math.min(w - 1, x + 2); xx++) {
                        int c = in[yy * w + xx];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // Each channel is the integer mean of its window; alpha is forced opaque, so any
                // transparency in the source is dropped.
                out[y * w + x] = 0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        // The result stays at one eighth of the source per side.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
