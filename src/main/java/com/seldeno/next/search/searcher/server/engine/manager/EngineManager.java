/*
 * Stores the search engine list as JSON in preferences and picks the search address from it.
 * updateEngineData overwrites the whole list, and getEngineAddress reads it back on every call.
 */
package com.seldeno.next.search.searcher.server.engine.manager;

import com.google.gson.reflect.TypeToken;
import com.seldeno.next.R;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.util.AppContext;

import java.util.List;

/**
 * 保存搜索引擎列表，给出当前搜索引擎的地址
 */
public class EngineManager {
    private static final String ENGINE_LIST_KEY = "search_engine_list_key";

    public void updateEngineData(List<EngineListBean.EngineBean> engineList) {
        PrefsUtil.getInstance().putString(ENGINE_LIST_KEY, JsonUtils.toJson(engineList));
    }

    /**
     * The default engine's address, else the first engine's, else the built-in address.
     */
    public String getEngineAddress() {
        // "[]" is the default, so when nothing is saved yet the list is empty and the built-in
        // address is used.
        List<EngineListBean.EngineBean> engines = JsonUtils.fromJson(PrefsUtil.getInstance().getString(ENGINE_LIST_KEY, "[]"),
                new TypeToken<List<EngineListBean.EngineBean>>() {}.getType());
        for (EngineListBean.EngineBean engine : engines) {
            // The first engine marked default wins: for [A, B default, C default] the result is
            // B's address.
            if (engine.isDefault()) return engine.getAddress();
        }
        // With no default engine, an empty list gives the built-in address; otherwise the first
        // engine's address is used.
        return engines.isEmpty() ? AppContext.getString(R.string.c_default_engine_address) : engines.get(0).getAddress();
    }
}
