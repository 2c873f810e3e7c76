/*
 * Stand-in for the host program's plug-in API (the host is not here): a unique object id.
 */
package com.welrator.eib;

import java.util.concurrent.atomic.AtomicLong;

public final class ObjId {

	private static final AtomicLong next = new AtomicLong(1);

	private final long id;

	private ObjId(long id) {
		this.id = id;
	}

	public static ObjId genId() {
		return new ObjId(next.getAndIncrement());
	}

	public String toString() {
		return "ObjId[" + id + "]";
	}
}
