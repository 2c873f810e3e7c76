/*
 * Interactive console test for the link layer over cEMI. It asks the bus for interfaces and, for
 * each one, connects, switches to cEMI, prints the device info, clears addresses and writes the
 * fixed local address. It then registers itself as data handler, so onData prints each frame the
 * connection delivers, and sets link mode. After that it reads single keys from standard input
 * that send group-value writes and reads, dump the device, toggle program mode or run a remote
 * device test. Whenever a connection was opened, the finally block removes the handler and closes
 * it before the next interface is tried.
 */
package com.welrator.eibbus.spi;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.DeviceConnection;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibbus.HandlerData;
import com.welrator.eibbus.spi.emi.APCI;
import com.welrator.eibbus.spi.emi.LPDU;

import java.io.IOException;

public class TestLinkLayerCEmi implements Runnable, HandlerData {

	/**
	 * Local address written to the interface before link mode starts; the constructor sets it, and
	 * it is read back from the connection only when it is null.
	 */
	protected EibAddr myAddr = null;
	/**
	 * Reset to null before each connect, so the finally block closes only a connection opened in
	 * the current pass.
	 */
	protected EibConnection con = null;

	public TestLinkLayerCEmi() {
		myAddr = new EibAddr(2, 1, 3);
	}

	public static void main(String[] args) {
		TestLinkLayerCEmi test = new TestLinkLayerCEmi();
		test.run();
	}

	public void run() {
		EibInterface[] ifaces = EibBus.findInterfaces();
		// The label lets the failure and quit paths skip to the next interface; each such continue
		// still runs the finally block, which unregisters the handler and closes the connection.
		nextInterface: for (int i = 0; ifaces != null && i < ifaces.length; i++) {
			EibInterface iface = ifaces[i];
			System.out.println("Found EIB Interface: " + iface.getName());
			System.out.println(iface.toString());
			con = null;
			try {
				con = iface.connect();
				// Interfaces whose supported-EMI bit mask lacks the cEMI bit are only reported and
				// then closed.
				if ((con.getSupportedEmiTypes() & EibConnection.EMI_MASK_cEMI) != 0) {
					if (!con.setActiveEmiType(EibConnection.EMI_TYPE_cEMI)) {
						System.out.println("Unable to set Active EMI Type to cEMI! Close Connection!");
						continue nextInterface;
					}
					String info = BCU.dumpDevice(con);
					System.out.println("Device Info:");
					System.out.println(info);

					BCU.clrAllAddrs(con);

					// wait
					try {
						// Each configuration call is followed by a 100 ms pause; an interrupted
						// sleep is ignored and the steps continue.
						Thread.sleep(100);
					} catch (InterruptedException ie) {
					}

					if (myAddr != null) {
						BCU.getMaskVer(con);

						// wait
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
						}

						con.setLocalAddress(myAddr, true);

						// wait
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
						}
					} else {
						myAddr = con.getLocalAddress();
					}
					System.out.println("My Address is " + myAddr);

					// The handler is registered before link mode is set, so onData is already in
					// place when the mode changes.
					con.addDataHandler(this);
					con.setActiveMode(EibConnection.MODE_LINK);

					// Only q, x, the end of the input stream, an IOException or an unchecked
					// exception leave this loop.
					while (true) {
						int b;
						try {
							// Reads one byte per call, so the line-end byte after a key matches no
							// case and is ignored.
							b = System.in.read();
						} catch (IOException ioe) {
							continue nextInterface;
						}
						if (b == -1 || b == 'q' || b == 'x' || b == 'Q' || b == 'X') {
							continue nextInterface;
						}
						if (b == 's' || b == 'S') {
							// WRITE True
							con.L_Data(new EibAddr(true, 0, 2, 1), APCI.GroupValueWrite, 1, null, -1, -1);
						}
						if (b == 'c' || b == 'C') {
							// WRITE False
							con.L_Data(new EibAddr(true, 0, 2, 1), APCI.GroupValueWrite, 0, null, -1, -1);
						}
						if (b == 'r' || b == 'R') {
							// READ
							con.L_Data(new EibAddr(true, 0, 5, 4), APCI.GroupValueRead, -1, null, -1, -1);
						}
						if (b == '1') {
							// one bit
							con.L_Data(new EibAddr(true, 0, 5, 3), APCI.GroupValueWrite, -1, new byte[] { (byte) 0x40 }, 0, 1);
						}
						if (b == '2') {
							// one bit
							con.L_Data(new EibAddr(true, 0, 5, 3), APCI.GroupValueWrite, -1, new byte[] { (byte) 0x80 }, 0, 1);
						}
						if (b == '3') {
							// two bits
							con.L_Data(new EibAddr(true, 0, 5, 3), APCI.GroupValueWrite, -1, new byte[] { (byte) 0xc0 }, 0, 1);
						}
						if (b == '4') {
							// small: write 0
							con.L_Data(new EibAddr(true, 0, 5, 2), APCI.GroupValueWrite, 0x00, null, -1, -1);
						}
						if (b == '5') {
							// small: write 1
							con.L_Data(new EibAddr(true, 0, 5, 2), APCI.GroupValueWrite, 0x01, null, -1, -1);
						}
						if (b == '6') {
							// small: write 2
							con.L_Data(new EibAddr(true, 0, 5, 2), APCI.GroupValueWrite, 0x02, null, -1, -1);
						}
						if (b == '7') {
							// small: write 3
							con.L_Data(new EibAddr(true, 0, 5, 2), APCI.GroupValueWrite, 0x03, null, -1, -1);
						}
						if (b == 'd' || b == 'D') {
							// DUMP DEVICE INFO
							info = BCU.dumpDevice(con);
							System.out.println("Device Info:");
							System.out.println(info);
						}
						if (b == 'p' || b == 'P') {
							// Toggle Program Mode
							if (con.getProgramMode()) {
								con.setProgramMode(false);
							} else {
								con.setProgramMode(true);
							}
						}
						if (b == 't' || b == 'T') {
							// TEST Device
							EibAddr dstAddr = new EibAddr(false, 1, 1, 5);
							new LPDU();
							// A null result skips every device test.
							DeviceConnection devCon = con.connectToDevice(dstAddr, true);
							if (devCon != null) {

								System.out.println("DeviceDescriptor=" + devCon.getMaskVersion());

								byte[] buf = new byte[12];
								// Four 12-byte reads at addresses 12 apart cover 48 contiguous
								// bytes from 0x116; buf is reused, and a failed read prints a
								// message instead of the buffer.
								if (devCon.readMemory(0x116, buf, 0, 12)) {
									System.out.println("Memory: " + Util.toHexString(buf, 0, 12));
								} else {
									System.out.println("Unable to read!");
								}
								if (devCon.readMemory(0x122, buf, 0, 12)) {
									System.out.println("Memory: " + Util.toHexString(buf, 0, 12));
								} else {
									System.out.println("Unable to read!");
								}
								if (devCon.readMemory(0x12e, buf, 0, 12)) {
									System.out.println("Memory: " + Util.toHexString(buf, 0, 12));
								} else {
									System.out.println("Unable to read!");
								}
								if (devCon.readMemory(0x13a, buf, 0, 12)) {
									System.out.println("Memory: " + Util.toHexString(buf, 0, 12));
								} else {
									System.out.println("Unable to read!");
								}

								// ADCs
								for (int chan = 0; chan <= 10; chan++) {
									double adc = devCon.readADC(chan, 2);
									System.out.println("ADC" + chan + ": " + adc);
								}

								String dump = BCU.dumpDevice(devCon);
								System.out.println("Dump Device:\n" + dump);
							}
						}
					}

				} else {
					System.out.println("cEMI is not supported! Close connection!");
				}
			} catch (IOException ioe) {
				// An IOException from any step ends only this interface; the loop goes on with the
				// next one.
				ioe.printStackTrace();
			} finally {
				if (con != null) {
					System.out.println("Close Connection!");
					con.removeDataHandler(this);
					con.close();
				}
			}
		}

	}

	/**
	 * Prints each LPDU the connection hands to this handler and always returns false.
	 */
	public boolean onData(LPDU message) {
		System.out.println("DATA: " + message);
		return false;
	}
}
