/*
 * Maps a row of the citys table for xUtils, with a foreign key to its province. The index created
 * after the table makes name unique, so no two cities can share a name.
 */
package com.normenix.alabmed.db.domain;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "citys", execAfterTableCreated = "CREATE UNIQUE INDEX idx_citys_name ON citys(name)")
public class City extends BaseEntity {
	@Column(column = "name")
    public String name;
	
	@Column(column = "city_num")
	public String cityNum;
    
	@Foreign(column = "province_id", foreign = "_id")
	public Province province;
    
    public String toString() {
    	return "City{id=" + getId() + ", name='" + name + "', cityNum=" + cityNum + ", province=" + province + "}";
    }
}
