/*
 * Integer codes for search scopes; both groups use 1, 2 and 4, so a value alone doesn't tell the
 * groups apart.
 */
package com.normenix.alabmed;

public class Constant {
	/** 只检索产品库 */
	public static final int TYPE_CHECKPRODUCT = 1;
	/** 只检索科室库  */
	public static final int TYPE_DEPARTMENT = 2;
	/** 只检索标本库 */
	public static final int TYPE_SAMPLE = 4;
	
	public static final int TYPE_SEARCH_ALL = 1;
	public static final int TYPE_SEARCH_GUIDE = 2;
	public static final int TYPE_SEARCH_PATH = 4;
}
