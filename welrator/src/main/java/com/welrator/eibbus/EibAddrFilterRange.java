package com.welrator.eibbus;

/**
 * EIB Address filter range class
 *
 */
public class EibAddrFilterRange extends EibAddrFilter {

	// From range address
	protected EibAddr from;
	// To range address
	protected EibAddr to;

	/**
	 * Create new EIB address filter range
	 *
	 * @param from -- from range address
	 * @param to -- to range address
	 */
	public EibAddrFilterRange(EibAddr from, EibAddr to) {
		// If types are different, throw IAE
		if (from.isGroupAddress() != to.isGroupAddress()) throw new IllegalArgumentException("Arguments are from different EIB Address type!");
		// The ends may be passed in either order. They are stored so that from never compares
		// above to, which match relies on.
		if (from.compareTo(to) <= 0) {
			this.from = from;
			this.to = to;
		}
		else {
			this.from = to;
			this.to = from;
		}
	}

	/* (non-Javadoc)
	 * @see com.welrator.eibbus.EibAddrFilter#match(com.welrator.eibbus.EibAddr)
	 */
	public boolean match(EibAddr addr) {
		if (addr == null) return false;
		if (addr.isGroupAddress() != from.isGroupAddress()) return false;
		// Both ends are inclusive, so a range with equal ends matches exactly one address. An
		// address of the other type never matches.
		return (from.compareTo(addr) <= 0) && (to.compareTo(addr) >= 0);
	}

	public final boolean isGroupAddressFilter() {
		return from.isGroupAddress();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("Flt[ from=").append(from.toShortString()).append(" to=").append(to.toShortString()).append(" ]");
		return sb.toString();
	}

}
