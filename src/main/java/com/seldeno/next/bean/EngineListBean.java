/*
 * Parsed from search/engines by field name; each engine holds an address prefix and an isDefault
 * flag.
 */
package com.seldeno.next.bean;

import java.util.List;

/**
 * 搜索引擎列表
 */
public class EngineListBean {
    private List<EngineBean> list;

    public List<EngineBean> getList() {
        return list;
    }

    public static class EngineBean {
        private String address;     // 关键字拼在其后
        private boolean isDefault;

        public String getAddress() {
            return address;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
}
