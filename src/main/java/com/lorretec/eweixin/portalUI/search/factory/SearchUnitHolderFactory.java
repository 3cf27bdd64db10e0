package com.lorretec.eweixin.portalUI.search.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretec.eweixin.portalUI.search.holder.SearchUnitHolder;
import com.selnotix.kkplus.R;

/** Makes a search block's view and its holder; every kind has the same block, filled by its own row adapter. */
public class SearchUnitHolderFactory {
    private static SearchUnitHolderFactory instance;

    public static synchronized SearchUnitHolderFactory getInstance() {
        if (instance == null) {
            instance = new SearchUnitHolderFactory();
        }
        return instance;
    }

    public View GetSearchUnitView(LayoutInflater inflater, ViewGroup parent, int type) {
        return inflater.inflate(R.layout.search_unit_item, parent, false);
    }

    public SearchUnitHolder getSearchUnitHolder(Context context, int type, View view) {
        return new SearchUnitHolder(context, type, view);
    }
}
