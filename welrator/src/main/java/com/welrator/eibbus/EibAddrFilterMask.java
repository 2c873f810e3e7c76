/*
 * Matches an address when it is of the filter's kind and its 16-bit value ANDed with a mask equals
 * a stored net value. The constructor pre-masks the net so match needs one comparison, and
 * parseEibAddrFilter builds net and mask from text where each part is a number or * for any.
 */
package com.welrator.eibbus;

public class EibAddrFilterMask extends EibAddrFilter {

	protected EibAddr net;
	protected EibAddr mask;

	
	public EibAddrFilterMask(EibAddr net, EibAddr mask) {
		// Pre-masking is needed because a net bit outside the mask could never be matched. The
		// given mask object itself is kept, not copied.
		this.net = new EibAddr(net.isGroupAddress(), net.getAddress() & mask.getAddress());
		this.mask = mask;
	}
	
	@Override
	public final boolean match(EibAddr addr) {
		if (null == addr) {
			return false;
		} else if (addr.isGroupAddress() != net.isGroupAddress()) {
			return false;
		} else {
			return ((addr.getAddress() & mask.getAddress()) == net.getAddress());
		}
	}
	
	@Override
	public final boolean isGroupAddressFilter() {
		return net.isGroupAddress();
	}


	private static final String _trailingIntOrStar(int fromPos, String str) {
		StringBuilder res = new StringBuilder();
		for (; fromPos < str.length(); ++fromPos) {
			final char ch = str.charAt(fromPos);
			// * counts only as the first character and ends the token, so *5 or 5* leave a
			// character the parser then rejects.
			if (ch == '*' && res.length() == 0) {
				res.append('*');
				break;
			}
			if (!Character.isDigit(ch)) break;
			res.append(ch);
		}
		if (res.length() > 0) return res.toString();
		else return null;
	}

	public final static EibAddrFilter parseEibAddrFilter(String str) throws IllegalArgumentException {
		final String msg = "Not an EIB Address filter (#.#.# or #/# or #/#/#; # must be digit or * for any)";
		String is;
		int fromPos;
		int t, i1, m1, i2, m2, i3, m3;
		
		if (str == null) return null;
		str = str.trim();
		if (str.length() == 0) return null;


		fromPos = 0;
		
		// get first integer
		is = _trailingIntOrStar(fromPos, str);
		if (is == null) throw new IllegalArgumentException(msg);
		if (is.equalsIgnoreCase("*")) {
			i1 = 0;
			m1 = 0x00;
		} else {
			i1 = Integer.parseInt(is);
			// The 0xff is cut by each setter to its field width, e.g. a physical area mask becomes
			// 0xf, so 1.*.5 gives net 0x1005 and mask 0xF0FF.
			m1 = 0xff;
		}
		fromPos += is.length();
		
		if (fromPos >= str.length()) throw new IllegalArgumentException(msg);
		
		// get separator
		t = -1;
		switch (str.charAt(fromPos++)) {
		case '.': t = 1; break;
		case '/': t = 2; break;
		default: throw new IllegalArgumentException(msg);
		}
		
		// get second integer
		is = _trailingIntOrStar(fromPos, str);
		if (is == null) throw new IllegalArgumentException(msg);
		if (is.equalsIgnoreCase("*")) {
			i2 = 0;
			m2 = 0x00;
		} else {
			i2 = Integer.parseInt(is);
			m2 = 0xff;
		}
		fromPos += is.length();
		
		if (t == 2 && fromPos == str.length()) {
			// In this two-part group form both net and mask keep zero mid-group bits, so the mid
			// group is not compared: 1/5 matches 1/3/5.
			return new EibAddrFilterMask(new EibAddr(i1, i2), new EibAddr(m1, m2));
		}
		
		if (fromPos >= str.length()) throw new IllegalArgumentException(msg);
		
		// get separator
		switch (str.charAt(fromPos++)) {
		case '.': if (t != 1) throw new IllegalArgumentException(msg); break;
		case '/': if (t != 2) throw new IllegalArgumentException(msg); break;
		default: throw new IllegalArgumentException(msg);
		}

		// get third integer
		is = _trailingIntOrStar(fromPos, str);
		if (is == null) throw new IllegalArgumentException(msg);
		if (is.equalsIgnoreCase("*")) {
			i3 = 0;
			m3 = 0x00;
		} else {
			i3 = Integer.parseInt(is);
			m3 = 0xff;
		}
		fromPos += is.length();
		
		if (fromPos != str.length()) throw new IllegalArgumentException(msg);

		return new EibAddrFilterMask(
				new EibAddr((t == 2), i1, i2, i3), 
				new EibAddr((t == 2), m1, m2, m3)
		);
	}


	@Override
	public String toString() {
		// Prints both parts with the static GA2 mode, so the text changes whenever that mode is
		// switched.
		StringBuilder sb = new StringBuilder("Flt[ net=");
		sb.append(net.toShortString());
		sb.append(" mask=");
		sb.append(mask.toShortString());
		sb.append(" ]");
		return sb.toString();
	}

}
