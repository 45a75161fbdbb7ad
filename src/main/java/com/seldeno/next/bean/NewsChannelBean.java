/*
 * Holds the channel list from news/channels together with its update stamp. Channels come either
 * from Gson by field name or from the constructor when built in code.
 */
package com.seldeno.next.bean;

import java.util.List;

/**
 * 后台的新闻频道列表：更新时间与频道组
 */
public class NewsChannelBean {
    private String updateDT;
    private List<ChannelBean> group;

    public String getUpdateDT() {
        return updateDT;
    }

    public List<ChannelBean> getGroup() {
        return group;
    }

    /**
     * 一个频道；channelSelect 为用户保留的频道，按 channelIndex 排列
     */
    public static class ChannelBean {
        private int channelId;
        private String channelName;
        private int channelIndex;
        private boolean channelSelect;

        /**
         * Builds a channel in code with all four fields; there are no setters, so a change needs a
         * new object.
         */
        public ChannelBean(int channelId, String channelName, int channelIndex, boolean channelSelect) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.channelIndex = channelIndex;
            this.channelSelect = channelSelect;
        }

        public int getChannelId() {
            return channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public int getChannelIndex() {
            return channelIndex;
        }

        public boolean isChannelSelect() {
            return channelSelect;
        }
    }
}
