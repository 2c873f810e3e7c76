/*
 * Base for project loads, holding the vids of the master and area a load belongs to, 0 by default;
 * subclasses must parse status replies and supply their IO definitions.
 */
package com.welrator.vantage;

public abstract class VanLoadBase extends VanObj {

	protected int master = 0;
	protected int area = 0;

	public VanLoadBase() {
	}

	public VanLoadBase(int vid, int master, String name, int area) {
		super(vid, name);

		this.master = master;
		this.area = area;
	}

	public int getMaster() {
		return master;
	}

	protected void setMaster(int master) {
		this.master = master;
	}

	public int getArea() {
		return area;
	}

	protected void setArea(int area) {
		this.area = area;
	}

	public abstract String getLoadType();

	protected abstract void processStatus(String[] args);

	public abstract VanIODef[] getIODefs();
}
