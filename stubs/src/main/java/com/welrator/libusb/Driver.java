/*
 * Stand-in for the maker's libusb wrapper, which is not available here: it presents one
 * simulated KNX/USB HID interface (see KnxUsbSimulator) instead of real USB devices.
 */
package com.welrator.libusb;

public class Driver {

	private static Usb instance = null;

	public static synchronized Usb getUsbInstance() {
		if (instance == null)
			instance = new Usb();
		return instance;
	}
}
