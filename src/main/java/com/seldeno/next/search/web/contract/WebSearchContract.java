/*
 * Empty MVP contract for web search: a marker model, a marker view, and a presenter binding them
 * through BasePresenter.
 */
package com.seldeno.next.search.web.contract;

import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

public interface WebSearchContract {

  interface Model extends BaseModel {

  }

  interface View {

  }

  abstract class Presenter extends BasePresenter<WebSearchContract.View,WebSearchContract.Model>{

  }

}
