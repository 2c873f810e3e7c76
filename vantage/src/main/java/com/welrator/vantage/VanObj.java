package com.welrator.vantage;

/**
 * Base of every object of a Vantage project: its vid (written as an XML attribute) and name. The
 * back-reference to the project is set when the project registers the object.
 */
public abstract class VanObj {

	protected int vid;
	protected String name;

	/**
	 * This is null until VanDef.register runs, and loads need it to reach the protocol.
	 */
	protected transient VanDef vantage;

	public VanObj() {
	}

	public VanObj(int vid, String name) {
		this.vid = vid;
		this.name = name;
	}

	public int getVid() {
		return vid;
	}

	public String getName() {
		return name;
	}
}
