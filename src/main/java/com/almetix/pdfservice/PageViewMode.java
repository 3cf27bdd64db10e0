/*
 * Three page view modes, each carrying an int code equal to its ordinal, from 0 to 2.
 */
package com.almetix.pdfservice;

/**
 * <p>内容摘要: 页面视图模式</p>
 */
public enum PageViewMode {
	
	SINGLEH(0),
	SINGLEV(1),
	VSCROLL(2);
	
	int value = 0;
	
	private PageViewMode(int value) {
		this.value = value;
	}
}
