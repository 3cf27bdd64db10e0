package com.lorretec.common.util;

import java.util.List;

/** List helpers. */
public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
