/*
 * Stand-in for the host program's plug-in API: the type of a variable.
 */
package com.welrator.eib;

public final class VarDef {

	public static final VarDef FLOAT = new VarDef("FLOAT");
	public static final VarDef BOOL = new VarDef("BOOL");

	private final String name;

	private VarDef(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
