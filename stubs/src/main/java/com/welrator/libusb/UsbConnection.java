/*
 * Stand-in for the maker's libusb wrapper: an open connection to the simulated KNX/USB device.
 * Writes go to the device's simulator, reads take the reports it answers with.
 */
package com.welrator.libusb;

import com.welrator.libusb.descr.UsbEndpointDescriptor;

import java.io.IOException;

public class UsbConnection {

	private final UsbDevice device;
	private volatile boolean connected = true;

	UsbConnection(UsbDevice device, boolean reset) {
		this.device = device;
		device.simulator.connect(reset);
	}

	public String getManufacturerString() {
		return "Simulated KNX/USB";
	}

	public String getProductString() {
		return "KNX/USB HID Interface (stand-in)";
	}

	public String getSerialNumberString() {
		return "00000001";
	}

	public boolean isConnected() {
		return connected;
	}

	public void close() {
		connected = false;
	}

	public int write(UsbEndpointDescriptor ep, byte[] buf, int off, int len) throws IOException {
		if (!connected)
			throw new IOException("USB connection is closed!");
		if (ep == null || !ep.canWrite())
			throw new IOException("Not an OUT endpoint: " + ep);
		device.simulator.onReport(buf, off, len);
		return len;
	}

	/**
	 * @return the bytes read, 0 when nothing came within the timeout
	 */
	public int read(UsbEndpointDescriptor ep, byte[] buf, int off, int len, long timeoutMs) throws IOException {
		if (!connected)
			throw new IOException("USB connection is closed!");
		if (ep == null || !ep.canRead())
			throw new IOException("Not an IN endpoint: " + ep);
		byte[] report = device.simulator.takeReport(timeoutMs);
		if (report == null)
			return 0;
		int n = Math.min(len, report.length);
		System.arraycopy(report, 0, buf, off, n);
		return n;
	}
}
