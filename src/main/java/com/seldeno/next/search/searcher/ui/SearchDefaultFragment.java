/*
 * Shows the saved search history and keeps it in preferences as a JSON list of strings. initView
 * fills an ArrayAdapter from storage. Tapping a row asks the parent fragment, through
 * SearchCallback, to search news for that word. saveHistory, reached through HistoryHelper,
 * rewrites both storage and the shown list.
 */
package com.seldeno.next.search.searcher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.seldeno.next.R;
import com.seldeno.next.callback.HistoryHelper;
import com.seldeno.next.callback.SearchCallback;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;

import java.util.List;

/**
 * 搜索默认页：搜索历史
 */
public class SearchDefaultFragment extends BaseFragment implements HistoryHelper {
    private static final String HISTORY_KEY = "search_history_key";
    /**
     * History keeps at most this many words.
     */
    private static final int HISTORY_MAX = 10;

    private ArrayAdapter<String> historyAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.c_fragment_search_default;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initView(View view) {
        ListView historyList = (ListView) view.findViewById(R.id.c_history_list);
        historyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, loadHistory());
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // FromSearch is set to true for searches started from this list.
                bundle.putBoolean("FromSearch", true);
                ((SearchCallback) getParentFragment()).searchNews(historyAdapter.getItem(position), bundle);
            }
        });
    }

    private List<String> loadHistory() {
        // "[]" is the default, so with nothing saved the history starts empty.
        return JsonUtils.fromJson(PrefsUtil.getInstance().getString(HISTORY_KEY, "[]"), new TypeToken<List<String>>() {}.getType());
    }

    /**
     * The word goes first, an older copy of it is removed, and only the newest ten are kept. The
     * parent may save before this page has a view; the list then reads the saved words later.
     */
    @Override
    public void saveHistory(String word) {
        List<String> history = loadHistory();
        // remove(Object) drops the first equal entry, so saving "a" into [b, a, c] gives [a, b,
        // c].
        history.remove(word);
        history.add(0, word);
        // Only one word was added, so the list is at most one over the cap: eleven entries lose
        // the one at index 10, the oldest.
        if (history.size() > HISTORY_MAX) history.remove(HISTORY_MAX);
        PrefsUtil.getInstance().putString(HISTORY_KEY, JsonUtils.toJson(history));
        if (historyAdapter != null) {
            // The list's contents are replaced with the stored order, newest first.
            historyAdapter.clear();
            historyAdapter.addAll(history);
        }
    }
}
