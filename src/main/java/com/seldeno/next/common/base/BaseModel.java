package com.seldeno.next.common.base;

/**
 * MVP 中 Model 的基类标记
 */
public interface BaseModel {
}
