/*
 * Maps a row of the provinces table. citys is not a column but a lazy finder: when its query
 * methods are called, it reads the citys rows whose province_id matches this province's _id.
 */
package com.normenix.alabmed.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.FinderLazyLoader;

@Table(name = "provinces")
public class Province extends BaseEntity {
	@Column(column = "name")
    public String name;
	
	@Finder(targetColumn = "province_id", valueColumn = "_id")
    public FinderLazyLoader<com.normenix.alabmed.db.domain.City> citys;
	
	public String toString() {
    	return "Province{id=" + getId() + ", name='" + name + "'}";
    }
}
