/*
 * Only the status code is kept, and toString shows just that.
 */
package com.seldeno.next.bean;

/**
 * 上报类接口的通用应答
 */
public class BaseResponseInfo {
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BaseResponseInfo{status=" + status + '}';
    }
}
