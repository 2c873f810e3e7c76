/*
 * Stand-in for a KNX/USB interface device (there is none on these machines): a BCU1 behind a
 * KNX/USB HID interface, speaking the KNX/USB transfer protocol with EMI1 inside.
 *
 * - Device features: supported EMI types (EMI1 only), active EMI type (stored), bus status (1).
 * - EMI1 PC_GetValue/PC_SetValue on a BCU1 memory image; the system state byte at 0x60 selects
 *   busmonitor or link mode.
 * - L_Data_req is confirmed with L_Data_con. Point-to-point requests to another individual
 *   address are answered as a device on the bus would, from the same memory image.
 * - Bus traffic: the system property "knxusb.frames" names a text file of frames, one hex LPDU a
 *   line; each time the interface enters link or busmonitor mode it delivers them once each.
 */
package com.welrator.libusb;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class KnxUsbSimulator {

	static final String FRAMES_PROPERTY = "knxusb.frames";

	private static final int F_START = 1, F_END = 2, F_PARTIAL = 4;
	private static final int PID_KNX = 0x01, PID_FEATURE = 0x0F;
	private static final int SID_EMI1 = 0x01, SID_GET = 0x01, SID_RES = 0x02, SID_SET = 0x03;
	private static final int MODE_OTHER = 0, MODE_BUSMON = 1, MODE_LINK = 2;

	private final byte[] memory = new byte[0x200];
	private final BlockingQueue<byte[]> input = new LinkedBlockingQueue<byte[]>();
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int activeEmiType = 1;
	private int deviceSequence = 0;

	KnxUsbSimulator() {
		memory[0x4F] = 0x12;              // mask version 0012: BCU1 version 1.2
		memory[0x60] = 0x1E;              // system state: application layer (start mode)
		memory[0x10D] = (byte) 0xFF;      // run error: all ok
		memory[0x10E] = 0x61;             // routing count
		memory[0x10F] = 0x33;             // retransmit counts
		memory[0x111] = 0x1D;             // association table pointer
		memory[0x112] = 0x20;             // comms table pointer
		byte[] addrTable = { 3, 0x11, 0x01, 0x02, 0x01, 0x05, 0x04 };   // 1.1.1, 0/2/1, 0/5/4
		System.arraycopy(addrTable, 0, memory, 0x116, addrTable.length);
	}

	/** A new connection: pending input is dropped, and a reset puts the BCU back in its start mode. */
	synchronized void connect(boolean reset) {
		input.clear();
		if (reset)
			memory[0x60] = 0x1E;
	}

	byte[] takeReport(long timeoutMs) {
		try {
			return input.poll(Math.max(timeoutMs, 1), TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
			return null;
		}
	}

	/** One 64-byte HID report from the host: report id 1, sequence/flags, length, data. */
	synchronized void onReport(byte[] buf, int off, int len) {
		if (len < 3 || buf[off] != 1)
			return;
		int flags = buf[off + 1] & 0x0F;
		int blen = Math.min(buf[off + 2] & 0xFF, len - 3);
		if ((flags & F_START) != 0)
			pending.reset();
		pending.write(buf, off + 3, blen);
		if ((flags & F_END) != 0)
			onTransfer(pending.toByteArray());
	}

	/** A KNX/USB transfer: 00 08 bodyLen(2) protocol service manufacturer(2) body. */
	private void onTransfer(byte[] t) {
		if (t.length < 8)
			return;
		int bodyLen = Math.min(((t[2] & 0xFF) << 8) | (t[3] & 0xFF), t.length - 8);
		byte[] body = new byte[bodyLen];
		System.arraycopy(t, 8, body, 0, bodyLen);
		int protocol = t[4] & 0xFF, service = t[5] & 0xFF;
		if (protocol == PID_FEATURE && bodyLen > 0)
			onFeature(service, body);
		else if (protocol == PID_KNX && service == SID_EMI1 && activeEmiType == 1 && bodyLen > 0)
			onEmi1(body);
	}

	private void onFeature(int service, byte[] body) {
		int feature = body[0] & 0xFF;
		if (service == SID_SET && feature == 5 && body.length > 1) {
			activeEmiType = body[1] & 0xFF;
		} else if (service == SID_GET) {
			switch (feature) {
			case 1: sendTransfer(PID_FEATURE, SID_RES, new byte[] { 1, 0x00, 0x01 }); break;   // EMI1 only
			case 2: sendTransfer(PID_FEATURE, SID_RES, new byte[] { 2, 0x00, 0x00 }); break;
			case 3: sendTransfer(PID_FEATURE, SID_RES, new byte[] { 3, 1 }); break;            // bus on
			case 4: sendTransfer(PID_FEATURE, SID_RES, new byte[] { 4, 0x00, 0x00 }); break;
			case 5: sendTransfer(PID_FEATURE, SID_RES, new byte[] { 5, (byte) activeEmiType }); break;
			}
		}
	}

	private void onEmi1(byte[] body) {
		switch (body[0] & 0xFF) {
		case 0x4C: { // PC_GetValue_req: length, address
			int n = body[1] & 0xFF, addr = word(body, 2);
			byte[] con = new byte[4 + n];
			con[0] = 0x4B;
			System.arraycopy(body, 1, con, 1, 3);
			readMemory(addr, con, 4, n);
			sendEmi1(con);
			break;
		}
		case 0x46: { // PC_SetValue_req: length, address, data
			int n = body[1] & 0xFF, addr = word(body, 2);
			int before = mode();
			writeMemory(addr, body, 4, Math.min(n, body.length - 4));
			int after = mode();
			if (after != before && after != MODE_OTHER)
				deliverFrames(after);
			break;
		}
		case 0x11: { // L_Data_req: LPDU
			byte[] lpdu = new byte[body.length - 1];
			System.arraycopy(body, 1, lpdu, 0, lpdu.length);
			lpdu[1] = memory[0x117];
			lpdu[2] = memory[0x118];
			sendEmi1(0x4E, lpdu);
			if (lpdu.length > 6 && (lpdu[5] & 0x80) == 0 && word(lpdu, 3) != word(memory, 0x117))
				answerAsDevice(lpdu);
			break;
		}
		}
	}

	/** The reply of the device addressed by a point-to-point LPDU: T_ACK and A_xxx_Response. */
	private void answerAsDevice(byte[] req) {
		int tpci = req[6] & 0xFF;
		if ((tpci & 0x80) != 0 || req.length < 8)
			return;   // T_Connect, T_Disconnect, T_ACK: the L_Data_con is all
		boolean numbered = (tpci & 0x40) != 0;
		int apci = ((tpci & 3) << 8) | (req[7] & 0xFF);
		if (numbered)
			sendEmi1(0x49, new byte[] { (byte) 0xB0, req[3], req[4], req[1], req[2], 0x60,
					(byte) (0xC2 | (tpci & 0x3C)) });
		byte[] data;
		int small;
		switch (apci & 0x3C0) {
		case 0x300: // A_DeviceDescriptor_Read -> mask version
			small = 0;
			data = new byte[] { memory[0x4E], memory[0x4F] };
			apci = 0x340;
			break;
		case 0x200: { // A_Memory_Read: count, address
			int n = apci & 0x0F, addr = word(req, 8);
			small = n;
			data = new byte[2 + n];
			data[0] = req[8];
			data[1] = req[9];
			readMemory(addr, data, 2, n);
			apci = 0x240;
			break;
		}
		case 0x180: { // A_ADC_Read: channel, read count
			int channel = apci & 0x3F, count = req[8] & 0xFF;
			int value = count * (channel == 1 ? 190 : channel * 10);   // channel 1: bus voltage / 0.15
			small = channel;
			data = new byte[] { (byte) count, (byte) (value >> 8), (byte) value };
			apci = 0x1C0;
			break;
		}
		case 0x280: // A_Memory_Write: count, address, data
			writeMemory(word(req, 8), req, 10, Math.min(apci & 0x0F, req.length - 10));
			return;
		default:
			return;
		}
		int rtpci = numbered ? (0x40 | (deviceSequence++ & 0x0F) << 2) : 0;
		byte[] ind = new byte[8 + data.length];
		ind[0] = (byte) 0xB0;
		ind[1] = req[3];
		ind[2] = req[4];
		ind[3] = req[1];
		ind[4] = req[2];
		ind[5] = (byte) (0x60 | (data.length + 1));
		ind[6] = (byte) (rtpci | ((apci >> 8) & 3));
		ind[7] = (byte) ((apci & 0xFF) | small);
		System.arraycopy(data, 0, ind, 8, data.length);
		sendEmi1(0x49, ind);
	}

	private int mode() {
		int state = memory[0x60] & 0x0E;
		if ((state & 2) == 0)
			return MODE_BUSMON;
		return state == 2 ? MODE_LINK : MODE_OTHER;
	}

	/** Delivers the frames of the file named by the system property, after the mode switch. */
	private void deliverFrames(final int mode) {
		String file = System.getProperty(FRAMES_PROPERTY);
		if (file == null || file.length() == 0)
			return;
		final List<byte[]> frames = new ArrayList<byte[]>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.replaceAll("\\s+", "");
				if (line.length() > 0 && !line.startsWith("#"))
					frames.add(hex(line));
			}
		} catch (IOException | NumberFormatException e) {
			System.err.println("KNX/USB stand-in: unable to read frames from " + file + ": " + e);
			return;
		}
		Thread t = new Thread("KNX/USB stand-in bus") {
			public void run() {
				try {
					Thread.sleep(300);
					for (byte[] lpdu : frames) {
						if (mode == MODE_LINK) {
							sendEmi1(0x49, lpdu);
						} else {
							byte[] bm = new byte[lpdu.length + 4];
							int crc = 0xFF;
							for (byte b : lpdu)
								crc ^= b & 0xFF;
							long ts = System.currentTimeMillis();
							bm[0] = 0;
							bm[1] = (byte) (ts >> 8);
							bm[2] = (byte) ts;
							System.arraycopy(lpdu, 0, bm, 3, lpdu.length);
							bm[bm.length - 1] = (byte) crc;
							sendEmi1(0x49, bm);
						}
						Thread.sleep(20);
					}
				} catch (InterruptedException ie) {
					// stop delivering
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void readMemory(int addr, byte[] dst, int off, int n) {
		for (int i = 0; i < n; i++)
			dst[off + i] = (addr + i >= 0 && addr + i < memory.length) ? memory[addr + i] : 0;
	}

	private void writeMemory(int addr, byte[] src, int off, int n) {
		for (int i = 0; i < n; i++)
			if (addr + i >= 0 && addr + i < memory.length)
				memory[addr + i] = src[off + i];
	}

	private void sendEmi1(int code, byte[] rest) {
		byte[] body = new byte[rest.length + 1];
		body[0] = (byte) code;
		System.arraycopy(rest, 0, body, 1, rest.length);
		sendEmi1(body);
	}

	private void sendEmi1(byte[] body) {
		sendTransfer(PID_KNX, SID_EMI1, body);
	}

	/** Wraps a body into a KNX/USB transfer and that into 64-byte HID reports. */
	private void sendTransfer(int protocol, int service, byte[] body) {
		byte[] t = new byte[8 + body.length];
		t[1] = 8;
		t[2] = (byte) (body.length >> 8);
		t[3] = (byte) body.length;
		t[4] = (byte) protocol;
		t[5] = (byte) service;
		System.arraycopy(body, 0, t, 8, body.length);
		boolean partial = t.length > 61;
		for (int off = 0, seq = 1; off < t.length; off += 61, seq++) {
			int blen = Math.min(61, t.length - off);
			byte[] report = new byte[64];
			report[0] = 1;
			report[1] = (byte) ((seq & 0x0F) << 4 | (off == 0 ? F_START : 0)
					| (off + blen == t.length ? F_END : 0) | (partial ? F_PARTIAL : 0));
			report[2] = (byte) blen;
			System.arraycopy(t, off, report, 3, blen);
			input.add(report);
		}
	}

	private static int word(byte[] b, int off) {
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	private static byte[] hex(String s) {
		if ((s.length() & 1) != 0)
			throw new NumberFormatException("odd number of hex digits: " + s);
		byte[] res = new byte[s.length() / 2];
		for (int i = 0; i < res.length; i++)
			res[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return res;
	}
}
