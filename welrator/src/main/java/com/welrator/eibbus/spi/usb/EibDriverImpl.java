/*
 * Finds KNX/USB HID gateways among attached USB devices and opens connections to them. One shared
 * instance, created by the first getInstance call, obtains the USB driver once; without the
 * driver, lookups and connects return null. findInterfaces looks for each vendor/product pair in a
 * fixed table, wraps every matching HID alternate interface in an EibUsbInterface and caches the
 * resulting array. connect turns one of those interfaces into an EibConnectionImpl over a new USB
 * connection.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibbus.spi.EibDriver;
import com.welrator.libusb.Driver;
import com.welrator.libusb.Usb;
import com.welrator.libusb.UsbConnection;
import com.welrator.libusb.UsbDevice;
import com.welrator.libusb.descr.UsbInterfaceDescriptor;
import com.welrator.logger.LoggerOld;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * EibUsbDriver for USB2EIB (KNX/USB HID) gateways.
 */
public class EibDriverImpl implements EibDriver {
	protected final static LoggerOld log = LoggerOld
			.getLogger(EibDriverImpl.class.getName());

	private static class SupportedDevice {

		short idVendor;
		short idProduct;
		String name;

		protected SupportedDevice(short idVendor, short idProduct,
				String name) {
			super();
			this.idVendor = idVendor;
			this.idProduct = idProduct;
			this.name = name;
		}
	};

	/**
	 * Vendor/product ID pairs, each matched exactly during the scan. The name is used only in
	 * debug logging.
	 */
	private static SupportedDevice[] supportedDevices = {
			new SupportedDevice((short) 0x135e, (short) 0x0020,
					"Insta Elektro GmbH"),

			new SupportedDevice((short) 0x135e, (short) 0x0021,
					"Berker GmbH & Co. KG"),
			new SupportedDevice((short) 0x135e, (short) 0x0022,
					"Gira Giersiepen GmbH & Co. KG"),
			new SupportedDevice((short) 0x135e, (short) 0x0023,
					"Albrecht Jung GmbH & Co. KG"),
			new SupportedDevice((short) 0x135e, (short) 0x0024,
					"Merten GmbH & Co. KG"),

			new SupportedDevice((short) 0x147b, (short) 0x5120,
					"ABB STOTZ-KONTAKT GmbH"),
			new SupportedDevice((short) 0x145c, (short) 0x1330,
					"Busch-Jaeger Elektro GmbH"),

			new SupportedDevice((short) 0x0e77, (short) 0x0121,
					"Gustav Hensel GmbH & Co. KG"),
			new SupportedDevice((short) 0x0e77, (short) 0x0141, "Merlin Gerin"),

			new SupportedDevice((short) 0x0681, (short) 0x0014, "Siemens AG"),

			new SupportedDevice((short) 0x04cc, (short) 0x0301,
					"F.Schlaps und Partner GmbH"),

			new SupportedDevice((short) 0x0e77, (short) 0x0112, "Siemens AG"),
			new SupportedDevice((short) 0x0e77, (short) 0x0111, "Siemens AG"),
			new SupportedDevice((short) 0x0e77, (short) 0x0102,
					"Weinzierl Engineering GmbH"),
			new SupportedDevice((short) 0x0e77, (short) 0x0104,
					"Weinzierl Engineering GmbH"),
			new SupportedDevice((short) 0x0e77, (short) 0x0103,
					"Weinzierl Engineering GmbH"),

			new SupportedDevice((short) 0x5920, (short) 0x1314, "CaiNong"),
			new SupportedDevice((short) 0x5920, (short) 0x2001, "CaiNong"),
			new SupportedDevice((short) 0x28c2, (short) 0x0010, "CaiNong"),
	};

	private static EibDriver instance = null;

	public static synchronized EibDriver getInstance() {
		if (instance == null)
			instance = new EibDriverImpl();
		return instance;
	}

	private Usb usb = null;
	private EibUsbInterface[] ifaces = null;

	/**
	 * If the USB driver cannot be obtained, the error is logged and usb stays null, which
	 * checkDriver then reports to connect and findInterfaces.
	 */
	private EibDriverImpl() {
		try {
			usb = Driver.getUsbInstance();
		} catch (Exception e) {
			log
					.error("Unable to get USB4J Driver Instance! Please Install LibUsb4J!"
							+ e.getMessage());
		}
	}

	private final boolean checkDriver() {
		if (usb == null)
			return false;
		else
			return true;
	}

	public EibConnection connect(EibInterface iface) throws IOException {
		return connect(iface, true);
	}

	/**
	 * Returns null rather than throwing when the driver is missing, iface is null, or iface is not
	 * an EibUsbInterface. Errors opening the USB link propagate as IOException, and reset is
	 * passed unchanged to the USB connect.
	 */
	public EibConnection connect(EibInterface iface, boolean reset)
			throws IOException {

		if (!checkDriver())
			return null;

		if (iface == null)
			return null;

		if (!(iface instanceof EibUsbInterface))
			return null;

		UsbConnection usbConn = usb.connect(((EibUsbInterface) iface).ifaceDescr,
				reset);

		if (log.isDebugEnabled()) {
			log.debug("Connect to USB2EIB Device:");
			log.debug("  Manufacturer = "
					+ usbConn.getManufacturerString());
			log.debug("  Product      = "
					+ usbConn.getProductString());
			log.debug("  Serial#      = "
					+ usbConn.getSerialNumberString());
		}

		return new EibConnectionImpl((EibUsbInterface) iface, usbConn);
	}

	/**
	 * Builds the interface list on the first call and returns the same array on every later call
	 * without rescanning. A scan that finds nothing caches an empty array, not null. Being
	 * synchronized, concurrent first calls do not scan twice.
	 */
	public synchronized EibInterface[] findInterfaces() {
		if (!checkDriver())
			return null;

		if (ifaces == null) {
			Vector res = new Vector();

			for (int i = 0; i < supportedDevices.length; i++) {

				if (log.isDebugEnabled()) {
					log.debug("Check for: '" + supportedDevices[i].name + "'");
				}

				// Refresh USA4J to find hotpluged devices...
				usb.refresh();

				// One table entry can match several attached devices, and each device can yield
				// several interfaces, so the list may hold more entries than the table.
				Enumeration iter = usb.findDevices(supportedDevices[i].idVendor,
						supportedDevices[i].idProduct);
				while (iter != null && iter.hasMoreElements()) {
					UsbDevice dev = (UsbDevice) iter.nextElement();

					// iterate over all HID alternative interfaces of this device...
					Enumeration iIter = dev.findAltInterfaces(
							(byte) 3,
							(byte) 0,
							(byte) 0);
					while (iIter != null && iIter.hasMoreElements()) {

						// Found ONE device with matching ProductID and
						// VendorID...
						UsbInterfaceDescriptor ifaceDescr = (UsbInterfaceDescriptor) iIter
								.nextElement();

						if (log.isDebugEnabled()) {
							log.debug("  Found: " + ifaceDescr);
						}

						res.add(new EibUsbInterface(ifaceDescr));
					}
				}
			}

			// Copy found interfaces into array...
			ifaces = (EibUsbInterface[]) res.toArray(new EibUsbInterface[res.size()]);
		}

		return ifaces;
	}

	/**
	 * Only the USB2EIB interface type is served. Any other type gets null.
	 */
	public EibInterface[] findInterfaces(int ifaceType) {
		if (ifaceType == EibInterface.T_USB)
			return findInterfaces();
		else
			return null;
	}
}
