/*
 * Stand-in for the maker's libusb wrapper: a USB interface of a configuration.
 */
package com.welrator.libusb;

import com.welrator.libusb.descr.UsbConfigDescriptor;

public class UsbInterface {

	private final UsbConfigDescriptor config;

	public UsbInterface(UsbConfigDescriptor config) {
		this.config = config;
	}

	public UsbConfigDescriptor getUsbConfigDescriptor() {
		return config;
	}
}
