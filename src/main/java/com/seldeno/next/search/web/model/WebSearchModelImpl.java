/*
 * Web search model that adds nothing beyond the contract's empty Model interface.
 */
package com.seldeno.next.search.web.model;

import com.seldeno.next.search.web.contract.WebSearchContract;

public class WebSearchModelImpl implements WebSearchContract.Model {

}
