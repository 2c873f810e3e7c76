/*
 * Describes one HID interface of a KNX/USB gateway: the device, its interface and descriptor, and
 * the first readable and first writable endpoints, which EibConnectionImpl uses for its frame
 * transfers. connect hands this object to the shared driver instance. checkConnection opens a
 * trial connection, runs two device queries and closes it again, leaving any failure reason for
 * getCheckConnectionError.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.libusb.UsbDevice;
import com.welrator.libusb.UsbInterface;
import com.welrator.libusb.descr.UsbEndpointDescriptor;
import com.welrator.libusb.descr.UsbInterfaceDescriptor;

import java.io.IOException;

public class EibUsbInterface implements EibInterface {

	protected UsbDevice device = null;
	protected UsbInterface iface = null;
	protected UsbInterfaceDescriptor ifaceDescr = null;
	protected UsbEndpointDescriptor readEp = null;
	protected UsbEndpointDescriptor writeEp = null;

	protected EibUsbInterface(UsbInterfaceDescriptor ifaceDescr) {

		this.ifaceDescr = ifaceDescr;

		iface = ifaceDescr.getUsbInterface();
		// ... this interface is selected with it's alternative setting. Then
		// get the configuration and usbdevice object...
		device = iface.getUsbConfigDescriptor().getUsbDevice();

		// Prepare relevant EP for read/write...
		for (int i = 0; i < ifaceDescr.getEndpointsCount(); i++) {
			final UsbEndpointDescriptor ep = ifaceDescr.getEndpoint(i);
			// Only the first readable and the first writable endpoint are kept; later endpoints of
			// the same direction are skipped.
			if (readEp == null && ep.canRead())
				readEp = ep;

			if (writeEp == null && ep.canWrite())
				writeEp = ep;
		}
	}

	/**
	 * Built from the device file name, the configuration value and the alternate setting.
	 */
	public String getName() {
		return "USB2EIB(" + device.getFileName() + "|"
				+ iface.getUsbConfigDescriptor().getConfigurationValue() + "|"
				+ ifaceDescr.getAlternateSetting() + ")";
	}

	public int getType() {
		// USB2EIB interface type
		return T_USB;
	}

	public EibConnection connect() throws IOException {
		return connect(true);
	}

	public EibConnection connect(boolean reset) throws IOException {
		// Fails before the driver is involved, so an interface lacking either endpoint direction
		// is never connected.
		if (readEp == null || writeEp == null)
			throw new IOException("readEp or writeEp are not defined!");

		return EibDriverImpl.getInstance().connect(this, reset);
	}

	public String toString() {
		return "USB2EIB-" + ifaceDescr.toString("");
	}

	/**
	 * Returns true only if a connection opens and the gateway reports a non-zero EMI mask and a
	 * known bus status; bus power off still passes. The error text is cleared first so it
	 * describes only this call, and an opened connection is closed before returning.
	 */
	public boolean checkConnection() {
		boolean result = true;
		EibConnection conn = null;

		connectionError = null;
		try {
			// DegreeLevel#1: Check if connection is available...
			conn = connect();
		} catch (Exception e) {
			connectionError = e.getMessage();
			return false;
		}
		if (conn == null) {
			connectionError = "Unable to connect!";
			return false;
		}

		// DegreeLevel#2: Check if EMI Type is supported...
		if (conn.getSupportedEmiTypes() == 0) {
			result = false;
			connectionError = "EMI is not supported!";
		}
		// DegreeLevel#3: Check if KNX bus power is available...
		else if (conn.getBusStatus() == EibConnection.BUS_STATUS_UNKNOWN) {
			result = false;
			connectionError = "Unable to determine BUS Status!";
		}

		conn.close();
		return result;

	}

	private String connectionError = null;

	public String getCheckConnectionError() {
		return connectionError;
	}

}
