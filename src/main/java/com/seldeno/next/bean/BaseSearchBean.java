/*
 * Subclasses built in code set beanType in their constructors.
 */
package com.seldeno.next.bean;

/**
 * 搜索结果条目：1 匹配词或网址，2 本地应用，3 网络应用，4 搜索入口
 */
public class BaseSearchBean {
    protected int beanType;

    public int getBeanType() {
        return beanType;
    }
}
