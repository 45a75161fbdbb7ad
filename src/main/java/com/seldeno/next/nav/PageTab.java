/*
 * Names the three page tabs: news, video and mine.
 */
package com.seldeno.next.nav;

public enum PageTab {

    PAGE_NEWS,

    PAGE_VIDEO,

    PAGE_MINE,
}
