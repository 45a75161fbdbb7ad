/*
 * Hosts a search bar above two child fragments, a default page and a detail page, and switches
 * between them with hide/show transactions depending on the text and the current SearchEntry mode.
 * Typed text goes through searchWithInput. That method passes it on to the detail fragment at most
 * about once per 500 ms, and a single pending timer delivers the last keystroke of a fast burst.
 * Submitting a search opens either the news topics screen or the web search screen, and typed
 * words are stored as history through the default fragment, which is also published in a static
 * field. Widget data from the arguments or from the "HANDLER_CUSTOM_INFO" event is dispatched by
 * its type. Engine data from the presenter fills the EngineManager, which supplies the base
 * address for web searches.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.callback.HistoryHelper;
import com.seldeno.next.callback.SearchDetailListener;
import com.seldeno.next.callback.SearchCallback;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.SoftInputKeyboardUtils;
import com.seldeno.next.nav.SearchEntry;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.searcher.server.engine.manager.EngineManager;
import com.seldeno.next.search.searcher.server.engine.contract.EngineContract;
import com.seldeno.next.search.searcher.server.engine.model.EngineModelImpl;
import com.seldeno.next.search.searcher.server.engine.presenter.EnginePresenterImpl;
import com.seldeno.next.search.searcher.server.newstopics.ui.NewsTopicsActivity;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.util.StatisticsReporter;
import com.seldeno.next.util.AnalyticsUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the presenter's view (saveEngineData), as a HistoryHelper that forwards to the default
 * fragment, and as a SearchCallback whose methods start news or web searches.
 */
public class SearchFragment extends BaseFragment<EnginePresenterImpl, EngineModelImpl> implements HistoryHelper, SearchCallback, EngineContract.View {

    /*************存储服务**************/
    private static HistoryHelper historyHelper = null;


    /**
     * Only IN_SEARCH lets typing change pages and send input to the detail page. Every other mode
     * makes searchWithInput do nothing.
     */
    private SearchEntry searchMode = SearchEntry.IN_SEARCH;

    private EditText searchEditText;
    private ImageView clearButton;
    private TextView searchButton;


    /**
     * Always the detail fragment, assigned in setupFragments. It receives the throttled input
     * text.
     */
    private SearchDetailListener detailListener;


    /********************* 子Fragement相关 ***********************/
    private SearchDefaultFragment defaultFragment;  // 默认页
    private SearchDetailFragment detailFragment; // 搜索详情页

    /**
     * currentPage holds one of these two values. It is written to the saved state and read back
     * when the fragment is restored.
     */
    private final int PAGE_DEFAULT = 0;
    private final int PAGE_DETAIL = 1;
    private int currentPage = PAGE_DEFAULT;



    /******************防止输入过快,设置时间间隔****************/
    private long lastInputTime = 0;
    /**
     * The text last handed to the detail listener. The delayed timer compares against it so the
     * same text is not sent twice.
     */
    private String lastInput = null;
    /**
     * The pending delayed search, or null when none is scheduled. At most one is kept at a time.
     */
    private Disposable inputDisposable = null;

    private EngineManager engineManager = null;


    /**********************初始化操作*******************/
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_bar;
    }

    /**
     * Clearing focus also fires the focus listener, which switches to OUT_SEARCH and updates the
     * buttons and page before the keyboard is closed.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchEditText.clearFocus();
        SoftInputKeyboardUtils.closeSoftInputKeyboard(searchEditText, getContext());
    }

    public void registerRxEvent() {
        // A false value is treated as leaving search: the focus is cleared, which moves to
        // OUT_SEARCH, and the keyboard closes. A true value only records an entry event.
        mRxManager.on("SLIDE_MENU_HIDDEN", new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean hidden) throws Exception {
                        if (!hidden) { // close keyboard
                            AnalyticsUtil.onEvent(getActivity(), "um_search_total_out_10730");
                            searchEditText.clearFocus();
                            SoftInputKeyboardUtils.closeSoftInputKeyboard(searchEditText, getContext());
                        } else {
                            AnalyticsUtil.onEvent(getActivity(), "um_search_total_enter_10730");
                        }
                    }
                });

        // Widget data posted as an event is handled the same way as widget data passed in the
        // arguments.
        mRxManager.on("HANDLER_CUSTOM_INFO", new Consumer<WidgetDataBean>() {
            @Override
            public void accept(WidgetDataBean bean) throws Exception {
                if (bean != null)handleWidgetInfo(bean);
            }
        });
    }

    @Override
    public void initPresenter() {
        // The events are registered before the presenter gets its view and model.
        registerRxEvent();
        mPresenter.setVM(this, mModel);
    }

    @Override
    protected void initView(View view) {
        searchEditText = (EditText) rootView.findViewById(R.id.search_using_edittext);

        clearButton = (ImageView) rootView.findViewById(R.id.search_clear);

        searchButton = (TextView) rootView.findViewById(R.id.search_btn);


        // initData must run first so the EngineManager exists before any engine data comes back.
        // The fragments must be set up before the listeners, because the text watcher and focus
        // listener rely on detailListener, showPage and the child fragments.
        this.initData();

        this.setupFragments(savedInstanceState, PAGE_DEFAULT);

        this.setListener();

        if (getArguments() != null){
            // Widget data is handled only after the fragments are in place, because searchNews
            // saves history through historyHelper.
            WidgetDataBean bean = (WidgetDataBean) getArguments().getSerializable("searchBeanFromWidgetAndHomeActive");
            if (bean != null) {
                handleWidgetInfo(bean);
            }

            boolean isClickBox = getArguments().getBoolean("widgetFlag", false);
            if (isClickBox) {
                AnalyticsUtil.onEvent(getActivity(), "um_search_desktop_widget_box_click_1070");
                // The call is posted so the menu opens only after the current setup pass and the
                // view attachment are done.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NewsParentFragment.getMenuController() != null){
                            NewsParentFragment.getMenuController().openMenu(false);
                        }
                    }
                });
            }
        }

        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the event goes out after the view is set up.
                mRxManager.post("ENABLE_LOAD_NEWS", true);
            }
        });
    }

    public void initData() {
        // The manager is created before the request so saveEngineData always has a target.
        engineManager = new EngineManager();
        mPresenter.getLatestEngineData();
    }

    /**
     * 初始化子fragement
     **/
    private void setupFragments(Bundle savedInstanceState, int defaultPage) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // On restore the fragment manager already holds the children, so they are looked up by the
        // same tags used in the add calls below. In that case the transaction commits with nothing
        // in it.
        if (savedInstanceState != null) {
            // 从存储中恢复后，fm保存了fragment的实例
            defaultFragment = (SearchDefaultFragment) getChildFragmentManager().findFragmentByTag("defaultFragment");
            detailFragment = (SearchDetailFragment) getChildFragmentManager().findFragmentByTag("detailFragment");
            currentPage = savedInstanceState.getInt("SEARCH_BAR_PAGE");
        } else {
            // 直接创建实例对象!!
            defaultFragment = new SearchDefaultFragment();
            detailFragment = new SearchDetailFragment();
            transaction.add(R.id.search_page_container, defaultFragment, "defaultFragment");
            transaction.add(R.id.search_page_container, detailFragment, "detailFragment");
            currentPage = defaultPage;
        }

        // Both references are set on either path, so the listener and the history helper never
        // point at stale instances after a restore.
        detailListener = detailFragment;
        historyHelper = defaultFragment;

        transaction.commit();
        // showPage runs its own transaction after this commit, hiding one child and showing the
        // other.
        showPage(currentPage);
    }

    public void setListener() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty IME search returns true and simply leaves search mode. A non-empty
                // search returns false, so the editor's default action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() == 0) {
                        setSearchMode(SearchEntry.OUT_SEARCH);
                        return true;
                    }
                    AnalyticsUtil.onEvent(getActivity(), "um_search_btn_click_1071");
                    String target = v.getText().toString();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FromSearch", true);
                    searchNews(target, bundle);
                }
                return false;
            }
        });
        // Focus alone decides between IN_SEARCH and OUT_SEARCH. This is why clearFocus elsewhere
        // is enough to leave search mode.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSearchMode(SearchEntry.IN_SEARCH);
                } else {
                    setSearchMode(SearchEntry.OUT_SEARCH);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including setText calls made in code, reaches searchWithInput.
                searchWithInput(s);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resulting empty text reaches searchWithInput, which hides the clear button,
                // shows the cancel label and returns to the default page.
                searchEditText.setText("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text the button shows the cancel label, so a tap closes the menu
                // instead of searching.
                if (searchEditText.getText().length() != 0) {
                    AnalyticsUtil.onEvent(getActivity(), "um_search_btn_click_1071");
                    String target = searchEditText.getText().toString();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FromSearch", true);
                    searchNews(target, bundle);
                   } else {
                    if (NewsParentFragment.getMenuController() != null)
                     NewsParentFragment.getMenuController().closeMenu(true);
                 }
            }
        });


    }

    private Disposable scheduleSearch() {
        // A single 500 ms timer is delivered on the main thread, so the views are touched on the
        // UI thread.
        return Observable.timer(500L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Example: with keystrokes at 0, 200 and 300 ms, the first is sent at once. The
                // one at 200 ms schedules this timer to fire near 700 ms, and the one at 300 ms
                // adds nothing. At 700 ms the text differs from lastInput, so it is sent and
                // lastInputTime becomes 700.
                if (searchEditText != null && !searchEditText.getText().toString().equals(lastInput)) {
                    lastInput = searchEditText.getText().toString();
                    lastInputTime = System.currentTimeMillis();
                    // 搜索事件.
                    if (detailListener != null) {
                        detailListener.onSearchWithInput(lastInput);
                    }
                }
                // The field is cleared so that the next burst of typing can schedule a new timer.
                inputDisposable.dispose();
                inputDisposable = null;
            }
        });
    }

    /****************
     * ***M-P-V回调***
     *****************/
    @Override
    public void saveEngineData(List<EngineListBean.EngineBean> engineList) {
        engineManager.updateEngineData(engineList);
    }

    /**
     * *********接口回调处理********
     **/
    @Override
    public void saveHistory(String word) {
        // Empty words and a missing helper are skipped without error.
        if (historyHelper != null && !TextUtils.isEmpty(word))
            historyHelper.saveHistory(word);
    }

    @Override
    public void showWordInSearchBar(String word) {
        // setText goes through the text watcher. The cursor is then moved to the end of the word.
        searchEditText.setText(word);
        searchEditText.setSelection(word.length());
    }

    @Override
    public void searchUrlWithWeb(String url, Bundle bundle) {
        if (bundle == null) bundle = new Bundle();
        bundle.putString("webUrl", url);
        startActivity(WebSearchActivity.class, bundle);
        // ENTER_SEARCH_CLEAR shows the default page, hides the keyboard and empties the field.
        setSearchMode(SearchEntry.ENTER_SEARCH_CLEAR);
    }

    @Override
    public void searchNews(String target, Bundle bundle) {
        // Every news search stores its target as history, whether it came from typing or from
        // widget data.
        saveHistory(target);
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewsTopicsActivity.class);
        if (bundle == null) bundle = new Bundle();
        bundle.putString("NewsTopicsKey", target);
        intent.putExtras(bundle);
        // getActivity() is used directly, so this expects the fragment to be attached.
        getActivity().startActivity(intent);
    }

    @Override
    public void searchByEntrance(int type) {
        String words = searchEditText.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromSearch", true);
        // Type 0 searches news. Any other value searches the web with the current engine, saves
        // the words as history and reports them.
        switch (type) {
            case 0:
                AnalyticsUtil.onEvent(getActivity(), "um_search_news_click_1071");
                searchNews(words, bundle);
                break;
            default:
                AnalyticsUtil.onEvent(getActivity(), "um_search_web_click_1071");
                searchKeyWordWithWeb(words, bundle, true);
                StatisticsReporter.searchWordReport(words, 0);
                break;
        }
    }

    @Override
    public void searchKeyWordWithWeb(String target, Bundle bundle, boolean isInput) {
        if (isInput) saveHistory(target);
        // The word is encoded and appended to the current engine address to form the URL. History
        // is saved only for typed input; widget words pass false.
        String searchUrl = engineManager.getEngineAddress() + Uri.encode(target);
        if (bundle == null) bundle = new Bundle();
        bundle.putString("webUrl", searchUrl);
        bundle.putString("searchWord", target);
        startActivity(WebSearchActivity.class, bundle);
        // ENTER_SEARCH keeps the text. setSearchMode then picks the detail page if text remains
        // and hides the keyboard.
        setSearchMode(SearchEntry.ENTER_SEARCH);
    }

    /**
     * showDetail ends up false when the input was empty or was just sent immediately. In both
     * cases a pending timer is no longer needed and is disposed at the end. Only the throttled
     * branch keeps it.
     */
    public void searchWithInput(Editable editable) {
        if (searchMode == SearchEntry.IN_SEARCH) {
            boolean showDetail = true;
            if (editable.length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
                searchButton.setText(R.string.search_cancel);
                showPage(PAGE_DEFAULT);
                showDetail = false;
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setText(R.string.search);

                long currentTime = System.currentTimeMillis();
                long d = currentTime - lastInputTime;
                // If at least 500 ms have passed since the last send, the text is sent now.
                // Otherwise a timer is started only if none is already pending.
                if (d >= 500l) {
                    lastInputTime = currentTime;
                    lastInput = editable.toString();
                    if (detailListener != null) {
                        detailListener.onSearchWithInput(lastInput);
                        showDetail = false;
                    }
                } else if (inputDisposable == null) {
                    inputDisposable = scheduleSearch();
                }
                // Any non-empty text shows the detail page, even while its search is still waiting
                // on the timer.
                showPage(PAGE_DETAIL);
            }
            if (!showDetail && inputDisposable != null) {
                inputDisposable.dispose();
                inputDisposable = null;
            }
        }
    }

    /**
     * The commit allows state loss, so calls coming from listeners or events after the state has
     * been saved do not throw. Anything outside PAGE_DETAIL falls back to the default page.
     */
    private void showPage(int page) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (page) {
            case PAGE_DETAIL:
                currentPage = PAGE_DETAIL;
                transaction.hide(defaultFragment);
                transaction.show(detailFragment);
                transaction.commitAllowingStateLoss();
                break;
            case PAGE_DEFAULT:
            default:
                currentPage = PAGE_DEFAULT;
                transaction.hide(detailFragment);
                transaction.show(defaultFragment);
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    public void setSearchMode(SearchEntry mode) {
        searchMode = mode;
        if (searchEditText != null) {
            // Empty text, or the clearing mode, always shows the default page. Otherwise the
            // detail page is shown.
            if (searchEditText.getEditableText().length() == 0
                    || mode == SearchEntry.ENTER_SEARCH_CLEAR) {
                showPage(PAGE_DEFAULT);
            } else {
                showPage(PAGE_DETAIL);
            }
        }

        switch (searchMode) {
            case IN_SEARCH:
                searchButton.setVisibility(View.VISIBLE);
                if (searchEditText.getEditableText().length() == 0) {
                    searchButton.setText(R.string.search_cancel);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                }
                break;
            case OUT_SEARCH:
                // If the field had focus, clearing it calls back into this method with the same
                // mode.
                searchEditText.clearFocus();
                SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
                if (searchEditText.getEditableText().length() == 0) {
                    searchButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                }
                break;
            case ENTER_SEARCH:
                SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
                break;
            case ENTER_SEARCH_CLEAR:
                SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
                // By this point searchMode is no longer IN_SEARCH, so the emptied text does not
                // trigger searchWithInput's page or suggestion logic.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    public void handleWidgetInfo(WidgetDataBean bean) {
        // Types 0 and 2 search news by title. Types 3 and 6 open the URL, where 6 always disables
        // ads and 3 disables them only when isShowAd is false. Type 4 opens app details. Any other
        // type runs a web search by title without saving history.
        switch (bean.getType()) {
            case 0:
            case 2:
                Bundle newsBundle = new Bundle();
                newsBundle.putBoolean("FromHotWords", true);
                searchNews(bean.getTitle(), newsBundle);
                break;
            case 3:
            case 6:
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    Bundle urlBundle = new Bundle();
                    if (bean.getType() == 6) {
                        urlBundle.putBoolean("flagNoAd", true);        // 不带广告
                    } else if (!bean.isShowAd()) {
                        urlBundle.putBoolean("flagNoAd", true);        // 不带广告
                    }
                    urlBundle.putBoolean("FromHotWords", true);
                    searchUrlWithWeb(bean.getUrl(), urlBundle);
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    // The URL is read as semicolon-separated fields, and at least four are needed.
                    // For "x;p;s;c", p becomes the package name, s the source and c the class
                    // code, and the first field is not used.
                    String[] fields = bean.getUrl().split(";");
                    if (fields != null && fields.length >= 4) {
                        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                        intent.putExtra("packageName", fields[1]);
                        intent.putExtra("source", fields[2]);
                        intent.putExtra("classCode", fields[3]);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            default:
                Bundle webBundle = new Bundle();
                webBundle.putBoolean("FromHotWords", true);
                searchKeyWordWithWeb(bean.getTitle(), webBundle, false);
                break;
        }
    }

    /**
     * 供子Fragment使用的服务.
     **/
    public static HistoryHelper getHistoryHelper() {
        // Null before setupFragments and after onDestroyView, so callers have to check for it.
        return historyHelper;
    }


    /**
     * fragment恢复， 自带的page记录
     **/
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in setupFragments so the same child page is shown again after recreation.
        outState.putInt("SEARCH_BAR_PAGE", currentPage);
    }

    @Override
    public void onDestroyView() {
        // The static reference is dropped first so it no longer points at the default fragment of
        // a destroyed view.
        historyHelper = null;
        super.onDestroyView();
    }

}
