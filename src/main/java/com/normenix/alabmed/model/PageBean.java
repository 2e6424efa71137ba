/*
 * Tracks 1-based paging against a total item count, with a fixed page size of 20. getNextPage and
 * getPrevPage change pageIndex in place. For example, with count 45, moving from page 2 goes to 3,
 * and a further call stays at 3 because 60 exceeds 45.
 */
package com.normenix.alabmed.model;

public class PageBean {
	public static final int PAGE_COUNT = 20;
	public int pageIndex = 1;
	public int count;
	
	/**
	 * 是否是第一页，如果是第一页，则返回true，否则返回false
	 */
	public boolean isFirstPage() {
		return pageIndex <= 1;
	}
	
	/**
	 * 是否是最后一页，如果是最后一页，则返回true，否则返回false
	 */
	public boolean isLastPage() {
		if (pageIndex > 0) {
			return (pageIndex * PAGE_COUNT) > count;
		}
		return false;
	}
	
	/**
	 * 返回下一页，如果是最后一页，则返回自己的pageIndex，否则返回pageIndex+1
	 */
	public int getNextPage() {
		if ((pageIndex * PAGE_COUNT) > count) {
			// 最后一页了，直接返回自己
		} else {
			pageIndex ++;
		}
		return pageIndex;
	}
	
	/**
	 * 返回上一页，如果是第一页，则返回自己的pageIndex，否则返回pageIndex-1
	 */
	public int getPrevPage() {
		if (pageIndex <= 1) {
			// 第一页了，直接返回
		} else {
			pageIndex --;
		}
		return pageIndex;
	}
	
}
