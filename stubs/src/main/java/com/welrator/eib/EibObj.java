/*
 * Stand-in for the host program's plug-in API: the base of the host's objects.
 */
package com.welrator.eib;

public abstract class EibObj {

	private final transient ObjId id;

	protected EibObj(ObjId id) {
		this.id = id;
	}

	/** Called by the object once it is set up; the host has nothing more to do here. */
	protected void postInit() {
	}

	public ObjId getObjId() {
		return id;
	}

	protected abstract EibContainer[] getContainers();
}
