package com.lorretec.eweixin.portalUI.search.bean;

import java.util.List;

/** One block of the search page: the results of one kind; blocks sort by kind. */
public class SearchUnitBean implements Comparable<SearchUnitBean> {
    private final int type;
    private final List<?> data;

    /** type: one of SearchSingleTypeBaseActivity's TYPE_* kinds. */
    public SearchUnitBean(int type, List<?> data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public List<?> getData() {
        return data;
    }

    @Override
    public int compareTo(SearchUnitBean other) {
        return Integer.compare(type, other.type);
    }
}
