/*
 * Instantiates one type argument of the object's direct superclass reflectively.
 */
package com.seldeno.next.common.commonutils;

import java.lang.reflect.ParameterizedType;

/**
 * 按父类的第 i 个泛型参数创建实例；原始类型的子类得到 null
 */
public class TUtil {
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        try {
            // For example, with A extends BaseActivity<P, M>, getT(a, 1) builds M; for subclasses
            // of A, or on any failure, it returns null.
            return ((Class<T>) ((ParameterizedType) o.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[i]).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
