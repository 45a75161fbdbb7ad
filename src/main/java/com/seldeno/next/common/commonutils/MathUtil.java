/*
 * Returns a uniform random integer in an inclusive range.
 */
package com.seldeno.next.common.commonutils;

import java.util.Random;

/**
 * 数学工具
 */
public class MathUtil {
    private static final Random RANDOM = new Random();

    /**
     * [min, max] 内的随机整数
     */
    public static int getRandomNumber(int min, int max) {
        // For example, min 3 and max 5 call nextInt(3), which gives 0 to 2 and so 3 to 5; max
        // below min throws IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
