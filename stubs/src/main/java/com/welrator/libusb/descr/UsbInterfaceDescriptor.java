/*
 * Stand-in for the maker's libusb wrapper: an alternate setting of an interface.
 */
package com.welrator.libusb.descr;

import com.welrator.libusb.UsbInterface;

public class UsbInterfaceDescriptor {

	private final UsbInterface iface;
	private final int alternateSetting;
	private final byte cls, subCls, proto;
	private final UsbEndpointDescriptor[] endpoints;

	public UsbInterfaceDescriptor(UsbInterface iface, int alternateSetting, byte cls, byte subCls, byte proto,
			UsbEndpointDescriptor[] endpoints) {
		this.iface = iface;
		this.alternateSetting = alternateSetting;
		this.cls = cls;
		this.subCls = subCls;
		this.proto = proto;
		this.endpoints = endpoints;
	}

	public boolean matches(byte cls, byte subCls, byte proto) {
		return this.cls == cls && this.subCls == subCls && this.proto == proto;
	}

	public UsbInterface getUsbInterface() {
		return iface;
	}

	public int getEndpointsCount() {
		return endpoints.length;
	}

	public UsbEndpointDescriptor getEndpoint(int i) {
		return endpoints[i];
	}

	public int getAlternateSetting() {
		return alternateSetting;
	}

	public String toString() {
		return toString("");
	}

	public String toString(String indent) {
		StringBuilder sb = new StringBuilder(indent).append("Interface[alt=").append(alternateSetting)
				.append(" class=").append(cls).append('/').append(subCls).append('/').append(proto);
		for (UsbEndpointDescriptor ep : endpoints)
			sb.append(' ').append(ep);
		return sb.append(']').toString();
	}
}
