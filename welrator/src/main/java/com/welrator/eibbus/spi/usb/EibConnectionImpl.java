/*
 * Carries KNX/EIB traffic over a USB HID gateway by splitting outgoing messages into 64-byte
 * report frames, reassembling incoming frames, and converting between raw bytes and payload
 * objects. send and receive use the endpoints taken from the EibUsbInterface, and each holds its
 * own buffer as a lock. decode and encode choose a payload layout by the helper's activeMode, and
 * decode falls back to trying the other layouts. The device-feature getters send a feature query
 * through the helper's transfer and match the reply by feature ID, caching the supported and
 * active EMI types once a positive value arrives. The connection counts as open only while the
 * helper's worker runs and the USB link is up.
 */
package com.welrator.eibbus.spi.usb;

import com.welrator.eibbus.EibIOException;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibbus.spi.AsyncTransfer;
import com.welrator.eibbus.spi.EibConnectionHelper;
import com.welrator.eibbus.spi.Util;
import com.welrator.libusb.UsbConnection;
import com.welrator.payload.Payload;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * EibUsbConnection.
 */
public class EibConnectionImpl extends EibConnectionHelper {

	private final static boolean fulldebug = true;

	protected EibUsbInterface iface;
	protected UsbConnection usbConnection;

	/**
	 * One 64-byte HID report: byte 0 is the report ID, byte 1 holds the sequence number in its
	 * high nibble plus flag bits, byte 2 is the data length, and up to 61 data bytes follow. Each
	 * buffer is also the lock that allows only one send, or one receive, at a time.
	 */
	protected byte[] sendBuffer = new byte[64];
	protected byte[] receiveBuffer = new byte[64];

	/**
	 * -1 means not yet queried. Only a positive device answer is stored, so a failed or zero
	 * answer is asked for again on the next call.
	 */
	protected int supportedEmiTypes = -1;
	/**
	 * Cached active EMI type. Only values above zero count as cached, and setActiveEmiType resets
	 * it so the next read goes to the device.
	 */
	protected int activeEmiType = EMI_TYPE_UNKNOWN;

	/**
	 * When true, a bus-power-off notice handled in onUnconsumed closes this connection.
	 */
	protected boolean closeIfNoPower = false;

	protected EibConnectionImpl(EibUsbInterface iface,
			UsbConnection connection) {
		super();
		this.iface = iface;
		this.usbConnection = connection;

		// The helper's worker is started only for a link that is already up; otherwise isConnected
		// stays false and send and receive fail in check().
		if (usbConnection.isConnected()) {
			startWorker();
		}
	}

	public void close() {
		try {
			// The worker is stopped before the USB link closes. An interrupt while waiting is
			// dropped, so the link is still closed.
			stopWorker();
		} catch (InterruptedException ie) {
			// Forget it...
		}
		usbConnection.close();
	}

	/**
	 * Both must hold: a running worker does not count once the USB link drops, and an open link
	 * does not count without the worker.
	 */
	public final boolean isConnected() {
		return isRunning() && usbConnection.isConnected();
	}

	public EibInterface getInterface() {
		return iface;
	}

	/**
	 * Called first by send and receive, so neither touches the endpoints after close.
	 */
	private final void check() throws IOException {
		if (!isConnected())
			throw new IOException("EibUsbConnection is closed!");
	}

	// ** FRAME TYPE DEF:

	private final static int F_PACKET_START = 1;
	/**
	 * These flag bits share byte 1 with the sequence nibble: value 1 marks the first frame, 2 the
	 * last, and 4 a message that spans several frames.
	 */
	private final static int F_PACKET_END = 2;
	private final static int F_PACKET_PARTIAL = 4;

	/**
	 * Splits the message into frames of at most 61 data bytes and writes each, in order, as a full
	 * 64-byte report while holding the send buffer lock, so frames of different messages cannot
	 * interleave. Example: 100 bytes go out as a 61-byte frame with byte 1 = 0x15 (sequence 1,
	 * START, PARTIAL), then a 39-byte frame with 0x26 (sequence 2, END, PARTIAL). A 10-byte
	 * message is one frame with 0x13.
	 */
	protected void send(byte[] buf, int off, int len) throws IOException {
		check();
		if (log.isDebugEnabled()) {
			log.debug("loSEND: " + Util.toHexString(buf, off, len));
		}

		// PARTIAL is decided once for the whole message, so it is set on every frame of a
		// multi-frame message and on none of a single-frame one.
		final boolean partial = (len > 64 - 3);

		synchronized (sendBuffer) {
			int seqNumber = 1;
			while (len > 0) {
				final int blen;
				if (len > 64 - 3)
					blen = 64 - 3;
				else
					blen = len;

				// Little Optimization: Send Frame use "static" SendBuffer!!
				// ** Prepare "HID Report Frame":
				sendBuffer[0] = 1; // ReportID must be 1!!
				// Only the low four bits of the sequence number are sent, so the 16th frame of a
				// long message carries sequence 0.
				sendBuffer[1] = (byte) (((seqNumber & 0xf) << 4)
						| ((seqNumber == 1) ? F_PACKET_START : 0)
						| (blen == len ? F_PACKET_END : 0)
						| (partial ? F_PACKET_PARTIAL : 0));
				sendBuffer[2] = (byte) blen;
				System.arraycopy(buf, off, sendBuffer, 3, blen);
				// Zeroes the tail so bytes left from an earlier, longer frame are not sent again.
				for (int i = 3 + blen; i < 64; i++)
					sendBuffer[i] = 0;

				// Try to send HID Report Frame...
				int retry = 0;
				while (true) {
					int res;
					try {
						res = usbConnection.write(iface.writeEp, sendBuffer, 0, 64);
					} catch (SocketTimeoutException ste) {
						// retry is tested before it is incremented, so five timeouts are retried
						// and the sixth closes the connection: six write attempts in total.
						if (retry++ == 5) {
							log.error("Unable to write to USB-KNX gateway! Retry 5 times with timeout! Close Connection!");
							close();
							// After 5 times retrying and timeout -> throw IOE
							throw ste;
						} else {
							log
									.warn("Got Timeout exception when write to USB-KNX gateway! (retry="
											+ retry + ")");
							continue;
						}
					} catch (IOException ioe) {
						log.error("Unable to write to USB-KNX gateway! Close connection! "
								+ ioe.getMessage());
						close();
						// NON-TIMEOUT ERROR: Close connection and throw IOE!
						throw ioe;
					}
					// A short write throws without closing the connection or resending the frame.
					if (res != 64) {
						throw new IOException(
								"Unable to send whole Report Frame! (size != 64)");
					}
					// SEND OK... continue sending...
					break;
				}
				// Moves to the next chunk. The loop ends when len reaches 0, so a zero-length call
				// writes nothing.
				seqNumber++;
				off += blen;
				len -= blen;
			}
		}
	}

	/**
	 * Reassembles one message from consecutive report frames into buf at off and returns its byte
	 * count, or 0 when the first read yields nothing. Each read waits up to timeout, and once a
	 * START frame is in, the whole call is bounded by start + timeout. With skipErrors, malformed
	 * frames are dropped and a partly assembled message is discarded by restoring off and len;
	 * without it, they raise EibIOException. Example: a START|PARTIAL frame of 61 bytes, then an
	 * END frame of 39, give result 61 and then 100, and 100 is returned.
	 */
	protected int receive(byte[] buf, int off, int len, long timeout,
			boolean skipErrors) throws IOException, EibIOException {
		check();

		int res;

		// Bytes copied so far for the current message; 0 also means no START frame has been
		// accepted yet.
		int result = 0;

		long now = System.currentTimeMillis();
		final long start = now;

		synchronized (receiveBuffer) {
			while (true) {
				// **** Try to read an complete HID Report Frame with e.g.
				// 64bytes
				res = usbConnection.read(iface.readEp, receiveBuffer, 0, 64, timeout);

				now = System.currentTimeMillis();

				// ** Check result of read method:
				if (res <= 0) {
					// Nothing read: leave if no frame was started, else keep reading
					if (result == 0)
						return 0;

					// Once a start report has been received, an empty read does not end the call.
					// The loop keeps waiting for the remaining reports until the timeout has passed.
					if (now - start < timeout)
						continue;
					// The deadline passed with a message still incomplete. With skipErrors the
					// partial data is abandoned and 0 is returned.
					if (skipErrors)
						return 0;
					throw new EibIOException("Timeout waiting for the rest of the Report Frames!");
				}

				// * Minimal size is 'header' = 3 bytes:
				if (res < 3) {
					if (skipErrors) {
						continue;
					}
					throw new EibIOException(
							"Bad Report Frame received: size < header.size=3!");
				}

				// * Check the 'ReportID' which must 1 on all USB2EIB devices
				if (receiveBuffer[0] != 1) {
					if (skipErrors) {
						continue;
					}
					throw new EibIOException(
							"Bad Report Frame received: Bad ReportID! RECV:"
									+ Util.toHexString(receiveBuffer, 0, res));
				}

				// * Check the state of the 'Start' flag... and the current
				// 'block' state.
				// (by default a USB report frame can only transfer
				// 64-3(header)=61 bytes)
				if ((receiveBuffer[1] & F_PACKET_START) == F_PACKET_START) {
					// * Start-Flag is set:
					if (result != 0) {
						// * ... but start was already received
						if (skipErrors) {
							// Rool back all data received so far...
							off -= result;
							// Rolling back restores off and len to their state before the start
							// report, so this start report is assembled from scratch.
							len += result;
							result = 0;
						} else
							throw new EibIOException(
									"Unexpected 'Start' Report Frame! RECV:"
											+ Util.toHexString(receiveBuffer, 0,
													res));
					}
				} else {
					// * Start-Flag is not set:
					if (result == 0) {
						// ...and ALSO result=0, means start was not read yet
						if (skipErrors) {
							continue;
						}
						throw new EibIOException(
								"Expected 'Start' Report Frame, but receive different!  RECV:"
										+ Util
												.toHexString(receiveBuffer, 0,
														res));
					}
				}

				// * Check the data length:
				final int blen = receiveBuffer[2] & 0xff;
				// 61 is the most data a 64-byte report holds after its 3 header bytes, so a larger
				// length field cannot be valid.
				if (blen > 64 - 3) {
					if (skipErrors) {
						// Rool back all data received so far...
						off -= result;
						len += result;
						result = 0;
						continue;
					}
					throw new EibIOException(
							"Invalid Report Frame dala length: len > 61 bytes! RECV:"
									+ Util.toHexString(receiveBuffer, 0, res));
				}
				// An empty frame has nothing to assemble, so it is handled like a corrupt one.
				if (blen == 0) {
					if (skipErrors) {
						off -= result;
						len += result;
						result = 0;
						continue;
					}
					throw new EibIOException(
							"Invalid Report Frame dala length: len = 0! RECV:"
									+ Util.toHexString(receiveBuffer, 0, res));
				}

				// The caller's remaining space is exceeded. This throws even with skipErrors, and
				// bytes already copied stay in buf.
				if (blen > len)
					throw new IOException("input buffer is too small!");

				// * Copy received DATA [offset=3] to caller buffer...
				System.arraycopy(receiveBuffer, 3, buf, off, blen);
				off += blen;
				result += blen;
				len -= blen;

				// * Check state of the 'end' flag and 'partial' flag:
				if ((receiveBuffer[1] & F_PACKET_END) == F_PACKET_END) {
					// * End flag is set...
					if (log.isDebugEnabled()) {
						// off has already moved past the message, so off - result is where it
						// began.
						log.debug("loRECV: " + Util.toHexString(buf, off - result, result));
					}
					return result;
				} else {

					// * End flag was not set...
					if ((receiveBuffer[1] & F_PACKET_PARTIAL) != F_PACKET_PARTIAL) {
						// * Partial flag is also unset... or invalid stream!
						if (skipErrors) {
							// Rool back all data received so far...
							off -= result;
							len += result;
							result = 0;
							continue;
						}
						throw new EibIOException(
								"Expectet 'partial' Report Frame! RECV:"
										+ Util.toHexString(receiveBuffer, 0,
												res));
					}

				}
			}
		}
	}

	/**
	 * Reads the KNX/USB wrapper that matches activeMode and returns only its body. If that read
	 * throws, the other layouts are tried in the order BUSMON, LINK, TRANSPORT, APPLICATION,
	 * skipping activeMode, and the first match is returned with a warning. When none fits, the
	 * first IOException is logged and null is returned. An unknown activeMode reads the generic
	 * layout first, so all four are then tried.
	 */
	protected Payload decode(byte[] buf, int off, int len) {
		KnxUsbPayload p = null;
		Payload res = null;
		IOException ioex = null;
		try {
			switch (activeMode) {
			case MODE_BUSMON:
				p = (KnxUsbPayload) KnxUsbBMPayload.def.read(buf, off, len);
				break;
			case MODE_LINK:
				p = (KnxUsbPayload) KnxUsbLMPayload.def.read(buf, off, len);
				break;
			case MODE_TRANSPORT:
				p = (KnxUsbPayload) KnxUsbTMPayload.def.read(buf, off, len);
				break;
			case MODE_APPLICATION:
				p = (KnxUsbPayload) KnxUsbAMPayload.def.read(buf, off, len);
				break;
			default:
				p = (KnxUsbPayload) KnxUsbXXPayload.def.read(buf, off, len);
				break;
			}
			res = p.body;
			// The body is detached first, so release() acts on the wrapper alone and the body
			// handed back is no longer part of it.
			p.body = null;
			p.release();
			// OK -> FINISH!
			return res;
		} catch (IOException ioe) {
			ioex = ioe;
		}

		// -> Try to guess the KNX/USB Payload type!
		if (activeMode != MODE_BUSMON) {
			try {
				p = (KnxUsbPayload) KnxUsbBMPayload.def.read(buf, off, len);
				// Unlike the primary read, a guessed layout must account for exactly len bytes, so
				// one that parses only a prefix is rejected.
				if (p != null && p.getDef().getSize(p) == len) {
					res = p.body;
					p.body = null;
					p.release();
					log
							.warn("Current activeMode="
									+ activeMode
									+ " differs from KNX/USB activeMode! Guess received payload is BUSMON: "
									+ res);
					return res;
				}
			} catch (IOException ioe) {
				// ignore=Try next layer
			}
		}
		if (activeMode != MODE_LINK) {
			try {
				p = (KnxUsbPayload) KnxUsbLMPayload.def.read(buf, off, len);
				if (p != null && p.getDef().getSize(p) == len) {
					res = p.body;
					p.body = null;
					p.release();
					log
							.warn("Current activeMode="
									+ activeMode
									+ " differs from KNX/USB activeMode! Guess received payload is LINK: "
									+ res);
					return res;
				}
			} catch (IOException ioe) {
				// ignore=Try next layer
			}
		}
		if (activeMode != MODE_TRANSPORT) {
			try {
				p = (KnxUsbPayload) KnxUsbTMPayload.def.read(buf, off, len);
				if (p != null && p.getDef().getSize(p) == len) {
					res = p.body;
					p.body = null;
					p.release();
					log
							.warn("Current activeMode="
									+ activeMode
									+ " differs from KNX/USB activeMode! Guess received payload is TRANSPORT: "
									+ res);
					return res;
				}
			} catch (IOException ioe) {
				// ignore=Try next layer
			}
		}
		if (activeMode != MODE_APPLICATION) {
			try {
				p = (KnxUsbPayload) KnxUsbAMPayload.def.read(buf, off, len);
				if (p != null && p.getDef().getSize(p) == len) {
					res = p.body;
					p.body = null;
					p.release();
					log
							.warn("Current activeMode="
									+ activeMode
									+ " differs from KNX/USB activeMode! Guess received payload is APPLICATION: "
									+ res);
					return res;
				}
			} catch (IOException ioe) {
				// ignore=Try next layer
			}
		}

		log.warn("Unable to decode payload (in all layers!): Unknown RECV: "
				+ Util.toHexString(buf, off, len), ioex);
		return null;
	}

	/**
	 * Mirror of decode: wraps payload as the body of a fresh KNX/USB wrapper chosen by activeMode
	 * and returns the wrapper, not the body, for sending.
	 */
	protected Payload encode(Payload payload) {
		KnxUsbPayload p = null;
		switch (activeMode) {
		case MODE_BUSMON:
			p = (KnxUsbPayload) KnxUsbBMPayload.def.getPayload();
			break;
		case MODE_LINK:
			p = (KnxUsbPayload) KnxUsbLMPayload.def.getPayload();
			break;
		case MODE_TRANSPORT:
			p = (KnxUsbPayload) KnxUsbTMPayload.def.getPayload();
			break;
		case MODE_APPLICATION:
			p = (KnxUsbPayload) KnxUsbAMPayload.def.getPayload();
			break;
		default:
			p = (KnxUsbPayload) KnxUsbXXPayload.def.getPayload();
			break;
		}

		p.setBody(payload);
		return p;
	}

	/**
	 * Receives payloads that no waiting transfer claimed. Only bus-connection-status feature
	 * notices are acted on; every other payload is ignored.
	 */
	protected void onUnconsumed(Payload received) {
		if (received instanceof KnxUsbDeviceFeatureInfo) {
			// Feature 3: KNX bus status
			if (((KnxUsbDeviceFeatureInfo) received).getFeatureID() == KnxUsbDeviceFeature.FID_BusConnectionStatus) {
				// A value above zero means bus power is on; zero or less is treated as off.
				if (((KnxUsbDeviceFeatureInfo) received).getValue() > 0) {
					log.info("Power of KNX-BUS is ON!");
				} else {
					log.warn("Power of KNX-BUS is OFF! CloseIfNoPower="
							+ closeIfNoPower);
					if (closeIfNoPower) {
						log
								.warn("Call KNX-BUS connection close() because of BUS power OFF!");
						close();
					}
				}
			}
		}
	}

	/**
	 * Queries the bus-connection-status feature on every call, with no caching. The check callback
	 * accepts only a reply for that feature, so replies to other feature queries are not taken for
	 * it. A null reply or an IOException yields BUS_STATUS_UNKNOWN.
	 */
	public int getBusStatus() {
		if (!isConnected())
			return BUS_STATUS_UNKNOWN;

		try {
			// Feature 3: KNX bus status
			Payload cmd = new KnxUsbDeviceFeatureGet(KnxUsbDeviceFeature.FID_BusConnectionStatus);
			KnxUsbDeviceFeatureRes res = (KnxUsbDeviceFeatureRes) transfer(cmd,
					new AsyncTransfer(KnxUsbDeviceFeatureRes.def) {
						public boolean check(Payload payload) {
							KnxUsbDeviceFeatureRes p = (KnxUsbDeviceFeatureRes) payload;
							return p.getFeatureID() == KnxUsbDeviceFeature.FID_BusConnectionStatus;
						}
					}, 500, 250, false);
			if (res == null)
				return BUS_STATUS_UNKNOWN;

			if (res.getValue() > 0)
				return BUS_STATUS_ON;
			else
				return BUS_STATUS_OFF;
		} catch (IOException ioe) {
			log.warn("Unable to get BUS Status! IOError:" + ioe.getMessage());
			return BUS_STATUS_UNKNOWN;
		}
	}

	/**
	 * Returns the supported-EMI bitmask, or 0 when disconnected or when the query fails or times
	 * out.
	 */
	public int getSupportedEmiTypes() {
		if (!isConnected())
			return 0;

		// Use 'cached' supported EMI Types...
		if (supportedEmiTypes > 0)
			return supportedEmiTypes;

		try {
			// Feature 1: supported EMI types
			Payload cmd = new KnxUsbDeviceFeatureGet(KnxUsbDeviceFeature.FID_SupportedEmiTypes);
			KnxUsbDeviceFeatureRes res = (KnxUsbDeviceFeatureRes) transfer(cmd,
					new AsyncTransfer(KnxUsbDeviceFeatureRes.def) {
						public boolean check(Payload payload) {
							KnxUsbDeviceFeatureRes p = (KnxUsbDeviceFeatureRes) payload;
							return p.getFeatureID() == KnxUsbDeviceFeature.FID_SupportedEmiTypes;
						}
					}, 500, 250, false);
			if (res == null) // ABORTED/TIMEOUT!
				return 0;

			int ires = res.getValue();
			if (ires > 0) {
				// Cache 'Supported' EMI types...
				supportedEmiTypes = ires;

				if (log.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder();
					// Each EMI type is a separate bit, so several can be listed at once.
					if ((ires & EMI_MASK_EMI1) != 0)
						sb.append(" EMI1");
					if ((ires & EMI_MASK_EMI2) != 0)
						sb.append(" EMI2");
					if ((ires & EMI_MASK_cEMI) != 0)
						sb.append(" cEMI");
					log.debug("Supported EMI types:" + sb.toString());
				}
			}

			return ires;

		} catch (IOException ioe) {
			log.warn("Unable to get supported EMI types! IOError:"
					+ ioe.getMessage());
			return 0;
		}
	}

	/**
	 * Same query pattern as getSupportedEmiTypes, for the active EMI type. A non-positive answer
	 * is returned but not cached.
	 */
	public int getActiveEmiType() {
		if (!isConnected())
			return EMI_TYPE_NONE;

		if (activeEmiType > 0)
			return activeEmiType;

		try {
			// Feature 5: active EMI type
			Payload cmd = new KnxUsbDeviceFeatureGet(KnxUsbDeviceFeature.FID_ActiveEmiType);
			KnxUsbDeviceFeatureRes res = (KnxUsbDeviceFeatureRes) transfer(cmd,
					new AsyncTransfer(KnxUsbDeviceFeatureRes.def) {
						public boolean check(Payload payload) {
							KnxUsbDeviceFeatureRes p = (KnxUsbDeviceFeatureRes) payload;
							return p.getFeatureID() == KnxUsbDeviceFeature.FID_ActiveEmiType;
						}
					}, 500, 250, false);
			if (res == null)
				return EMI_TYPE_UNKNOWN;

			int ires = res.getValue();
			if (ires > 0)
				activeEmiType = ires;

			return ires;
		} catch (IOException ioe) {
			log.warn("Unable to get Active/Current EMI Type! IOError:"
					+ ioe.getMessage());
			return EMI_TYPE_UNKNOWN;
		}
	}

	/**
	 * Not cached. -1 marks a failed or timed-out query, distinct from the 0 returned when
	 * disconnected.
	 */
	public int getKnxManufacturerCode() {
		if (!isConnected())
			return 0;

		try {
			// Feature 4: KNX manufacturer code
			Payload cmd = new KnxUsbDeviceFeatureGet(KnxUsbDeviceFeature.FID_KnxManufacturerCode);
			KnxUsbDeviceFeatureRes res = (KnxUsbDeviceFeatureRes) transfer(cmd,
					new AsyncTransfer(KnxUsbDeviceFeatureRes.def) {
						public boolean check(Payload payload) {
							KnxUsbDeviceFeatureRes p = (KnxUsbDeviceFeatureRes) payload;
							return p.getFeatureID() == KnxUsbDeviceFeature.FID_KnxManufacturerCode;
						}
					}, 500, 250, false);
			if (res == null)
				return -1;

			return res.getValue();

		} catch (IOException ioe) {
			log.warn("Unable to get KNX Gateway Manufacturer Code! IOError:"
					+ ioe.getMessage());
			return -1;
		}
	}

	/**
	 * Sends a set command for the active EMI type, then confirms it by reading the value back from
	 * the device. Returns true only if the read-back equals emiType.
	 */
	public boolean setActiveEmiType(int emiType) {
		if (!isConnected())
			return false;

		// Clearing the cache first forces getActiveEmiType below to ask the device instead of
		// returning the old value.
		activeEmiType = EMI_TYPE_UNKNOWN; // Reset cache...

		try {
			// Feature 5: active EMI type
			Payload cmd = new KnxUsbDeviceFeatureSet(KnxUsbDeviceFeature.FID_ActiveEmiType, emiType);
			send(cmd, false);
		} catch (IOException ioe) {
			log.warn("Unable to set Active EMI Type! IOError:"
					+ ioe.getMessage());
			return false;
		}

		int check = getActiveEmiType();
		if (check == emiType)
			return true;
		else
			return false;
	}

	protected void onReceive(byte[] buf, int off, int len) {
		System.out.println("RECV: " + Util.toHexString(buf, off, len));
	}

	public boolean isCloseIfNoPower() {
		return closeIfNoPower;
	}

	public void setCloseIfNoPower(boolean closeIfNoPower) {
		this.closeIfNoPower = closeIfNoPower;
	}

}
