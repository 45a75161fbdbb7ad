/*
 * Renders search suggestions of four kinds in one shared row layout and wires their clicks: type 1
 * keyword or URL matches, type 2 installed local apps, type 3 network apps that can be downloaded
 * or opened, and type 4 search entrances. convert passes each row to bindItemViews, which hides
 * every optional subview, shows the ones its type needs, and then calls setItemClickListener.
 * Clicks go to the SearchCallback for web searches, entrances and search-bar text, to
 * CommonAppUtils to launch apps, to AppDetailActivity for app details, or to a DownloadController
 * stored as the button's tag. Most clicks also fire analytics or statistics reports.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.seldeno.next.R;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchEntranceBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.callback.SearchCallback;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.download.DownloadController;
import com.seldeno.next.download.DownloadNotifier;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.DownloadTaskRegistry;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.util.AnalyticsUtil;
import com.seldeno.next.util.AppContext;
import com.seldeno.next.util.AppInstallChecker;
import com.seldeno.next.util.StatisticsReporter;

public class ManualSearchAdapter extends MultiItemRecycleViewAdapter<BaseSearchBean> {

    /**
     * Receives web-search, URL, entrance and search-bar requests from row clicks; it is
     * dereferenced without a null check, so it must be non-null before a type 1 or type 4 row, or
     * a go icon, is clicked.
     */
    private SearchCallback searchCallback;

    public ManualSearchAdapter(Context context, SearchCallback searchCallback) {
        // Every view type inflates recycler_item_layout, so all four kinds share the same subviews
        // and differ only in which ones bindItemViews makes visible.
        super(context, new MultiItemTypeSupport<BaseSearchBean>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.recycler_item_layout;
            }

            @Override
            public int getItemViewType(int position, BaseSearchBean baseSearchBean) {
                // The view type is the bean's own type code, the same value that the bind and
                // click switches branch on.
                return baseSearchBean.getBeanType();
            }
        });
        this.searchCallback = searchCallback;
    }

    @Override
    public void convert(ViewHolderHelper helper, final BaseSearchBean searchBean) {
        bindItemViews(helper, searchBean, getPosition(helper));
    }


    private void bindItemViews(final ViewHolderHelper helper, final BaseSearchBean searchBean, int item) {

        // Holders are reused across rows of different kinds, so all six optional subviews are
        // hidden first and each case shows only its own; a type outside 1 to 4 leaves them all
        // hidden and sets no title.
        helper.setVisible(R.id.recycler_item_icon, false);
        helper.setVisible(R.id.recycler_item_btn, false);
        helper.setVisible(R.id.recycler_item_search_icon, false);
        helper.setVisible(R.id.recycler_item_go, false);
        helper.setVisible(R.id.recycler_item_size, false);
        helper.setVisible(R.id.recycler_item_official, false);

        switch (searchBean.getBeanType()) {
            case 1:   //搜索关键字直接搜索Url
                final SearchMatchedBean bean = (SearchMatchedBean) searchBean;
                helper.setVisible(R.id.recycler_item_search_icon, true);
                helper.setVisible(R.id.recycler_item_go, true);
                helper.setImageResource(R.id.recycler_item_go, R.mipmap.recycler_item_url_icon);
                helper.setText(R.id.recycler_item_title, bean.getTitle());
                break;

            case 2:  //显示本地应用
                final SearchLocalAppBean appBean = (SearchLocalAppBean) searchBean;
                Drawable drawable = appBean.getAppIcon();

                // Icon fallback: the bean's cached drawable, else the icon the package manager
                // reports for the package name, else the gray rectangle placeholder when that
                // package is not found.
                if (appBean.getAppIcon() == null) {
                    try {
                        drawable = AppContext.getPackManager().getApplicationIcon(appBean.getPackName());
                    } catch (PackageManager.NameNotFoundException e) {
                        drawable = AppContext.getDrawable(R.drawable.default_corner_gray_rectangle);
                    }
                }

                helper.setVisible(R.id.recycler_item_icon, true);
                helper.setVisible(R.id.recycler_item_btn, true);
                helper.setImageDrawable(R.id.recycler_item_icon, drawable);
                helper.setText(R.id.recycler_item_title, appBean.getAppName());

                ((Button) helper.getView(R.id.recycler_item_btn)).setTextColor(mContext.getResources().getColor(R.color.search_main_color));
                ((Button) helper.getView(R.id.recycler_item_btn)).setText(R.string.recycler_item_btn_open);
                helper.getView(R.id.recycler_item_btn).setBackgroundResource(R.drawable.down_btn_open_bg);
                // Removes the DownloadTaskRegistry entry keyed by the button's view id, because
                // this row's button only opens the app.
                DownloadTaskRegistry.remove(helper.getView(R.id.recycler_item_btn).getId());

                break;

            case 3:  //网络应用展示
                final SearchMatchedBean netAppBean = (SearchMatchedBean) searchBean;

                // An empty icon URL keeps the icon hidden; otherwise the icon is loaded from that
                // URL.
                if (TextUtils.isEmpty(netAppBean.getIcon())) {
                    helper.setVisible(R.id.recycler_item_icon, false);
                } else {
                    helper.setVisible(R.id.recycler_item_icon, true);
                    helper.setImageUrl(R.id.recycler_item_icon, netAppBean.getIcon());
                }

                // The size is shown with an MB suffix appended to getSize(), so a size of 12 reads
                // "12MB".
                helper.setText(R.id.recycler_item_size, netAppBean.getSize() + "MB");
                helper.setVisible(R.id.recycler_item_size, true);
                helper.setVisible(R.id.recycler_item_btn, true);
                helper.setVisible(R.id.recycler_item_official, true);
                helper.setText(R.id.recycler_item_title, netAppBean.getTitle());

                // The button style follows the bean's isInstalled flag: not installed gives the
                // white download style, installed gives the same open style as local apps. The
                // click handler instead decides with a live AppInstallChecker check.
                if (!netAppBean.isInstalled()) {
                    ((Button) helper.getView(R.id.recycler_item_btn)).setText(R.string.recycler_item_btn_down);
                    ((Button) helper.getView(R.id.recycler_item_btn)).setTextColor(Color.WHITE);
                    helper.getView(R.id.recycler_item_btn).setBackgroundResource(R.drawable.down_btn_normal_bg);
                } else {
                    ((Button) helper.getView(R.id.recycler_item_btn)).setText(R.string.recycler_item_btn_open);
                    ((Button) helper.getView(R.id.recycler_item_btn)).setTextColor(mContext.getResources().getColor(R.color.search_main_color));
                    helper.getView(R.id.recycler_item_btn).setBackgroundResource(R.drawable.down_btn_open_bg);
                }
                break;

            case 4:  //搜索入口
                final SearchEntranceBean entranceBean = (SearchEntranceBean) searchBean;
                helper.setVisible(R.id.recycler_item_search_icon, true);
                helper.setVisible(R.id.recycler_item_go, true);
                // Entrance rows reuse the go icon with a next-arrow image, and its click calls
                // searchByEntrance.
                helper.setImageResource(R.id.recycler_item_go, R.mipmap.item_click_next);
                helper.setText(R.id.recycler_item_title, entranceBean.getEntranceTitle());
                break;
        }
        setItemClickListener(helper, searchBean, item);
    }

    /**
     * Attaches three listeners per bind, for the whole row, the action button and the go icon,
     * each switching on the type of the bean captured when the row was bound.
     */
    public void setItemClickListener(final ViewHolderHelper helper, final BaseSearchBean searchBean, int item) {

        helper.setOnClickListener(R.id.recycler_item_ly, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (searchBean.getBeanType()) {

                    case 1:
                        SearchMatchedBean bean = (SearchMatchedBean) searchBean;
                        // The FromSearch flag travels in this bundle to whichever web-search
                        // callback runs.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("FromSearch", true);
                        // A non-empty click URL is opened directly; otherwise the title is
                        // searched as a keyword. The website click is reported in both cases.
                        if (!TextUtils.isEmpty(bean.getClickUrl())) {
                            searchCallback.searchUrlWithWeb(bean.getClickUrl(), bundle);
                        } else {
                            searchCallback.searchKeyWordWithWeb(bean.getTitle(), bundle, true);
                        }
                        StatisticsReporter.reportWebsiteClick("搜索", bean.getTitle(), bean.getLableID());
                        break;

                    case 2:  //本地应用

                        AnalyticsUtil.onEvent(mContext, "um_search_local_click_1071");
                        startLocalApp((SearchLocalAppBean) searchBean);
                        StatisticsReporter.reportOpen((SearchLocalAppBean) searchBean);
                        break;

                    case 3:   //网络应用
                        AnalyticsUtil.onEvent(mContext, "um_search_net_click_1071");
                        SearchMatchedBean netAppBean = (SearchMatchedBean) searchBean;
                        // The detail page opens only when a package name exists, passing package,
                        // source and class code; the click is reported either way.
                        if (!TextUtils.isEmpty(netAppBean.getPackName())) {
                            Intent intent = new Intent(mContext, AppDetailActivity.class);
                            intent.putExtra("packageName", netAppBean.getPackName());
                            intent.putExtra("source", netAppBean.getSource());
                            intent.putExtra("classCode", netAppBean.getClassCode());
                            mContext.startActivity(intent);
                        }
                        StatisticsReporter.reportWebsiteClick("搜索", netAppBean.getTitle(), netAppBean.getLableID());
                        break;

                    case 4:  //入口
                        SearchEntranceBean entranceBean = (SearchEntranceBean) searchBean;
                        searchCallback.searchByEntrance(entranceBean.getEntranceType());
                        break;
                }
            }
        });


        // Only network apps that are not installed get a DownloadController as the button tag.
        // initDownController returns null when there is no download link, so the tag can be null
        // and the button handler checks for that.
        if (searchBean.getBeanType() == 3) {
            if (!AppInstallChecker.isAppInstall(((SearchMatchedBean) searchBean).getPackName())) {
                LogUtils.loge("no install setTag");
                helper.getView(R.id.recycler_item_btn).setTag(initDownController(helper, searchBean));
            }
        }

        helper.setOnClickListener(R.id.recycler_item_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (searchBean.getBeanType()) {
                    case 2:  //安装应用
                        AnalyticsUtil.onEvent(mContext, "um_search_local_click_1071");
                        startLocalApp((SearchLocalAppBean) searchBean);
                        break;

                    case 3:   //网络应用
                        AnalyticsUtil.onEvent(mContext, "um_search_net_click_1071");
                        SearchMatchedBean netAppBean = (SearchMatchedBean) searchBean;

                        // Installation is checked again at click time, so an app installed after
                        // binding is opened instead of downloaded. Before opening, the bean's
                        // disposable is passed to Utils.dispose, and an open report is sent with
                        // source, package, name and class code.
                        if (!AppInstallChecker.isAppInstall(netAppBean.getPackName())) {
                            DownloadController controller = (DownloadController) v.getTag();
                            if (controller != null) {
                                controller.handleClick();
                            }
                        } else {
                            Utils.dispose(netAppBean.disposable);
                            CommonAppUtils.openAppByPackName(mContext, netAppBean.getPackName());
                            LogUtils.loge("打开应用上报");
                            DownloadReporter.getInstance(mContext).
                                    openReport(netAppBean.getSource(), netAppBean.getPackName(), netAppBean.getAppName(), netAppBean.getClassCode());
                        }
                        break;
                }
            }
        });

        helper.setOnClickListener(R.id.recycler_item_go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The go icon is shown only for types 1 and 4, so any type other than 4 is handled
                // as a matched bean whose title goes into the search bar. Entrance rows run their
                // entrance search instead.
                if (searchBean.getBeanType() != 4) {
                    AnalyticsUtil.onEvent(mContext, "um_search_light_press_first_click_1070");
                    searchCallback.showWordInSearchBar(((SearchMatchedBean) searchBean).getTitle());
                } else {
                    searchCallback.searchByEntrance(((SearchEntranceBean) searchBean).getEntranceType());
                }
            }
        });
    }

    /**
     * Builds a new controller on each bind of a type 3 row with a non-empty download link, tied to
     * this row's button and a new DownloadNotifier. Every other case returns null.
     */
    public DownloadController initDownController(ViewHolderHelper helper, BaseSearchBean searchBean) {
        DownloadController controller = null;

        if (searchBean.getBeanType() == 3) {
            SearchMatchedBean bean = (SearchMatchedBean) searchBean;
            if (!TextUtils.isEmpty(bean.getDownlink())) {
                controller = new DownloadController(mContext, bean, (Button) helper.getView(R.id.recycler_item_btn), new DownloadNotifier(mContext));
            }
        }
        return controller;
    }

    /**
     * Launches the installed app by package name. Both the row click and the button click for type
     * 2 use it.
     */
    public void startLocalApp(SearchLocalAppBean appBean) {
        CommonAppUtils.openAppByPackName(mContext, appBean.getPackName());
    }
}
