/*
 * Shows the combined search page as one list item per SearchUnitBean, each built by
 * SearchUnitHolderFactory according to the bean's type. setdata sorts the units so those with
 * results come first and empty ones come last, then refreshes the list. getView asks the factory
 * for a fresh view and holder for each position and fills it with the unit and the keyword. When
 * the holder reports that every unit is empty, getView returns an empty placeholder row instead.
 */
package com.lorretec.eweixin.portalUI.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotix.kkplus.R;
import com.lorretec.eweixin.portalUI.search.bean.SearchUnitBean;
import com.lorretec.eweixin.portalUI.search.factory.SearchUnitHolderFactory;
import com.lorretec.eweixin.portalUI.search.holder.SearchUnitHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchUnitAdapter extends BaseAdapter{
	
	private static final String TAG = SearchUnitAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private List<SearchUnitBean> mDatas;
	private SearchUnitHolderFactory mFactory;
	private Context mContext;
	private String keyWord = "";
	
	
	public SearchUnitAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mDatas = new ArrayList<>();
		mFactory = SearchUnitHolderFactory.getInstance();
	}
	@Override
	public int getCount() {
		// mDatas can be null after setdata, because the split step returns null for null or empty
		// input. The count is then 0.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, so each call builds a new view and holder through the factory for
	 * the item's type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchUnitBean item = mDatas.get(position);
		int type = item.getType();
		View view = mFactory.GetSearchUnitView(mInflater,parent,type);
		SearchUnitHolder searchUnitHolder = mFactory.getSearchUnitHolder(mContext,type,view);					
		searchUnitHolder.setData(item,keyWord);
        if (searchUnitHolder.isMoreDismiss)   //不显示加载更多
        	searchUnitHolder.mLoadMoreRl.setVisibility(View.GONE);
        // When isAllDismiss is set, the view just built is discarded and a fresh item_empty_view
        // is inflated in its place.
        if (searchUnitHolder.isAllDismiss) //所有模块都没有数据
        	return View.inflate(mContext, R.layout.item_empty_view, null);
		return view;
	}

	public void setdata(List<SearchUnitBean> data,String keyword) {
		mDatas = data;		
		this.keyWord = keyword;
		// The first assignment to mDatas is overwritten here by the reordered list, and the
		// keyword is stored before notifyDataSetChanged so getView uses it.
		mDatas = splitSearchDatalistByData(data);
		notifyDataSetChanged();
	}
	/**
	 * 拆分搜索列表，把无数据的模块块挪到最后
	 */
	private List<SearchUnitBean> splitSearchDatalistByData(List<SearchUnitBean> dataList){
		// Null or empty input returns null rather than an empty list, and getCount turns that into
		// 0.
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		List<SearchUnitBean> newList = new ArrayList<>();
		List<SearchUnitBean> hasDataList = new ArrayList<>();
		List<SearchUnitBean> noDataList = new ArrayList<>();
		for (int i = 0; i < dataList.size(); i++) {
			SearchUnitBean searchUnitBean = dataList.get(i);
			// Null entries are dropped. A unit counts as having data only if getData() is non-null
			// and non-empty.
			if (searchUnitBean != null) {
				if (searchUnitBean.getData() != null && searchUnitBean.getData().size() != 0) {
					hasDataList.add(searchUnitBean);
				}else {
					noDataList.add(searchUnitBean);
				}
			}
		}
		// Each group is sorted by SearchUnitBean's natural order, and the two groups are then
		// joined. For example, [A empty, C with 1, B with 2] becomes the sorted pair B and C (or C
		// and B, per compareTo) followed by A.
		Collections.sort(hasDataList);
		Collections.sort(noDataList);
		newList.addAll(hasDataList);
		newList.addAll(noDataList);
		return newList;
	}
}
