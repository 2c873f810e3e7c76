/*
 * Stand-in for the maker's libusb wrapper: the simulated KNX/USB device, with one HID interface
 * (class 3, 0, 0) and the BCU that answers behind it.
 */
package com.welrator.libusb;

import com.welrator.libusb.descr.UsbConfigDescriptor;
import com.welrator.libusb.descr.UsbEndpointDescriptor;
import com.welrator.libusb.descr.UsbInterfaceDescriptor;

import java.util.Collections;
import java.util.Enumeration;

public class UsbDevice {

	private final String fileName;
	private final UsbInterfaceDescriptor hid;
	final KnxUsbSimulator simulator = new KnxUsbSimulator();

	UsbDevice(String fileName) {
		this.fileName = fileName;
		UsbInterface iface = new UsbInterface(new UsbConfigDescriptor(this, 1));
		hid = new UsbInterfaceDescriptor(iface, 0, (byte) 3, (byte) 0, (byte) 0,
				new UsbEndpointDescriptor[] { new UsbEndpointDescriptor(0x81), new UsbEndpointDescriptor(0x02) });
	}

	public Enumeration findAltInterfaces(byte cls, byte subCls, byte proto) {
		if (hid.matches(cls, subCls, proto))
			return Collections.enumeration(Collections.singletonList(hid));
		return Collections.enumeration(Collections.emptyList());
	}

	public String getFileName() {
		return fileName;
	}
}
