/*
 * Groups MedicalDetail items under a numeric type and its display name; the given list is stored
 * as is.
 */
package com.normenix.alabmed.model;

import java.util.List;

public class PathFavorites {

	public int type;
	public String typeName;
	public List<MedicalDetail> subList;
	
	public PathFavorites(int type, String typeName, List<MedicalDetail> subList) {
		this.type = type;
		this.typeName = typeName;
		this.subList = subList;
	}
	
}
