/*
 * Holds a two-byte bus address plus a flag saying whether it is a group or a physical address, and
 * reads or writes its fields as bit slices of those two bytes. Physical addresses use area (high
 * nibble of data[0]), line (low nibble) and device (data[1]); group addresses use main group (top
 * 5 bits of data[0]), mid group (low 3 bits) and sub group (data[1]), or an 11-bit sub group
 * joining the last two. Both views share the same bytes, and only the flag decides which one text,
 * ordering and equality use. A static GA2 mode switches the default group notation, and
 * parseEibAddr turns text back into an address.
 */
package com.welrator.eibbus;

import java.io.Serializable;

public class EibAddr implements Comparable, Serializable {

    public static final boolean GROUP = true;
    public static final boolean PHYSICAL = false;

    public boolean isGroupAddress = false;
    /**
     * Byte 0 is the high byte of the 16-bit address; e.g. 1.2.3 is stored as 0x12, 0x03, so
     * getAddress() gives 0x1203.
     */
    public byte[] data = new byte[2];

    /**
     * Static, so switching it changes the default text of every address in the program, filters'
     * toString included.
     */
    private static boolean GA2MODE = false;

    public EibAddr() {
    }

    public EibAddr(EibAddr addr) {
        set(addr);
    }

    public EibAddr(boolean isGroupAddress, int address) {
        setAddress(isGroupAddress, address);
    }

    public EibAddr(boolean isGroupAddress, int areaOrMainGrp, int lineOrMidGrp, int deviceOrSubGrp) {
    	this.isGroupAddress = isGroupAddress;
    	if (isGroupAddress) {
    		setMainGroup(areaOrMainGrp);
    		setMidGroup(lineOrMidGrp);
    		setSubGroup(deviceOrSubGrp);
    	} else {
    		setArea(areaOrMainGrp);
    		setLine(lineOrMidGrp);
    		setDevice(deviceOrSubGrp);
    	}
    }
    
    /**
     * Leaves isGroupAddress at its default false, so this always builds a physical address.
     */
    public EibAddr(int area, int line, int device) {
        setArea(area);
        setLine(line);
        setDevice(device);
    }

    /**
     * Mid-group bits stay zero and the sub group takes only 8 bits, e.g. (1, 2) gives data 0x08,
     * 0x02, read as 1/0/2.
     */
    public EibAddr(int mainGroup, int subGroup) {
        isGroupAddress = true;
        setMainGroup(mainGroup);
        setSubGroup(subGroup);
    }

    /**
     * set from other Address.
     */
    public final void set(EibAddr addr) {
        this.isGroupAddress = addr.isGroupAddress;
        this.data[0] = addr.data[0];
        this.data[1] = addr.data[1];
    }

    /**
     * set physical address parts, overwrite isGroupAddress = FALSE.
     *
     * @param area   area number 0..15.
     * @param line   line number 0..15.
     * @param device device number 0..255.
     */
    public final void set(int area, int line, int device) {
        this.isGroupAddress = PHYSICAL;
        setArea(area);
        setLine(line);
        setDevice(device);
    }

    /** get address as EIB int. */
    public final int getAddress() {
        return (((data[0] & 0xff) << 8) | (data[1] & 0xff));
    }

    /** set address from EIB int. */
    public final void setAddress(boolean isGroupAddress, int address) {
        this.isGroupAddress = isGroupAddress;
        data[0] = (byte) ((address >> 8) & 0xff);
        data[1] = (byte) (address & 0xff);
    }


    //---------------------------------------------------------------------
    // Physical Address members

    /** get area */
    public final int getArea() {
        // The & 0xf is needed because the byte shift sign-extends: 0xF0 is -16, -16 >> 4 is -1,
        // and -1 & 0xf gives area 15.
        return (data[0] >> 4) & 0xf;
    }

    /** set area */
    public final void setArea(int area) {
        // Keeps the line nibble and replaces the area nibble; values above 15 are cut to their low
        // 4 bits, e.g. 17 becomes 1.
        data[0] = (byte) ((data[0] & 0xf) | ((area & 0xf) << 4));
    }

    /** get line */
    public final int getLine() {
        return data[0] & 0xf;
    }

    /** set line */
    public final void setLine(int line) {
        data[0] = (byte) ((data[0] & 0xf0) | (line & 0xf));
    }

    /** get device */
    public final int getDevice() {
        return data[1] & 0xff;
    }

    /** set device */
    public final void setDevice(int device) {
        data[1] = (byte) (device & 0xff);
    }


    //---------------------------------------------------------------------
    // Group Address members

    /**
     * set group address parts, overwrite isGroupAddress = TRUE.
     */
    public final void set(int mainGroup, int subGroup) {
        // Only main group and sub group are written, so the mid-group bits keep whatever value
        // they had before.
        this.isGroupAddress = GROUP;
        setMainGroup(mainGroup);
        setSubGroup(subGroup);
    }

    /** get main group */
    public final int getMainGroup() {
        return (data[0] >> 3) & 0x1f;
    }

    /** set main group */
    public final void setMainGroup(int group) {
        // Keeps the 3 mid-group bits; e.g. main 2 with mid 3 gives data[0] = (2 << 3) | 3 = 0x13.
        data[0] = (byte) ((data[0] & 7) | ((group & 0x1f) << 3));
    }

    /** get mid group */
    public final int getMidGroup() {
        return data[0] & 7;
    }

    /** set mid group */
    public final void setMidGroup(int group) {
        data[0] = (byte) ((data[0] & 0xf8) | (group & 7));
    }

    /** get sub group */
    public final int getSubGroup() {
        return data[1] & 0xff;
    }

    /** set sub group */
    public final void setSubGroup(int group) {
        data[1] = (byte) (group & 0xff);
    }

    /** get sub group 2 */
    public final int getSubGroup2() {
        // Joins the 3 mid-group bits with data[1] into 0..2047; for 2/3/4 that is (3 << 8) | 4 =
        // 772.
        return ((data[0] & 7) << 8) | (data[1] & 0xff);
    }

    /** set sub group 2 */
    public final void setSubGroup2(int group) {
        data[0] = (byte) ((data[0] & 0xf8) | ((group >> 8) & 7));
        data[1] = (byte) (group & 0xff);
    }


    //---------------------------------------------------------------------
    // Properties

    public final boolean isGroupAddress() {
        return isGroupAddress;
    }

    public final boolean isRouter() {
        return !isGroupAddress && (getDevice() == 0);
    }

    public final boolean isMainLine() {
        return !isGroupAddress && (getLine() == 0);
    }

    public final boolean isBroadcast() {
        return isGroupAddress && (data[0] == 0) && (data[1] == 0);
    }


    //---------------------------------------------------------------------
    // String representations

    public static boolean getGA2Mode() {
        return GA2MODE;
    }

    public static void setGA2Mode(boolean ga2mode) {
        GA2MODE = ga2mode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isGroupAddress) {
            sb.append("Grp[");
            sb.append(getMainGroup());
            sb.append('/');
            if (GA2MODE) {
                sb.append(getSubGroup2());
            } else {
                sb.append(getMidGroup());
                sb.append('/');
                sb.append(getSubGroup());
            }
        } else {
            sb.append("Phy[");
            sb.append(getArea());
            sb.append('.');
            sb.append(getLine());
            sb.append('.');
            sb.append(getDevice());
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Orders all group addresses before all physical ones, then by 16-bit value; against null it
     * returns 1, and any non-EibAddr object counts as greater (returns -1).
     */
    @Override
    public final int compareTo(Object o) {
        if (o == null) {
            return 1;
        }

        if (o instanceof EibAddr) {

            if (this.isGroupAddress) {
                if (!((EibAddr) o).isGroupAddress) {
                    return -1;
                }
            } else {
                if (((EibAddr) o).isGroupAddress) {
                    return 1;
                }
            }

            int addr1, addr2;
            addr1 = this.getAddress();
            addr2 = ((EibAddr) o).getAddress();

            if (addr1 > addr2) {
                return 1;

            } else if (addr1 < addr2) {
                return -1;

            } else {
                return 0;
            }

        } else {
        	// we assume, other object is always larger than 
        	// this address, so it is an element behind.
            return -1;
        }
    }

    /**
     * Uses the 16-bit value, which equals also compares, so equal addresses hash alike; a group
     * and a physical address with the same bits share a hash but are not equal.
     */
    @Override
	public final int hashCode() {
		return this.getAddress();
	}

	/**
	 * True only for another EibAddr of the same kind and value; null and other types give false
	 * because compareTo returns 1 or -1 for them.
	 */
	@Override
	public final boolean equals(Object obj) {
        return this.compareTo(obj) == 0;
	}

	/**
	 * Same layout as toString without the Grp[ / Phy[ wrapper, using the given mode rather than
	 * the static one; a null address gives the text null.
	 */
	public final static String toShortString(EibAddr addr, boolean ga2mode) {
        if (addr == null) {
            return "null";
        }
        
        StringBuilder sb = new StringBuilder();
        if (addr.isGroupAddress) {
            sb.append(addr.getMainGroup());
            sb.append('/');
            if (ga2mode) {
                sb.append(addr.getSubGroup2());
            } else {
                sb.append(addr.getMidGroup());
                sb.append('/');
                sb.append(addr.getSubGroup());
            }
    	} else {
            sb.append(addr.getArea());
            sb.append('.');
            sb.append(addr.getLine());
            sb.append('.');
            sb.append(addr.getDevice());
    	}
        
		return sb.toString();
	}

	public final static String toShortString(EibAddr addr) {
		return toShortString(addr, GA2MODE);
	}

	public final String toShortString(boolean ga2mode) {
		return toShortString(this, ga2mode);
	}

	public final String toShortString() {
		return toShortString(this, GA2MODE);
	}

	/**
	 * Collects the run of digits starting at fromPos and returns null when there is none; the
	 * caller advances by the length of the result.
	 */
	private final static String _trailingInt(int fromPos, String str) {
		StringBuilder res = new StringBuilder();
		while (fromPos < str.length() && Character.isDigit(str.charAt(fromPos))) {
			res.append(str.charAt(fromPos++));
		}
		if (res.length() > 0) return res.toString();
		else return null;
	}

	/**
	 * Accepts a.b.c as physical, a/b/c as group and a/b as two-level group, with no mixed
	 * separators and no trailing text; null or blank input gives null rather than an exception.
	 */
	public final static EibAddr parseEibAddr(String str) throws IllegalArgumentException {
		final String msg = "Not an EIB Address (#.#.# or #/# or #/#/#)";
		String is;

		if (str == null) return null;
		str = str.trim();
		if (str.length() == 0) return null;

		int fromPos = 0;
		
		// get first integer
		is = _trailingInt(fromPos, str);
		if (is == null) throw new IllegalArgumentException(msg);
		// Numbers are not range-checked: the setters keep only the low bits, so 1.2.300 yields
		// device 44, and an over-long digit run makes parseInt throw NumberFormatException, itself
		// an IllegalArgumentException.
		int i1 = Integer.parseInt(is);
		fromPos += is.length();
		
		if (fromPos >= str.length()) throw new IllegalArgumentException(msg);
		
		// get separator
		int t = -1;
		switch (str.charAt(fromPos++)) {
		case '.': t = 1; break;
		case '/': t = 2; break;
		default: throw new IllegalArgumentException(msg);
		}
		
		// get second integer
		is = _trailingInt(fromPos, str);
		if (is == null) throw new IllegalArgumentException(msg);
		int i2 = Integer.parseInt(is);
		fromPos += is.length();
		
		// The two-part group form goes through EibAddr(int, int), so only the low 8 bits of the
		// second number reach the sub group, e.g. 1/300 gives 1/0/44.
		if (t == 2 && fromPos == str.length()) {
			return new EibAddr(i1, i2);
		}
		
		if (fromPos >= str.length()) throw new IllegalArgumentException(msg);
		
		// get separator
		switch (str.charAt(fromPos++)) {
		case '.': if (t != 1) throw new IllegalArgumentException(msg); break;
		case '/': if (t != 2) throw new IllegalArgumentException(msg); break;
		default: throw new IllegalArgumentException(msg);
		}

		// get third integer
		is = _trailingInt(fromPos, str);
		if (is == null) throw new IllegalArgumentException(msg);
		int i3 = Integer.parseInt(is);
		fromPos += is.length();
		
		if (fromPos != str.length()) throw new IllegalArgumentException(msg);

		return new EibAddr((t == 2), i1, i2, i3);
	}

}
