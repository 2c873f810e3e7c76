package com.welrator.util;

import com.welrator.logger.LoggerOld;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.NetworkInterface;

/**
 * Static helpers that read a machine's network card address and disk id, and pack both into one
 * encoded id that can be printed as text and parsed back.
 */
public class HwI {
	static LoggerOld log = LoggerOld.getLogger(HwI.class);
	
	
	private HwI() {
		
	}

	///////////////////////////////////////////////////////////////////////
	/**
	 * Get HW address - MAC of Hardware NIC
	 * @param interface name for example eth0
	 * @return byte array MAC.
	 */
	public static byte[] getMac(String _ifname) {
		byte[] res = null;
		try {
			// Any lookup failure, including a security or socket error, is caught below, and the
			// method returns null.
			NetworkInterface ni = NetworkInterface.getByName(_ifname);
			// An unknown interface name gives null rather than an exception.
			if (ni == null) return null;
			// This can still be null, for example for an interface with no hardware address.
			res = ni.getHardwareAddress();
		} catch (Throwable th) {
			if (log.isDebugEnabled()) log.debug("Unable to get MAC: "+th.getMessage());
		}
		return res;
	}

	/**
	 * Get HW address of Network card. currently only eth0/eth1 supported 
	 * @return byte array MAC.
	 */
	public static byte[] getMac() {
		// eth1 is tried only when eth0 yields no address.
		byte[] res = getMac("eth0");
		if (res != null) return res;
		return getMac("eth1");
	}
	
	/**
	 * Parses MAC string and turns it into byte array.
	 * parsing based on splitting by separator of ':', or '-', or ' '
	 * numbers are in HEX format. each must be 2 characters.
	 * @param mac
	 * @return byte array MAC.
	 */
	public static byte[] parseMac(String mac) {
		if (mac==null) return null;
		// Any of ':', '-' or space separates groups, so mixed separators are accepted; a string
		// with no separator gives a single group and is rejected below.
		String[] macBytes = mac.split("[:\\- ]");
		if (macBytes.length==1) return null;
		byte[] res = new byte[macBytes.length];
		for (int i=0; i<macBytes.length; i++) {
			try {
				// The 2-digit rule in the Javadoc is not checked: any group that parses as hex is
				// kept, reduced to its low 8 bits.
				int b = Integer.parseInt(macBytes[i],16);
				res[i] = (byte)(b & 0xff);
			} catch (Exception e) {
				return null;
			}
		}
		return res;
	}
	
	/**
	 * get mac address as string of '-' separated 2-digit HEX bytes
	 * @return
	 */
	public static String getMacStr() {
		byte[] mac = getMac();
		if (mac!=null) {
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<mac.length; i++) {
				if (i>0) sb.append('-');
				// Values up to 0xf get a leading '0', so every byte prints as two digits, for
				// example 0x0a prints as "0a".
				if ((mac[i]&0xff)>0xf) 
					sb.append(Integer.toHexString(mac[i]&0xff));
				else {
					sb.append('0');
					sb.append(Integer.toHexString(mac[i]&0xff));
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	/**
	 * Get Physical unique HD-ID
	 * @param device name i.g. hda, hdb etc
	 * @return byte array consists of HDID.
	 */
	public static byte[] getHdId(String _devname) {
		byte[] res = null;
		try {
			// Reads the hex text dump of the device's identify data under /proc/ide; any I/O error
			// leads to a null result.
			InputStream in = new FileInputStream("/proc/ide/"+_devname+"/identify");
			// w holds the hex word being read, or -1 while no digit has been seen since the last
			// separator.
			int w = -1;
			byte[] id = new byte[20];
			for (int i=0; i<id.length; i++) id[i] = 0;
			// cnt counts the hex words read so far; the loop keeps words 10 to 19 and stops after
			// word 20.
			for (int cnt=0; true; ) {
				int b = in.read();
				if (b>='0'&&b<='9') b = b-'0';
				else if (b>='a'&&b<='f') b = b-'a'+10;
				else if (b>='A'&&b<='F') b = b-'A'+10;
				else if (w>=0) {
					if (cnt>=10&&cnt<20) {
						// Each kept word is stored high byte first, so word 10 fills id[0..1] and
						// word 19 fills id[18..19].
						id[2*cnt-20] = (byte)((w>>8)&0xff); 
						id[2*cnt-19] = (byte)(w&0xff); 
					}
					cnt++;
					// read() returns -1 at the end of the stream, which counts as a separator
					// after a word and ends the loop after a separator.
					if (cnt>=20) break;
					w = -1;
					continue;
				} else if (b<0) break;
				else continue;
				if (w<0) w = b;
				else w = (w<<4)+b;
			}
			in.close();
			res = id;
		} catch (Throwable th) {
			if (log.isDebugEnabled()) log.debug("Unable to get HDD-ID: "+th.getMessage());
		}
		return res;
	}

	/**
	 * Get Unique Hard Disk Id
	 * @return byte array consists of HDID.
	 */
	public static byte[] getHdId() {
		// hdb is tried only when hda gives no id.
		byte[] res = getHdId("hda");
		if (res != null) return res;
		return getHdId("hdb");
	}
	
	/**
	 * Get HDID as bytes array and converted to String.
	 * @return String representation of HDID
	 */
	public static String getHdIdStr() {
		byte[] id = getHdId();
		if (id!=null) {
			// The bytes are decoded with the platform charset, and trim() removes the padding
			// spaces and zero bytes at either end.
			return new String(getHdId()).trim();
		} else {
			return null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	/**
	 * Builds Unique HW-ID based on MAC and HDID, but encodes it.
	 * @param mac address
	 * @param hdid of HD disk
	 * @return Unique HW-ID byte array
	 */
	public static byte[] getHwId(byte[] mac, byte[] hd) {
		// Returns null when either part is missing. An empty MAC and an empty disk id together
		// also give null.
		if (mac==null||hd==null) return null;
		int len = hd.length;
		while (len>0&&hd[len-1]==' ') len--;		
		byte[] hd2 = new byte[len];
		System.arraycopy(hd, 0, hd2, 0, len);
		hd = hd2;
		if (mac.length==0&&hd.length==0) return null;
		// The checksum is the byte sum of the MAC and the trimmed disk id, mod 256. For example,
		// 0xff + 0x02 gives 0x01.
		int crc = 0;
		for (int i=0; i<mac.length; i++) crc += mac[i]&0xff;
		for (int i=0; i<hd.length; i++) crc += hd[i]&0xff;
		crc &= 0xff;
		
		// Layout: [crc][macLen^crc][hdLen^crc^macLen], then every data byte XOR a constant mask
		// made from crc and both lengths. Lengths must be under 256 to round-trip.
		byte[] res = new byte[3+mac.length+hd.length];
		res[0] = (byte)(crc&0xff);
		res[1] = (byte)((mac.length&0xff)^(crc&0xff));
		res[2] = (byte)((hd.length&0xff)^(crc&0xff)^(mac.length&0xff));
		int pos = 3;
		// The mask crc^(macLen^0xff)^(hdLen^0xff) equals crc^macLen^hdLen because the two 0xff
		// values cancel, and the decoders rely on this.
		for (int i=0; i<mac.length; i++) res[pos++] = (byte)((mac[i]&0xff)^(crc&0xff)^(mac.length^0xff)^(hd.length^0xff));
		for (int i=0; i<hd.length; i++) res[pos++] = (byte)((hd[i]&0xff)^(crc&0xff)^(mac.length^0xff)^(hd.length^0xff));
		return res;
	}
	
	/**
	 * calculates Unique HW-ID based on MAC and HDID
	 * @return encoded byte array consists of HW-ID.
	 */
	public static byte[] getHwId() {
		byte[] mac = getMac();
		byte[] hd = getHdId();
		return getHwId(mac, hd);
	}
	
	/**
	 * Extracts MAC address from Unique HW-ID encoded byte array.
	 * @param encoded Unique HW-ID
	 * @return extracted MAC as byte array.
	 */
	public static byte[] getMac(byte[] hwid) {
		if (hwid==null||hwid.length<3) return null;
		int crc = hwid[0]&0xff;
		// Undoes the encoding of the header: macl = byte1^crc, and hdl = byte2^crc^macl.
		int macl = crc^(hwid[1]&0xff);
		int hdl = crc^macl^(hwid[2]&0xff);
		// A wrong total length means the header bytes are corrupt, so null is returned before any
		// array access.
		if (hwid.length!=3+macl+hdl) return null;
		byte[] mac = new byte[macl];
		byte[] hd = new byte[hdl];
		int pos = 3, crc2 = 0;
		for (int i=0; i<macl; i++) {
			mac[i] = (byte)(crc^macl^hdl^(hwid[pos++]&0xff));
			crc2 += mac[i]&0xff;
		}
		for (int i=0; i<hdl; i++) {
			hd[i] = (byte)(crc^macl^hdl^(hwid[pos++]&0xff));
			crc2 += hd[i]&0xff;
		}
		// The checksum is recomputed over the decoded bytes; a mismatch gives null.
		if (crc!=(crc2&0xff)) return null; 
		return mac;
	}
	
	/**
	 * Extracts HDID from encoded Unique HW-ID
	 * @param hwid encoded Unique HW-ID
	 * @return HDID as byte array.
	 */
	public static byte[] getHdId(byte[] hwid) {
		// Same decoding and checks as getMac(byte[]), but this returns the disk part.
		if (hwid==null||hwid.length<3) return null;
		int crc = hwid[0]&0xff;
		int macl = crc^(hwid[1]&0xff);
		int hdl = crc^macl^(hwid[2]&0xff);
		if (hwid.length!=3+macl+hdl) return null;
		byte[] mac = new byte[macl];
		byte[] hd = new byte[hdl];
		int pos = 3, crc2 = 0;
		for (int i=0; i<macl; i++) {
			mac[i] = (byte)(crc^macl^hdl^(hwid[pos++]&0xff));
			crc2 += mac[i]&0xff;
		}
		for (int i=0; i<hdl; i++) {
			hd[i] = (byte)(crc^macl^hdl^(hwid[pos++]&0xff));
			crc2 += hd[i]&0xff;
		}
		if (crc!=(crc2&0xff)) return null; 
		return hd;
	}

	/**
	 * Space-separated 2-digit hex bytes; the array must not be null.
	 */
	private static String toString(byte[] arr) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<arr.length; i++) {
			if (i>0) sb.append(' ');
			if ((arr[i]&0xff)<0x10) sb.append('0');
			sb.append(Integer.toHexString(arr[i]&0xff));
		}
		return sb.toString();
	}
	
	///////////////////////////////////////////////////////////////////////
	private static final String alpha = "1234567890qWwEeRrTtYyUuIioPpAaSsDdFfGgHhJjKkLZzXxCcVvBbNnMm";
	
	/**
	 * gets BigInteger bytes array and converts it into printable HWID key. - alpha-numeric
	 * Uses adhoc symbols table. 
	 * remarks: neither \n, nor \r is in that list.
	 * @param byte array.
	 * @return String of HWID.
	 */
	public static String getStr(byte[] arr) {
		if (arr==null) return null;
		// A leading 0x01 byte keeps the BigInteger positive and preserves leading zero bytes of
		// the input, which getArr checks for and strips.
		byte[] arr2 = new byte[arr.length+1];
		System.arraycopy(arr, 0, arr2, 1, arr.length);
		arr2[0] = 1;
		arr = arr2;
		
		BigInteger bi = new BigInteger(arr);
		StringBuilder sb = new StringBuilder();
		
		BigInteger divider = BigInteger.valueOf(alpha.length());
		int pos = -1;
		// Digits are produced least significant first. A '-' goes before every fifth digit, so
		// digits appear in groups of 4.
		while (bi.compareTo(BigInteger.ZERO)!=0) {
			BigInteger[] res = bi.divideAndRemainder(divider);
			if (++pos==4) {
				sb.append('-');
				pos = 0;
			}
			sb.append(alpha.charAt(res[1].intValue()));
			bi = res[0];
		}
		
		return sb.toString();
	}
	
	/**
	 * parse printable representation of alpha-numeric HWID string into bytes array.
	 * Uses adhoc symbols table. 
	 * remarks: neither \n, nor \r is in that list.
	 * @param HWID string with alpha-numeric
	 * @return corresponding byte array or null on invalid argument
	 */
	public static byte[] getArr(String str) {
		if (str==null||str.trim().length()==0) return null;
		BigInteger bi = BigInteger.ZERO;
		BigInteger multiplier = BigInteger.valueOf(alpha.length());
		// Scans from the end because getStr writes the least significant digit first; '-'
		// characters are ignored wherever they appear.
		for (int i=str.length()-1; i>=0; i--) {
			if (str.charAt(i)=='-') continue;
			int num = alpha.indexOf(str.charAt(i));
			if (num<0) return null;
			bi = bi.multiply(multiplier).add(BigInteger.valueOf(num));
		}
		byte[] arr = bi.toByteArray();
		// Missing the 0x01 marker means the input did not come from getStr, so null is returned.
		if (arr[0]!=1) return null;
		byte[] res = new byte[arr.length-1];
		System.arraycopy(arr, 1, res, 0, res.length);
		return res;
	}
	
	/**
	 * get Unique HWID on this machine as string. - alpha-numeric
	 * @return String of HWID.
	 */
	public static String getHwIdStr() {
		byte[] id = getHwId();
		if (id==null) return null;
		return getStr(id);
	}
	
	/**
	 * Encodes the given MAC and disk id instead of reading them from this machine.
	 */
	public static String getHwIdStr(byte[] mac, byte[] hdid) {
		byte[] id = getHwId(mac,hdid);
		if (id==null) return null;
		return getStr(id);
	}

	///////////////////////////////////////////////////////////////////////
	public static void main(String[] argv) {
		System.out.println("Mac  = "+getMacStr());
		System.out.println("HdId = "+getHdIdStr());
		System.out.println("HwId = "+getHwIdStr());
		
		byte[] id = getHwId();
		if (id==null) return;
		String s = getStr(id);
		byte[] id2 = getArr(s);
		if (id2==null||id.length!=id2.length) System.out.println("Not Match1");
		for (int i=0; i<id.length; i++) {
			if (id[i]!=id2[i]) {
				System.out.println("Not Match2 i="+i);
				break;
			}
		}
		byte[] mac = getMac(id2);
		System.out.println("Mac2 = "+toString(mac));
		byte[] hd = getHdId(id2);
		System.out.println("Hd2  = "+new String(hd));

		System.out.println("Parse Mac="+toString(parseMac("00:50:F6:26:B2:33")));

	}

}
