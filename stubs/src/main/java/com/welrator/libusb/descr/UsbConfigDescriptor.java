/*
 * Stand-in for the maker's libusb wrapper: a configuration of a device.
 */
package com.welrator.libusb.descr;

import com.welrator.libusb.UsbDevice;

public class UsbConfigDescriptor {

	private final UsbDevice device;
	private final int value;

	public UsbConfigDescriptor(UsbDevice device, int value) {
		this.device = device;
		this.value = value;
	}

	public UsbDevice getUsbDevice() {
		return device;
	}

	public int getConfigurationValue() {
		return value;
	}
}
