/*
 * Four constants naming search entry states; they carry no fields or methods.
 */
package com.seldeno.next.nav;

public enum SearchEntry {

    IN_SEARCH,

    OUT_SEARCH,


    ENTER_SEARCH,

    ENTER_SEARCH_CLEAR
}
