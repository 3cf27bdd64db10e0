/*
 * Checks lists for emptiness, with null counting as empty, and unboxes Integer lists to int
 * arrays.
 */
package com.lorretec.common.util;

import java.util.List;

/** List helpers. */
public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int[] toArray(List<Integer> list) {
        int[] arr = new int[list.size()];
        for (int i = 0; i < arr.length; i++) {
            // A null element throws NullPointerException here.
            arr[i] = list.get(i);
        }
        return arr;
    }
}
