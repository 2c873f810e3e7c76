package com.welrator.vantage;

/**
 * A category of the logical tree. A parent of 0 means a top-level category.
 */
public class VanCat extends VanObj {

	/**
	 * Holds the vid of the parent category, and getCategories matches on this field.
	 */
	protected int parent = 0;

	public VanCat() {
	}

	@Override
	public String toString() {
		return "Category[ vid=" + vid + " name='" + name + "' ]";
	}
}
