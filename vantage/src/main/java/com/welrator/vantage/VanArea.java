package com.welrator.vantage;

/**
 * An area of the topology. A parent of 0 means a top-level area.
 */
public class VanArea extends VanObj {

	/**
	 * Holds the vid of the enclosing area. Zero means top level, and getAreas matches on this
	 * field.
	 */
	protected int parent = 0;

	public VanArea() {
	}

	@Override
	public String toString() {
		return "Area[ vid=" + vid + " name='" + name + "' ]";
	}
}
