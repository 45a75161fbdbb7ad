/*
 * Gson fills these fields by name, so they must keep the server's key names. A config holds named
 * ad places, and each place holds its ordered list of AdSourceBean sources.
 */
package com.seldeno.next.bean;

import java.util.List;

/**
 * 一份广告配置：配置名和其下的广告位
 */
public class AdConfigBean {
    private String name;
    private List<AdPlaceInfo> list;

    public String getName() {
        return name;
    }

    public List<AdPlaceInfo> getList() {
        return list;
    }

    /**
     * 广告位：位置标识、起始位置、是否关闭、是否显示广告标识，以及按顺序尝试的广告源
     */
    public static class AdPlaceInfo {
        private int stub;
        private int index;
        /**
         * isClosed and showFlag arrive as ints, not booleans.
         */
        private int isClosed;
        private int showFlag;
        private List<AdSourceBean> list;

        public int getStub() {
            return stub;
        }

        public int getIndex() {
            return index;
        }

        public int getIsClosed() {
            return isClosed;
        }

        public int getShowFlag() {
            return showFlag;
        }

        public List<AdSourceBean> getList() {
            return list;
        }
    }
}
