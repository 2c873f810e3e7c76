/*
 * Implements the shared part of an EIB/KNX bus connection on top of a byte transport that
 * subclasses supply through the abstract send, receive, encode and decode methods. Outgoing
 * commands pass through send(Payload, boolean). It wraps bare EMI commands in an EMI1, EMI2 or
 * cEMI envelope, applies flow control, the silence wait and rate limits, and writes through one
 * shared send buffer. A single worker thread reads frames and releases pending flow-control waits.
 * It then offers each frame in turn to raw handlers, the link-layer acknowledge logic, pending
 * transfer waiters, open device connections, and busmon and data handlers, and passes anything
 * left over to onUnconsumed. Request/response calls such as PC_GET_VAL_Byte and L_Data queue an
 * AsyncTransfer, send, and block until the worker matches a reply or the timeout ends. Because of
 * this, startWorker must run before any such call can succeed.
 */
package com.welrator.eibbus.spi;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.DeviceConnection;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibIOException;
import com.welrator.eibbus.HandlerBusmon;
import com.welrator.eibbus.HandlerData;
import com.welrator.eibbus.HandlerRaw;
import com.welrator.eibbus.data.EibData;
import com.welrator.eibbus.spi.emi.APCI;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.Emi1AMPayload;
import com.welrator.eibbus.spi.emi.Emi1BMPayload;
import com.welrator.eibbus.spi.emi.Emi1LMPayload;
import com.welrator.eibbus.spi.emi.Emi1TMPayload;
import com.welrator.eibbus.spi.emi.Emi1XXPayload;
import com.welrator.eibbus.spi.emi.Emi2Payload;
import com.welrator.eibbus.spi.emi.EmiCommand;
import com.welrator.eibbus.spi.emi.EmiPayload;
import com.welrator.eibbus.spi.emi.LM_Reset_ind;
import com.welrator.eibbus.spi.emi.LPDU;
import com.welrator.eibbus.spi.emi.L_Busmon_ind;
import com.welrator.eibbus.spi.emi.L_Data_con;
import com.welrator.eibbus.spi.emi.L_Data_ind;
import com.welrator.eibbus.spi.emi.L_Data_req;
import com.welrator.eibbus.spi.emi.PC_GetValue_con;
import com.welrator.eibbus.spi.emi.PC_GetValue_req;
import com.welrator.eibbus.spi.emi.PC_SetValue_req;
import com.welrator.eibbus.spi.emi.TPCI;
import com.welrator.eibbus.spi.emi.U_Event_ind;
import com.welrator.eibbus.spi.usb.KnxUsbPayload;
import com.welrator.payload.Payload;
import com.welrator.util.TokenBucket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicLong;

/**
 * EiBConnection helper and general implementation.
 */
public abstract class EibConnectionHelper implements EibConnection {
    /**
     * Size of both scratch buffers. Each send writes at most this many encoded bytes, and each
     * receive call reads at most this many bytes.
     */
    protected static final int PAYLOAD_BUFFER_SIZE = 512;

    /**
     * Shared send buffer. Its monitor also guards the flow-control counters, the rate limiter and
     * the delay settings. Senders wait on it and the worker calls notifyAll on it when a confirm
     * arrives.
     */
    protected byte[] payloadSendBuffer = new byte[PAYLOAD_BUFFER_SIZE];
    /**
     * Used only while the worker holds this array's monitor, so one frame at a time is received,
     * decoded and dispatched.
     */
    protected byte[] payloadReceiveBuffer = new byte[PAYLOAD_BUFFER_SIZE];

    /**
     * Receive thread, started in startWorker() and stopped in stopWorker()
     */
    private Thread worker = null;
    /**
     * Read and written only under the connection's own monitor (isRunning, startWorker, stopWorker
     * and the worker's exit), so a stop request is seen by the worker loop.
     */
    private boolean running = false;

    /**
     * Cached individual address of the interface. It stays null until getLocalAddress reads it or
     * setLocalAddress writes it. In link mode the worker needs it to find frames aimed at this
     * interface and to spot its own acknowledges.
     */
    protected EibAddr localAddress = null;

    /**
     * Cache timeout.
     * Value is 60 sec.
     */
    protected static final long GET_ACTIVE_MODE_DLT = 60 * 1000;

    /**
     * cache for <b>getActiveMode</b> method.
     */
    protected long lastGetActiveMode = 0;
    // 0 = unknown, 1 = bus monitor, 2 = link layer, 3 = transport layer, 4 = application layer
    protected int activeMode = MODE_UNKNOWN;
    /**
     * Bit 0 of the system state byte, decoded together with activeMode. setActiveMode writes it
     * back into the same byte, so changing the layer keeps the program-mode flag unless told
     * otherwise.
     */
    protected boolean programMode = false;

    /**
     * This is callback handlers for RAW EMCommands. 
     */
    protected List<HandlerRaw> handlersRaw = new LinkedList<HandlerRaw>();
    /**
     * This is callback handlers for RAW EIB frames. 
     */
    protected List<HandlerBusmon> handlersBusmon = new LinkedList<HandlerBusmon>();
    /**
     * This is callback handlers for EIB data frames. 
     */
    protected List<HandlerData> handlersData = new LinkedList<HandlerData>();

    // open device connections by physical address
    protected final HashMap<EibAddr, DeviceConnection> connections = new HashMap<EibAddr, DeviceConnection>();

    /**
     * Token bucket created by setTransmissionRate. Null means no bit-rate limit. Only sends with
     * limitRate set consult it.
     */
    protected TokenBucket rateLimiter = null;
    /**
     * Minimum pause before a rate-limited send, clamped to 0..500 ms. The pause is computed inside
     * the limiter branch of send, so it has an effect only while rateLimiter is set.
     */
    protected long sendDelay = 0;
    /**
     * Quiet time, clamped to 0..100 ms, that must pass after the last receive before a
     * rate-limited send goes out.
     */
    protected long sendAfterSilence = 0;

    /**
     * Set by the worker after every receive call that returns without an exception, whether or not
     * bytes arrived. send reads it to honour sendAfterSilence.
     */
    protected final AtomicLong lastReceiveTime = new AtomicLong(0);

    /**
     * Returns the cached layer mode and reads the system state byte again only when the mode is
     * unknown or the cache has expired. Math.abs makes a clock that jumped backwards also count as
     * expired. Once a mode other than bus monitor is known, the local address is fetched too,
     * because the worker's acknowledge logic needs it.
     */
    @Override
    public final int getActiveMode() {
        long now = System.currentTimeMillis();
        boolean refreshActiveMode = false;
        // Example: last read at 10 000 ms and now 75 000 ms gives 65 000 > 60 000, so the byte is
        // read again. At 50 000 ms the cached value is returned.
        if (Math.abs(now - lastGetActiveMode) > GET_ACTIVE_MODE_DLT) {
            refreshActiveMode = true;
        }
        // Reads the system state byte again when the mode is unknown or the cache is older than 60
        // s. Bit 0 is program mode. With bit 1 clear the mode is bus monitor. Otherwise bit 3
        // means application layer, else bit 2 transport layer, and neither means link layer.
        if (activeMode == MODE_UNKNOWN || refreshActiveMode) {
            try {
                final int SYSTEM_STATE = 0x60;              // Read Write byte
                // PC_GET_VAL_Byte goes through transfer and the worker, so this blocks for up to
                // about 500 ms and returns -1 when no confirm arrives.
                int state = PC_GET_VAL_Byte(SYSTEM_STATE);
                if (state >= 0) {
                    programMode = (state & BCU.SystemState_PROG) != 0;
                    // Strip off program mode bit
                    state &= ~BCU.SystemState_PROG;
                    // Interpret the remaining bits
                    if ((state & BCU.SystemState_LLM) == 0) {
                        activeMode = MODE_BUSMON;
                    } else {
                        if ((state & BCU.SystemState_ALE) != 0)
                            activeMode = MODE_APPLICATION;
                        else
                            if ((state & BCU.SystemState_TLE) != 0)
                                activeMode = MODE_TRANSPORT;
                            else 
                                activeMode = MODE_LINK;
                    }
                } else {
                    log.error("Unagle to get ActiveMode! Get System State call fail! setActiveMode to UNKNOWN!");
                    // Program mode is reset too. Because the mode is now unknown, the next call
                    // reads again regardless of the time stamp.
                    activeMode = MODE_UNKNOWN;
                    programMode = false;
                }
                // Stamped even after a failed read. The unknown mode still forces a new read on
                // the next call.
                lastGetActiveMode = now;
            } catch (IOException ioe) {
                // An IOException leaves both the previous mode and the old stamp in place, so the
                // next call retries.
                log.error("Unable to get ActiveMode!", ioe);
            }            
            // Bus monitor mode has no individual address to read, so the lookup is skipped there
            // and while the mode is unknown.
            if (activeMode != MODE_BUSMON && activeMode != MODE_UNKNOWN) {
                if (localAddress == null) {
                    getLocalAddress();
                }
            }
        }
        return activeMode;
    }

    /**
     * 
     * @param mode - 1 bus monitor, 2 link layer, 3 transport layer, 4 application layer<p>
     * NOTE: 0 (unknown) is invalid value!
     * @return true - on success or false
     */
    @Override
    public boolean setActiveMode(int mode) {
        // Changes only the layer and keeps the current cached program-mode flag.
        return setActiveMode(mode, this.programMode);
    }
    
    /**
     * Writes the requested layer and program-mode flag into the system state byte, with parity
     * added by BCU.setSystemStateParity. It then updates the cache without reading it back.
     * Returns true at once when nothing would change, and false for an out-of-range mode or an I/O
     * failure.
     */
    public boolean setActiveMode(int mode, boolean programMode) {
        // Valid modes lie above MODE_UNKNOWN and up to MODE_MAX. For example, 0 returns false
        // without touching the interface.
        if (mode <= MODE_UNKNOWN || mode > MODE_MAX) {
            return false;
        }
        // Compares with the cached values only. No read is issued, so a matching cache means no
        // write.
        if (mode == activeMode && this.programMode == programMode) {
            return true;
        }
        try {
            final int SYSTEM_STATE = 0x60;              // Read Write byte
            
            // The flag is OR-ed into the same bit that getActiveMode tests through
            // BCU.SystemState_PROG.
            int pmode = programMode ? 1 : 0;
            switch (mode) {
            case MODE_BUSMON:
                // bus monitor
                PC_SET_VAL_Byte(SYSTEM_STATE, BCU.setSystemStateParity(BCU.SystemState_Busmonitor | pmode));
                break;
            case MODE_LINK:
                // link layer
                PC_SET_VAL_Byte(SYSTEM_STATE, BCU.setSystemStateParity(BCU.SystemState_LinkLayer | pmode));
                break;
            case MODE_TRANSPORT:
                // transport layer
                PC_SET_VAL_Byte(SYSTEM_STATE, BCU.setSystemStateParity(BCU.SystemState_TransportLayer | pmode));
                break;
            case MODE_APPLICATION:
                // application layer
                PC_SET_VAL_Byte(SYSTEM_STATE, BCU.setSystemStateParity(BCU.SystemState_ApplicationLayer | pmode));
                break;
            }
            // Reached only after the write call returned. An exception skips the cache update and
            // returns false.
            activeMode = mode;
            this.programMode = programMode;
            // Counts as a fresh read, so getActiveMode returns this value without asking the
            // device for the next 60 s.
            lastGetActiveMode = System.currentTimeMillis();
            // Gives the interface 250 ms to switch before the local address is read or other
            // commands follow.
            delay(250);
            if (activeMode != MODE_BUSMON && activeMode != MODE_UNKNOWN) {
                if (localAddress == null) {
                    getLocalAddress();
                }
            }
            return true;
        } catch (IOException ioe) {
            log.error("Unable to set ActiveMode!", ioe);
            return false;
        }
    }

    @Override
    public boolean getProgramMode() {
        // Called first so the flag reflects the system state byte whenever the cache is unknown or
        // older than 60 s.
        getActiveMode();
        return programMode;
    }

    @Override
    public boolean setProgramMode(boolean enable) {
        // Reuses the cached layer. If that is still MODE_UNKNOWN, setActiveMode rejects it and
        // this returns false.
        return setActiveMode(activeMode, enable);
    }

    /**
     * 
     * @param handler
     */
    @Override
    public void addRawHandler(HandlerRaw handler)
    {
        // Locks the same list monitor that the worker and simulateReceive hold while iterating, so
        // the list never changes during a dispatch. A handler already in the list is not added
        // twice.
        synchronized (handlersRaw) {
            if (handlersRaw.contains(handler))
                return;
            handlersRaw.add(handler);
        }
    }

    /**
     * 
     * @param handler
     */
    @Override
    public void removeRawHandler(HandlerRaw handler)
    {
        // Takes the same monitor as the dispatch loops, so it blocks while another thread is
        // offering a frame to these handlers.
        synchronized (handlersRaw) {
            handlersRaw.remove(handler);
        }
    }

    /**
     * 
     * @param handler
     */
    @Override
    public void addBusmonHandler(HandlerBusmon handler)
    {
        // Same locking and duplicate rule as addRawHandler, applied to the busmon list.
        synchronized (handlersBusmon) {
            if (handlersBusmon.contains(handler))
                return;
            handlersBusmon.add(handler);
        }
    }
    
    /**
     * 
     * @param handler
     */
    @Override
    public void removeBusmonHandler(HandlerBusmon handler)
    {
        // Blocks while another thread is dispatching a busmon frame, because both use this list's
        // monitor.
        synchronized (handlersBusmon) {
            handlersBusmon.remove(handler);
        }
    }

    /**
     * 
     * @param handler
     */
    @Override
    public void addDataHandler(HandlerData handler)
    {
        // Same locking and duplicate rule as addRawHandler, applied to the data handler list.
        synchronized (handlersData) {
            if (handlersData.contains(handler))
                return;
            handlersData.add(handler);
        }
    }

    /**
     * 
     * @param handler
     */
    @Override
    public void removeDataHandler(HandlerData handler)
    {
        // Blocks while another thread is dispatching a data frame to these handlers.
        synchronized (handlersData) {
            handlersData.remove(handler);
        }
    }

    
    /**
     * plain <b>write to stream
     * 
     * @param buf - io Buffer
     * @param off - offset
     * @param len - size
     * @throws IOException
     */
    protected abstract void send(byte[] buf, int off, int len) throws IOException;

    /**
     * plain <b>read from stream
     * 
     * @param buf - io Buffer
     * @param off - offset
     * @param len - size
     * @param timeout (in millis) - blocking mode
     * @param discardAvailable - means flush all available data before blocking, and readStarts after this data is arrived from connection.
     * @return number of bytes reads (0 - in case of timeout).
     * @throws IOException
     */
    protected abstract int receive(byte[] buf, int off, int len, long timeout, boolean discardAvailable) throws IOException, EibIOException;

    /**
     * @param buf - raw buffer
     * @param offset - start collect with
     * @param count - count of bytes
     * @return parsed Payload (or null).
     */
    protected abstract Payload decode(byte[] buf, int offset, int count);

    /**
     * encode EMI/CEmi/KnxUSB packets
     * 
     * @param message
     * @return encoded payload
     */
    protected abstract Payload encode(Payload message);

    // KNXUSB flow control: commands awaiting a confirm frame, and confirm timeouts
    private transient volatile int requireConfirmErrors = 0;
    /**
     * Count of confirm-required commands sent but not yet confirmed. It is normally 0 or 1,
     * because senders wait for it to drop before sending another. The error count beside it counts
     * sends that gave up waiting. The worker resets the BCU once that count exceeds 3 and a
     * receive returns no data.
     */
    private transient volatile int requireConfirmCount = 0;

    /**
     * Send <b>payload to eib
     * 
     * @param payload to send
     * @param limitRate - true: apply <b>Rate limitation and Delay settings</b>; false: send immediately.
     * @throws IOException on errors
     */
    @Override
    public void send(Payload payload, boolean limitRate) throws IOException {
        // A null payload is ignored without error.
        if (payload == null)
            return ;
        // Rejects extended data frames before any wrapping or flow-control counting happens, so a
        // rejected send leaves the counters unchanged.
        validityCheckForSend(payload);
        // DETECT FLOW-CONTROL
        boolean requireConfirm = flowRequireConfirm(payload);
        // Bare EMI commands get an envelope that matches the active EMI type. For EMI1 the
        // envelope also depends on the cached layer mode, and Emi1XXPayload covers an unknown or
        // any other mode. Payloads that are already envelopes pass through unchanged.
        if (payload instanceof EmiCommand) {
            EmiPayload p = null;
            switch (getActiveEmiType()) {
            case EMI_TYPE_EMI1:
                switch (activeMode) {
                case MODE_BUSMON:
                    {
                        p = (EmiPayload) Emi1BMPayload.def.getPayload();
                    }
                    break;
                case MODE_LINK:
                    {
                        p = (EmiPayload) Emi1LMPayload.def.getPayload();
                    }
                    break;
                case MODE_TRANSPORT:
                    {
                        p = (EmiPayload) Emi1TMPayload.def.getPayload();
                    }
                    break;
                case MODE_APPLICATION:
                    {
                        p = (EmiPayload) Emi1AMPayload.def.getPayload();
                    }
                    break;
                default:
                    {
                        p = (EmiPayload) Emi1XXPayload.def.getPayload();
                    }
                    break;
                }
                break;
            case EMI_TYPE_EMI2:
                {
                    p = (EmiPayload) Emi2Payload.def.getPayload();
                }
                break;
            case EMI_TYPE_cEMI:
                {
                    p = (EmiPayload) CEmiPayload.def.getPayload();
                }
                break;
            // Without a known EMI type no envelope can be chosen, so the send fails before
            // encoding and before any wait.
            default:
                log.error("Someone try to send EmiCommand, but Active EMI Type is not SET! payload: " + payload);
                throw new IOException("Someone try to send EmiCommand, but Active EMI Type is not SET!");
            }
            // The fresh envelope from def.getPayload() carries the command in its data field. From
            // here on, encode and the buffer see only the envelope.
            p.data = (EmiCommand)payload;
            payload = p;
        }
        // The subclass turns the payload into its transport form. The result is what gets written
        // into the send buffer.
        payload = encode(payload);
        // All senders are serialized here, so the buffer, the flow-control counter and the limiter
        // are used by one thread at a time. Each wait() below releases this lock while it pauses.
        synchronized (payloadSendBuffer) {
            // Only one confirm-required command may be pending at a time. The sender waits up to 4
            // × 250 ms for the worker to count down. After that it assumes the confirm was lost,
            // counts one error (more than 3 makes the worker reset the interface) and sends
            // anyway. The worker itself never waits, as only it can process the confirm.
            if (requireConfirm) {
                // wait for the confirmation of previous commands, up to 4 times
                int cnt = 0;
                // Example: an L_Data_req is still unconfirmed, so the count is 1. The next
                // PC_GetValue_req waits 250 ms four times, then zeroes the count, adds one error
                // and goes on. The increment below sets the count back to 1, this time for the new
                // request.
                while (requireConfirmCount > 0 && Thread.currentThread() != worker) {
                    try {
                        log.error("FLOW: requireConfirmCount=" + requireConfirmCount + " start waiting 'confirm' frame for 250ms...");
                        // The worker's notifyAll on a confirm ends this wait early, and the loop
                        // then sees the count at 0.
                        payloadSendBuffer.wait(250);
                    } catch (InterruptedException ie) {
                        // An interrupt stops waiting and the command is still sent, without
                        // recording an error.
                        break;
                    }
                    cnt++;
                    if (cnt == 4) {
                        log.warn("Waiting for confirmation for more than 1 second! Maybe prev command is lost - continue!");
                        requireConfirmCount = 0;
                        requireConfirmErrors++;
                        break;
                    }
                }
                // This send now becomes the pending confirm that later confirm-required sends wait
                // for.
                requireConfirmCount++;
            }
            // Silence wait. Example: sendAfterSilence is 100 and the last receive was 30 ms ago,
            // so it waits 70 ms and checks again, since a newer receive may have moved the stamp.
            // A negative delta, from a clock that went backwards, ends the wait.
            if (limitRate && sendAfterSilence > 0) {
                while(true) {
                    long delta = System.currentTimeMillis() - lastReceiveTime.get(); 
                    if (delta < 0 || delta >= sendAfterSilence)
                        break;
                    try {
                        payloadSendBuffer.wait(sendAfterSilence - delta);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
            if (EibConnection.log.isDebugEnabled()) {
                EibConnection.log.debug("Send > " + payload.toString());
            }
            // write returns the encoded length. A size of 0 or less skips both sending and limiter
            // accounting.
            int size = payload.write(payloadSendBuffer, 0, PAYLOAD_BUFFER_SIZE);
            if (size > 0) {
                if (limitRate && rateLimiter != null) {
                    // The limiter is charged 9 units per encoded byte, so 10 bytes cost 90. The
                    // pause is the larger of its answer and sendDelay.
                    long delay = rateLimiter.getSendDelay(size * 9);
                    if (delay < sendDelay) {
                        delay = sendDelay;
                    }
                    // Example: the limiter asks for 5 ms and sendDelay is 20, so the send pauses
                    // 20 ms while the lock is released.
                    if (delay > 0) {
                        try {
                            // An interrupt only ends the pause early. The frame is still sent.
                            payloadSendBuffer.wait(delay);
                        } catch (InterruptedException ie) {
                        }
                        // The wait released the lock, so another sender may have used the buffer.
                        size = payload.write(payloadSendBuffer, 0, PAYLOAD_BUFFER_SIZE);
                    }
                    // The bucket is charged only after the write returned. An exception from send
                    // skips the charge and propagates to the caller.
                    send(payloadSendBuffer, 0, size);
                    rateLimiter.onSend(size * 9);
                } else {
                    // Without a limiter, or with limitRate false, sendDelay is not applied either,
                    // because it is only used in the branch above.
                    send(payloadSendBuffer, 0, size);
                }
            }
        }
    }

    /**
     * This method allow atomically echange of Tx and Rx Payload packets,
     * resending the Tx payload each retryTimeout until timeout expires.
     * e.g. send L_Data_REQ and wait for L_Data_CON.
     * 
     * @param sendPayload - Tx payload
     * @param async - callback (returned to Receive method)
     * @param timeout - overall wait
     * @param retryTimeout - wait before resending
     * @param limitRate - true Rate limitation and Delay applied; false send immediately.
     * @return received payload or null
     * @throws IOException 
     */
    public Payload transfer(Payload sendPayload, AsyncTransfer async, long timeout, long retryTimeout, boolean limitRate) throws IOException {
        // Registers the waiter before the first send, so a reply that arrives before waitFor
        // starts is still matched. It resends every retryTimeout until a match or until timeout
        // has passed since the start. For example, 500 and 250 give about two sends. Invalid
        // arguments throw NullPointerException. Returns the matched payload, or null on timeout or
        // interrupt.
        if (async == null)
            throw new NullPointerException("async == null!");
        if (timeout <= 0)
            throw new NullPointerException("timeout <= 0!");
        if (retryTimeout <= 0)
            throw new NullPointerException("retryTimeout <= 0!");

        // Clears the flag left from earlier use, so a reused AsyncTransfer cannot report an old
        // match.
        async.set(false);
        synchronized (waitForQueue) {
            // Appended at the end. The worker scans from the front, so older waiters are offered a
            // reply first, and only the first whose check accepts receives it.
            waitForQueue.add(waitForQueue.size(), async);
        }
        boolean res = false; 
        long start = System.currentTimeMillis();
        long now;
        do {
            try {
                send(sendPayload, limitRate);
            } catch (IOException ioe) {
                // Removes the waiter before rethrowing, so the worker does not fill it after the
                // caller has gone.
                synchronized (waitForQueue) {
                    waitForQueue.remove(async);
                }
                EibConnection.log.debug("send error", ioe);
                throw ioe;
            }
            try {
                // A true result means the worker accepted a payload for this waiter and stored it
                // in async.waitFor. A false result leads to another send while time remains.
                res = async.waitFor(retryTimeout);
                if (res)
                    break ;
            } catch (InterruptedException ie) {
                // An interrupt ends all retries, and the call returns null.
                res = false;
                EibConnection.log.debug("transfer interrupt!", ie);
                break;
            }
            now = System.currentTimeMillis();
        } while ((now - start) < timeout);
        // Runs on every normal exit. After a match the worker has already removed the waiter, and
        // removing an absent element from a LinkedList just returns false.
        synchronized (waitForQueue) {
            waitForQueue.remove(async);
        }
        if (res)
            return async.waitFor;
        return null;
    }
    

    /**
     * This method allow atomically echange of Tx and Rx Payload packets.
     * e.g. send L_Data_REQ and wait for L_Data_CON.
     * 
     * @param sendPayload - Tx payload
     * @param async - callback (returned to Receive method)
     * @param timeout - max wait
     * @param limitRate - true Rate limitation and Delay applied; false send immediately.
     * @return received payload or null
     * @throws IOException 
     */
    public Payload transfer(Payload sendPayload, AsyncTransfer async, long timeout, boolean limitRate) throws IOException {
        // Single-shot form: it registers the waiter, sends once and waits the full timeout, with
        // no resends. Invalid arguments throw NullPointerException, and a send failure removes the
        // waiter and rethrows.
        if (async == null)
            throw new NullPointerException("async == null!");
        if (timeout <= 0)
            throw new NullPointerException("timeout <= 0!");

        synchronized (waitForQueue) {
            waitForQueue.add(waitForQueue.size(), async);
        }
        try {
            send(sendPayload, limitRate);
        } catch (IOException ioe) {
            synchronized (waitForQueue) {
                waitForQueue.remove(async);
            }
            throw ioe;
        }
        boolean res;
        try {
            // An interrupt is handled like a timeout, so the call returns null.
            res = async.waitFor(timeout);
        } catch (InterruptedException ie) {
            res = false;
        }
        synchronized (waitForQueue) {
            waitForQueue.remove(async);
        }
        if (res)
            return async.waitFor;
        return null;
    }

    
    /**
     * Offers a payload to local handlers as if it had come from the bus. It skips the handler
     * given as sender, so that handler does not see its own frame. Busmon frames go to busmon
     * handlers first and then, if they are data or extended data frames, to data handlers.
     * L_Data_ind and L_Data_req go to data handlers only. The first handler returning true ends
     * the search with true. Raw handlers, waiters and device connections are not involved, and
     * other payload types return false.
     */
    @Override
    public boolean simulateReceive(Object sender, Payload payload) {
        if (payload instanceof L_Busmon_ind) {
            // This is EIB RAW FRAME
            synchronized (handlersBusmon) {
                for (Iterator<HandlerBusmon> iter = handlersBusmon.iterator(); iter.hasNext();) {
                    HandlerBusmon h = iter.next();
                    if (h != sender && h.onBusmon((L_Busmon_ind)payload)) {
                        return true;
                    }
                }
            }

            // Reached only when no busmon handler claimed the frame.
            LPDU lpdu = ((L_Busmon_ind) payload).lpdu;
            if (lpdu.isDataFrame() || lpdu.isExtDataFrame()) {
                synchronized (handlersData) {
                    for (Iterator<HandlerData> iter = handlersData.iterator(); iter.hasNext();) {
                        HandlerData h = iter.next();
                        if (h != sender && h.onData(lpdu)) {
                            return true;
                        }
                    }
                }
            }
        } else if (payload instanceof L_Data_ind) {
            LPDU lpdu = ((L_Data_ind) payload).lpdu;
            synchronized (handlersData) {
                for (Iterator<HandlerData> iter = handlersData.iterator(); iter.hasNext();) {
                    HandlerData h = iter.next();
                    if (h != sender && h.onData(lpdu)) {
                        return true;
                    }
                }
            }
        } else if (payload instanceof L_Data_req) {
            // An outgoing request is offered to data handlers in the same way as a received
            // indication.
            LPDU lpdu = ((L_Data_req) payload).lpdu;
            synchronized (handlersData) {
                for (Iterator<HandlerData> iter = handlersData.iterator(); iter.hasNext();) {
                    HandlerData h = iter.next();
                    if (h != sender && h.onData(lpdu)) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Pending transfers waiting for a matching received payload.
     */
    private LinkedList waitForQueue = new LinkedList();

    /**
     * Receive loop of the worker thread. Each frame passes through a fixed chain in which any
     * stage can claim it and stop further processing. The loop ends on a reset indication, after
     * four receive IOExceptions in a row, or after too many flow-control errors. It then detaches
     * all device connections and marks itself stopped.
     */
    private class Worker implements Runnable {
        
        @Override
        public void run() {
            log.info("start worker!");
            // reusable transport acknowledge frame
            L_Data_req ackReq = (L_Data_req) L_Data_req.def.getPayload();
            // Built once and reused for every acknowledge. Only dstAddr and tpci change per frame,
            // and the frame keeps system priority and no source address.
            LPDU ack = ackReq.lpdu;
            ack.frameType = LPDU.FrameType_Data;
            ack.control.set(LPDU.CF_PrioSystem);
            ack.control.set(LPDU.CF_First);
            ack.srcAddr = null;
            // Counts consecutive receive IOExceptions. Any receive call that returns normally sets
            // it back to 0.
            int receiveErrorsCount = 0;
            // START KNXUSB Flow control vars
            requireConfirmErrors = 0;
            requireConfirmCount = 0;
            // END KNXUSB Flow control vars
            
            EibAddr lastAckNackDstAddr = null;
            // Last acknowledged source and sequence number, used to recognise a repeated frame. At
            // first nothing has been acknowledged.
            int lastAckNackSeqNum = -1;
            // Checked before each receive, so after stopWorker clears the flag the loop ends no
            // later than one 500 ms receive timeout plus the frame in progress.
            while (isRunning()) {
                synchronized (payloadReceiveBuffer) {
                    int size = 0;
                    try {
                        // Blocks for up to 500 ms. A result of 0 means nothing arrived, and the
                        // else branch at the end then runs the flow-control error check.
                        size = EibConnectionHelper.this.receive(payloadReceiveBuffer, 0, PAYLOAD_BUFFER_SIZE, 500, false);
                        receiveErrorsCount = 0;
                        lastReceiveTime.set(System.currentTimeMillis());
                    } catch (EibIOException eioe) {
                        log.error("EIB IO Exception: " + eioe.getMessage(), eioe);
                    } catch (IOException ioe) {
                        log.error("EIB Receive exception: " + ioe.getMessage(), ioe);
                        receiveErrorsCount++;
                        // Example: four IOExceptions in a row bring the count to 4, which is more
                        // than 3, and the loop ends.
                        if (receiveErrorsCount > 3) {
                            log.info("broken connection detected!");
                            break;
                        }
                    } 
                    if (size > 0) {
                        Payload received;
                        try {
                            // A NullPointerException during decoding is handled like an
                            // undecodable frame, which is logged as hex and dropped.
                            received = decode(payloadReceiveBuffer, 0, size);
                        } catch (NullPointerException npe) {
                            if (log.isDebugEnabled())
                                log.warn("Recv < Decode Exception: " + npe.getMessage(), npe);
                            else
                                log.warn("Recv < Decode Exception: " + npe.getMessage());
                            received = null;
                        }
                        if (received == null) {
                            log.warn("Recv < unable-to-decode-payload: " + Util.toHexString(payloadReceiveBuffer, 0, size));
                            // Drops the frame and goes back to the next receive. Nothing else sees
                            // it.
                            continue;
                        }
                        
                        if (EibConnection.log.isDebugEnabled()) { 
                            EibConnection.log.debug("Recv < " + received.toString());
                        }
                
                        // EMI envelopes are unwrapped so that every later stage sees the bare
                        // command. An envelope without a command is dropped.
                        if (received instanceof EmiPayload) {
                            received = ((EmiPayload) received).data;
                            if (received == null)
                                continue ;
                        }

                        // DETECT KNXUSB flowControl Confirm
                        if (flowIsConfirm(received)) {
                            // Confirms are counted before any handler sees the frame, so a raw
                            // handler that claims it still releases the waiting sender. The count
                            // is clamped at 0, and reaching 0 also clears the error count and
                            // wakes every waiting sender.
                            synchronized (payloadSendBuffer) {
                                requireConfirmCount--;
                                if (requireConfirmCount <= 0) {
                                    requireConfirmCount = 0;
                                    requireConfirmErrors = 0;
                                    payloadSendBuffer.notifyAll();
                                }
                            }
                        }

                        // Set by whichever stage claims the frame. Later stages and onUnconsumed
                        // then skip it.
                        boolean consumed = false;
                        // First notify RAW HANDLERS
                        synchronized (handlersRaw) {
                            // Raw handlers see every decoded frame first, before reset handling,
                            // acknowledges, waiters and connections. A true result drops the frame
                            // from all of those.
                            for (Iterator<HandlerRaw> iter = handlersRaw.iterator(); iter.hasNext();) {
                                if (iter.next().onRaw(received)) {
                                    consumed = true;
                                    break;
                                }
                            }
                            // if some RAW handler return true. SKIP FRAME. NOT pass to EIB!
                            if (consumed)
                                continue;
                        }

                        // A reset indication ends the worker. Setting the mode to unknown forces
                        // getActiveMode to read the system state again.
                        if (received instanceof LM_Reset_ind) {
                            log.warn("Reset payload is received! " + received + " Close connection!");
                            activeMode = MODE_UNKNOWN;
                            break ;
                        }
                        
                        if (received instanceof U_Event_ind) {
                            // U_Event_ind is passed on only in application mode. In any other mode
                            // it is dropped, with a quieter log while the mode is still unknown.
                            if (activeMode != MODE_APPLICATION) {
                                if (activeMode == MODE_UNKNOWN) {
                                    log.info("We received " + received + " but this payload is valid only in APP layer! We are still in UNKNOWN mode, so this is OK! Continue!");
                                    continue ;
                                }
                                log.warn("We received " + received + " but this payload is valid only in APP layer! Skip this and continue!");
                                continue ;
                            }
                        }

                        // Acknowledge handling needs the local address, so it is skipped until
                        // getLocalAddress or setLocalAddress has filled it.
                        if (activeMode == MODE_LINK && localAddress != null) {
                            if (received instanceof L_Data_con) {
                                LPDU lpdu = ((L_Data_con)received).lpdu;
                                // Skip our own ACK!
                                if (localAddress.equals(lpdu.srcAddr)) {
                                    // The interface confirms the ACK or NAK frames this worker
                                    // sent itself. Dropping them keeps them from satisfying an
                                    // L_Data waiter whose check only compares the destination.
                                    if (lpdu.isTransportAck() || lpdu.isTransportNak()) {
                                        log.info("OUR OWN ACK/NAK! SKIP!");
                                        continue;
                                    }
                                }
                            } else 
                            if (received instanceof L_Data_ind) {
                                LPDU lpdu = ((L_Data_ind)received).lpdu;
                                // Only sequenced frames addressed to this interface that are not
                                // ACK or NAK frames themselves get an acknowledge.
                                if (TPCI.isSequenced(lpdu.npdu.tpci) && localAddress.equals(lpdu.dstAddr) && !(lpdu.isTransportAck() || lpdu.isTransportNak())) {
                                    int seqNum = TPCI.getSeqNum(lpdu.npdu.tpci);
                                    // duplicated packet: acknowledge again
                                    if (lpdu.srcAddr.equals(lastAckNackDstAddr) && seqNum == lastAckNackSeqNum) {
                                        log.info("MUST BE ACKNOWLEDGED! SKIP ACKNOWLEDGE, WE ALREADY SEND THIS! I AM NOT SHURE!!!!");
                                        
                                        log.error("lets try to acknowledge! ETS5 fails to download firmware :( ... maybe this will help!");
                                        // Both branches send the same ACK for the frame's sequence
                                        // number. The repeated-frame branch differs only in what
                                        // it logs.
                                        ack.dstAddr = lpdu.srcAddr;
                                        ack.npdu.tpci = TPCI.dataAck(seqNum);
                                        try {
                                            // limitRate false skips the silence and rate waits.
                                            // The limiter is instead charged a fixed 9 * 8 by
                                            // hand, so later limited sends still account for this
                                            // frame.
                                            send(ackReq, false);
                                            if (rateLimiter != null)
                                                rateLimiter.onSend(9 * 8);
                                            // Recorded only after the send returned, so a failed
                                            // acknowledge does not mark the frame as answered.
                                            lastAckNackDstAddr = ack.dstAddr;
                                            lastAckNackSeqNum = seqNum;
                                        } catch (IOException ioe0) {
                                            log.error("Unable to send ACK responce!", ioe0);
                                        }

                                    } else {
                                        log.info("MUST BE ACKNOWLEDGED! WE SEND ACKNOWLEDGE!");
                                        ack.dstAddr = lpdu.srcAddr;
                                        ack.npdu.tpci = TPCI.dataAck(seqNum);
                                        try {
                                            // Same send and accounting as the repeated-frame
                                            // branch above.
                                            send(ackReq, false);
                                            if (rateLimiter != null)
                                                rateLimiter.onSend(9 * 8);
                                            lastAckNackDstAddr = ack.dstAddr;
                                            lastAckNackSeqNum = seqNum;
                                        } catch (IOException ioe0) {
                                            log.error("Unable to send ACK responce!", ioe0);
                                        }
                                    }
                                }
                            }
                        }

                        // Waiters get the frame in queue order. A waiter with waitForDef set sees
                        // only payloads of exactly that definition, and one with null sees all.
                        // The first whose check returns true receives the frame, is removed and
                        // signalled, and the frame counts as claimed.
                        synchronized(waitForQueue) {
                            for (ListIterator iter = waitForQueue.listIterator(); iter.hasNext();) {
                                AsyncTransfer async = (AsyncTransfer)iter.next();
                                synchronized(async) {
                                    if (async.waitForDef == null || async.waitForDef == received.getDef()) {
                                        boolean checkResult;
                                        try {
                                            checkResult = async.check(received);
                                        } catch (Throwable th) {
                                            log.error("BUG: Waiters Check failed on upper layer: " + th.getMessage(), th);
                                            continue;
                                        }
                                        if (checkResult) {
                                            async.waitFor = received;
                                            // Removed here under the queue lock, so the later
                                            // remove in transfer finds nothing to do.
                                            iter.remove();
                                            async.set(true);
                                            consumed = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        
                        // DETECT DEVICE CONNECTION
                        if (!consumed && received instanceof L_Data_ind) {
                            // Data indications no waiter took go to the open device connection
                            // registered for their source address, if there is one.
                            LPDU lpdu = ((L_Data_ind) received).lpdu;
                            DeviceConnectionHelper con;
                            synchronized (connections) {
                                // The lookup holds the table's lock, but onData runs after the
                                // lock is released.
                                con = (DeviceConnectionHelper) connections.get(lpdu.srcAddr);
                            }
                            if (con != null) {
                                consumed = con.onData(lpdu);
                            }
                        }
                        
                        if (!consumed) {
                            // Busmon frames reach busmon handlers and then, for data or extended
                            // data frames, data handlers. Data indications go to data handlers
                            // only. The first handler that returns true ends the search.
                            if (received instanceof L_Busmon_ind) {
                                // This is EIB RAW FRAME
                                synchronized (handlersBusmon) {
                                    for (Iterator<HandlerBusmon> iter = handlersBusmon.iterator(); iter.hasNext();) {
                                        if (iter.next().onBusmon((L_Busmon_ind)received)) {
                                            consumed = true;
                                            break;
                                        }
                                    }
                                    if (consumed)
                                        continue ;
                                }

                                LPDU lpdu = ((L_Busmon_ind) received).lpdu;
                                if (lpdu.isDataFrame() || lpdu.isExtDataFrame()) {
                                    synchronized (handlersData) {
                                        for (Iterator<HandlerData> iter = handlersData.iterator(); iter.hasNext();) {
                                            if (iter.next().onData(lpdu)) {
                                                consumed = true;
                                                break;
                                            }
                                        }
                                        if (consumed)
                                            continue;
                                    }
                                }
                            } else if (received instanceof L_Data_ind) {
                                // This is EIB DATA FRAME
                                LPDU lpdu = ((L_Data_ind) received).lpdu;
                                synchronized (handlersData) {
                                    for (Iterator<HandlerData> iter = handlersData.iterator(); iter.hasNext();) {
                                        if (iter.next().onData(lpdu)) {
                                            consumed = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!consumed) {
                            // Anything no stage claimed, such as a confirm nobody waited for, goes
                            // to the onUnconsumed hook.
                            onUnconsumed(received);
                        }
                    } else {
                        // Protect from KNXUSB TX flood 
                        if (requireConfirmErrors > 3) {
                            // Runs only after a receive that returned no data. More than 3
                            // flow-control give-ups make the worker write the reset value into the
                            // system state byte and then stop.
                            log.error("Detected KNXUSB flow-control ERRORS! Reset BCU and Close Connection!");
                            try {
                                PC_SetValue_req req = (PC_SetValue_req) PC_SetValue_req.def.getPayload();
                                req.address = BCU.RAMB_SystemState;
                                req.length = 1;
                                req.data[0] = (byte) BCU.SystemState_Reset;
                                // Sent directly with limitRate false. A PC_SetValue_req needs no
                                // confirm, so send does not wait here.
                                send(req, false);
                                log.error("BCU Reset sended!");
                            } catch (Exception e) {
                                // A failure is only logged. The worker stops either way.
                                log.error("BCU Reset FAILED!");
                            }
                            break;
                        }
                    }
                }
            }

            // clean up the connections table at shutdown and cancel keep-alive tasks
            synchronized (connections) {
                // On exit every open device connection is detached and its keep-alive task
                // cancelled, and then the table is cleared. A later connectToDevice therefore
                // sends a new connect request.
                for (Iterator<DeviceConnection> iter = connections.values().iterator(); iter != null && iter.hasNext();) {
                    DeviceConnectionHelper con = (DeviceConnectionHelper) iter.next();
                    con.con = null;
                    if (con.keepAliveTask != null) {
                        con.keepAliveTask.cancel();
                        con.keepAliveTask = null;
                    }
                }
                connections.clear();
            }
            log.info("stop worker!");
            synchronized (EibConnectionHelper.this) {
                // Cleared under the same monitor as startWorker, so a later startWorker sees
                // worker as null and creates a new thread.
                running = false;
                worker = null;
            }
        }
    }


    /**
     * Additional callback to catch unprocessed payload. Simple log or even ERROR in serious systems.
     * 
     * @param received - packet skipped by default procedure.
     */
    protected void onUnconsumed(Payload received) {
    }

    
    /**
     * @return true while the worker should keep running
     */
    protected synchronized boolean isRunning() {
        return running;
    }

    /**
     * This method should be called in 'start' procedure of implementation
     */
    protected void startWorker() {
        // Starts at most one worker thread, then selects EMI2 when supported and EMI1 otherwise,
        // and reads the active mode. The worker must already be running at that point, because
        // getActiveMode uses transfer and only the worker delivers the reply. If neither EMI1 nor
        // EMI2 is supported, no EMI type is set and the mode is not read.
        log.debug("startWorker() is called!");
        synchronized (this) {
            // Set even when a worker already exists, so a thread that is still alive keeps
            // looping.
            running = true;
            if (worker == null) {
                worker = new Thread(new Worker(), "EibConn.Wrkr");
                worker.start();
            }
        }
        int emiTypes = getSupportedEmiTypes();
        // EMI2 wins when both masks are set. Support for cEMI alone does not select any type here.
        if ((emiTypes & EMI_MASK_EMI2) != 0) {
            setActiveEmiType(EMI_TYPE_EMI2);
        } else if ((emiTypes & EMI_MASK_EMI1) != 0) {
            setActiveEmiType(EMI_TYPE_EMI1);
        } else {
            return ;
        }
        getActiveMode();
    }

    /**
     * This method should be called in 'stop' procedure of implementation
     * 
     * @throws InterruptedException
     */
    protected void stopWorker() throws InterruptedException {
        // Clears the flag and the reference under the monitor, then interrupts and joins outside
        // it. The worker takes the same monitor on its way out, so joining while holding it would
        // block both threads.
        log.debug("stopWorker() is called!");
        Thread wrk;
        synchronized (this) {
            running = false;
            wrk = worker;
            worker = null;
        }
        // A null reference means no worker was running, or the worker already ended and cleared
        // it.
        if (wrk != null) {
            wrk.interrupt();
            wrk.join();
        }
    }
    
    /**
     * Active EMI type:<br>
     * 1 = EIB emi 1 protocol active<br>
     * 2 = EIB emi 2 protocol active<br>
     * 3 = EIB emi cEmi protocol active<br>
     *
     * @param emis can be sum:<br>
     * bit0 = EIB emi 1 available<br>
     * bit1 = EIB emi 2 available<br>
     * bit2 = EIB emi cEmi available<br>
     *
     * @throws IOException if the active EMI type is not among <b>emis</b>
     */
    protected final void _checkEmi(int emis) throws IOException {
        // Turns the type number into its mask bit: type 1 gives 1, type 2 gives 2 and type 3 gives
        // 4, matching the bit layout described above. A type of 0 or less means no type is active,
        // and the check fails at once.
        int emi = getActiveEmiType();
        if (emi <= 0)
            throw new IOException("EMI Type Not Match!");
        emi = (1 << (emi - 1));
        if ((emis & emi) == 0)
            throw new IOException("EMI Type Not Match!");
    }
    
    /**
     * BCU 1 Support, not implemented.
     *
     * @param groupObjectNumber
     * @param buf
     * @param off
     * @param len
     * @return
     * @throws IOException
     */
    @Override
    public int U_Value_Read(int groupObjectNumber, byte[] buf, int off, int len) throws IOException {
        throw new NullPointerException("Not Implemented Yet!");
    }


    /**
     * BCU 1 Support, not implemented.
     *
     * @param groupObjectNumber
     * @return 
     * @throws IOException 
     */
    @Override
    public int U_Flags_Read(int groupObjectNumber) throws IOException {
        throw new NullPointerException("Not Implemented Yet!");
    }

    /**
     * BCU 1 Support, not implemented.
     *
     * @param groupObjectNumber
     * @param flags
     * @param buf
     * @param off
     * @param len
     * @throws IOException 
     */
    @Override
    public void U_Value_Write(int groupObjectNumber, int flags, byte[] buf, int off, int len) throws IOException {
        throw new NullPointerException("Not Implemented Yet!");
    }


    /**
     * BCU 1 Support
     *
     * @param memoryAddress
     * @param buf
     * @param off
     * @param len
     */
    @Override
    public void PC_SET_VAL(int memoryAddress, byte[] buf, int off, int len) throws IOException {
        // Memory write without waiting: no confirm is awaited and no rate limit applies. len bytes
        // starting at off are copied into the request before sending.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        PC_SetValue_req req = (PC_SetValue_req)PC_SetValue_req.def.getPayload();
        req.address = memoryAddress;
        req.length = len;
        System.arraycopy(buf, off, req.data, 0, len);
        send(req, false);
    }

    /**
     * BCU 1 Support
     * 
     * @param memoryAddress
     * @param val
     */
    @Override
    public void PC_SET_VAL_Byte(int memoryAddress, int val) throws IOException {
        // Only the low 8 bits of val are written. For example, 0x1FF writes 0xFF.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        PC_SetValue_req req = (PC_SetValue_req)PC_SetValue_req.def.getPayload();
        req.address = memoryAddress;
        req.length = 1;
        req.data[0] = (byte) (val & 0xff);
        send(req, false);
    }

    /**
     * BCU 1 Support
     * 
     * @param memoryAddress
     * @param val
     */
    @Override
    public void PC_SET_VAL_Word(int memoryAddress, int val) throws IOException {
        // Same write as PC_SET_VAL_Byte with two bytes.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        PC_SetValue_req req = (PC_SetValue_req)PC_SetValue_req.def.getPayload();
        req.address = memoryAddress;
        req.length = 2;
        // High byte first. For example, 0x1203 writes 0x12 and then 0x03.
        req.data[0] = (byte)((val >> 8 ) & 0xff);
        req.data[1] = (byte)(val & 0xff);
        send(req, false);
    }


    /**
     * BCU 1 Support
     *
     * @param memoryAddress
     * @param buf
     * @param off
     * @param len
     * @return number of bytes read, 0 on failure
     * @throws IOException
     */
    @Override
    public int PC_GET_VAL(int memoryAddress, byte[] buf, int off, int len) throws IOException {
        // Reads through transfer with a 500 ms overall timeout and a resend every 250 ms. The
        // check accepts any PC_GetValue_con, so the first one to arrive is taken. res.length bytes
        // are copied into buf, which must have that much room after off.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        PC_GetValue_req req = (PC_GetValue_req)PC_GetValue_req.def.getPayload();
        req.address = memoryAddress;
        req.length = len;
        try {
            PC_GetValue_con res = (PC_GetValue_con) transfer(req, new AsyncTransfer(PC_GetValue_con.def) {
                @Override
                public boolean check(Payload payload) {
                    PC_GetValue_con p = (PC_GetValue_con) payload;
                    return true;                    
                }
            }, 500,250, false);
            // A timeout gives 0. The I/O errors caught below are logged and also give 0 instead of
            // being thrown, though an EMI mismatch above is still thrown.
            if (res == null)
                return 0;
            if (res.length > 0) {
                System.arraycopy(res.data, 0, buf, off, res.length);
            }
            return res.length;
        } catch (IOException ioe) {
            log.error("Exception on PC_GET_VAL: " + ioe.getMessage(), ioe);
            return 0;
        }
    }


    /**
     * BCU 1 Support
     * 
     * @param memoryAddress
     * @return byte value, -1 on failure
     * @throws IOException
     */
    @Override
    public int PC_GET_VAL_Byte(int memoryAddress) throws IOException {
        // Same exchange as PC_GET_VAL with length 1. The EMI check is outside the try, so a
        // mismatch is thrown rather than turned into -1.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        PC_GetValue_req req = (PC_GetValue_req)PC_GetValue_req.def.getPayload();
        req.address = memoryAddress;
        req.length = 1;
        try {
            PC_GetValue_con res = (PC_GetValue_con) transfer(req, new AsyncTransfer(PC_GetValue_con.def) {
                @Override
                public boolean check(Payload payload) {
                    PC_GetValue_con p = (PC_GetValue_con) payload;
                    return true;                    
                }
            }, 500,250, false);
            // A timeout returns -1, which the >= 0 checks in callers detect as a failure.
            if (res == null)
                return -1;
            // Masked to 0..255, so a real value is never negative and stays distinct from the -1
            // failure result.
            return (res.data[0] & 0xff);
        } catch (IOException ioe) {
            log.error("Exception on PC_GET_VAL_Byte: " + ioe.getMessage(), ioe);
            return -1;
        }
    }
    
    /**
     * BCU 1 Support
     *
     * @param memoryAddress
     * @return word value, -1 on failure
     */
    @Override
    public int PC_GET_VAL_Word(int memoryAddress) throws IOException {
        // Same exchange with length 2. The EMI check happens before the try and is thrown to the
        // caller.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        PC_GetValue_req req = (PC_GetValue_req)PC_GetValue_req.def.getPayload();
        req.address = memoryAddress;
        req.length = 2;
        try {
            PC_GetValue_con res = (PC_GetValue_con) transfer(req, new AsyncTransfer(PC_GetValue_con.def) {
                @Override
                public boolean check(Payload payload) {
                    PC_GetValue_con p = (PC_GetValue_con) payload;
                    return true;                    
                }
            }, 500,250, false);
            if (res == null)
                return -1;
            // Combines the two bytes high byte first. For example, 0x11 and 0x05 give 0x1105. The
            // result lies in 0..65535, so -1 still marks failure.
            return ((res.data[0] & 0xff) << 8) | (res.data[1] & 0xff);
        } catch (IOException ioe) {
            log.error("Exception on PC_GET_VAL_Word: " + ioe.getMessage(), ioe);
            return -1;
        }
    }

    /**
     * @param dstAddr - group to send data
     * @param apci - command
     * @param data - optional data
     * @return true if sent and confirmed without error
     * @throws IOException 
     */
    @Override
    public boolean L_Data(EibAddr dstAddr, int apci, EibData data) throws IOException {
        // Builds an unacknowledged low-priority data request and waits for its local L_Data_con
        // through transfer, resending every 250 ms for up to 500 ms, with the rate limit applied.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        
        L_Data_req req = (L_Data_req)L_Data_req.def.getPayload();
        req.lpdu.frameType = LPDU.FrameType_Data;
        req.lpdu.dstAddr = dstAddr;
        req.lpdu.npdu.apci = apci;

        // -1 means no small data is present. Only the group response or write case below sets a
        // value.
        req.lpdu.npdu.smallData = -1;
        if (dstAddr != null) {
            // A group destination sets the group flag. A null destination is sent with the flag
            // cleared.
            req.lpdu.npdu.setGroupAddress(dstAddr.isGroupAddress());
        } else {
            req.lpdu.npdu.setGroupAddress(false);
        }
        switch (apci) {
        case APCI.GroupValueResponse:
        case APCI.GroupValueWrite:
            // For group response and write, data of up to 6 bits travels inside the APCI byte
            // instead of in a data field.
            if (data != null && data.getType() <= EibData.TYPE_6BIT) {
                // small values travel inside the APCI byte
                req.lpdu.npdu.smallData = data.getByte(0);
                // Cleared so the value is not sent again as a data field. The data size below
                // becomes 0.
                data = null;
            }
            break;
        }
        if (data != null) {
            req.lpdu.npdu.data.set(data);
        } else {
            req.lpdu.npdu.data.setSize(0);
        }
        req.lpdu.control.set(LPDU.CF_DataFrame);
        req.lpdu.control.set(LPDU.CF_PrioLow);
        req.lpdu.control.set(LPDU.CF_First);
        req.lpdu.npdu.tpci = TPCI.DataUnackReqPDU;
        
        try {
            // Also checked inside send, but checking here makes an extended frame fail before any
            // waiter is queued.
            validityCheckForSend(req);

            // Waits for the local confirm of the frame to the same destination with the rate limit
            // applied. Success means a confirm arrived without the send error flag.
            L_Data_con res = (L_Data_con) transfer(req, new AsyncTransfer(L_Data_con.def) {
                @Override
                public boolean check(Payload payload) {
                    L_Data_con p = (L_Data_con) payload;
                    // With a null destination, any confirm is accepted.
                    return dstAddr == null || dstAddr.equals(p.lpdu.dstAddr);
                }
            }, 500, 250, true);
            if (res == null)
                return false;
            if (!res.lpdu.control.isSet(LPDU.CF_SendError)) {
                return true;
            }
            return false;
        } catch (IOException ioe) {
            // I/O errors, including the extended-frame rejection, are logged and reported as
            // false. The EMI check above is still thrown.
            log.error("Exception on L_Data: " + ioe.getMessage(), ioe);
            return false;
        }
    }


    /**
     * @param dstAddr - group to send data
     * @param apci - Application Protocol Control Information <b>not TPCI</b>
     * @param smallData - optional to data buffer (in this case first byte of buf not considered)
     * @return true if sent and confirmed without error
     * @throws IOException 
     */
    @Override
    public boolean L_Data(EibAddr dstAddr, int apci, int smallData, byte[] data, int off, int len) throws IOException {
        // Raw variant: the caller supplies apci, smallData and data bytes directly. Unlike the
        // EibData variant, nothing is packed into the APCI here.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);

        L_Data_req req = (L_Data_req)L_Data_req.def.getPayload();
        req.lpdu.frameType = LPDU.FrameType_Data;
        req.lpdu.dstAddr = dstAddr;
        if (dstAddr != null) {
            req.lpdu.npdu.setGroupAddress(dstAddr.isGroupAddress());
        } else {
            req.lpdu.npdu.setGroupAddress(false);
        }
        req.lpdu.npdu.apci = apci;
        req.lpdu.npdu.smallData = smallData;
        if (data != null && len > 0) {
            // Copies len bytes into the NPDU's own buffer, which must be at least len long.
            System.arraycopy(data, off, req.lpdu.npdu.data.getData(), 0, len);
            req.lpdu.npdu.data.setSize(len);
        } else {
            req.lpdu.npdu.data.setSize(0);
        }
        req.lpdu.control.set(LPDU.CF_DataFrame);
        req.lpdu.control.set(LPDU.CF_PrioLow);
        req.lpdu.control.set(LPDU.CF_First);
        req.lpdu.npdu.tpci = TPCI.DataUnackReqPDU;
        
        try {
            validityCheckForSend(req);
            
            L_Data_con res = (L_Data_con) transfer(req, new AsyncTransfer(L_Data_con.def) {
                @Override
                public boolean check(Payload payload) {
                    L_Data_con p = (L_Data_con) payload;
                    return dstAddr == null || dstAddr.equals(p.lpdu.dstAddr);
                }
            }, 500, 250, true);
            if (res == null)
                return false;
            if (!res.lpdu.control.isSet(LPDU.CF_SendError)) {
                return true;
            }
            return false;
        } catch (IOException ioe) {
            log.error("Exception on L_Data: " + ioe.getMessage(), ioe);
            return false;
        }
    }

    /**
     * @param lpdu
     * @return true if sent and confirmed without error
     * @throws IOException 
     */
    @Override
    public boolean L_Data(LPDU lpdu) throws IOException {
        // Sends the caller's frame fields as given, without setting priority or TPCI, so connect
        // and disconnect requests keep their own TPCI. No _checkEmi call is made here, and send
        // still fails when no EMI type is set.
        L_Data_req req = (L_Data_req)L_Data_req.def.getPayload();
        req.lpdu.set(lpdu);
        
        try {
            validityCheckForSend(req);
            
            L_Data_con res = (L_Data_con) transfer(req, new AsyncTransfer(L_Data_con.def) {
                @Override
                public boolean check(Payload payload) {
                    L_Data_con p = (L_Data_con) payload;
                    // Matches on the destination of the caller's LPDU. A null destination accepts
                    // any confirm.
                    return lpdu.dstAddr == null || lpdu.dstAddr.equals(p.lpdu.dstAddr);
                }
            }, 500, 250, true);
            if (res == null)
                return false;
            if (!res.lpdu.control.isSet(LPDU.CF_SendError)) {
                return true;
            }
            return false;
        } catch (IOException ioe) {
            log.error("Exception on L_Data: " + ioe.getMessage(), ioe);
            return false;
        }
    }

    /**
     * Get Current Cached Local Address, read from the interface when not cached yet.
     * 
     * @return Cached device <b>Local Address</b> or null.
     */
    @Override
    public final EibAddr getLocalAddress() {
        // Reads the individual address once and caches it. A failed read returns -1, which is not
        // cached, so the next call reads again.
        if (localAddress == null) {
            try {
                // Read through PC_GET_VAL_Word, so this blocks for up to about 500 ms and needs
                // the worker running.
                int addr = PC_GET_VAL_Word(0x0117); // individual address
                if (addr >= 0) {
                    localAddress = new EibAddr(false, addr);
                }
            } catch (IOException ioe) {
                log.error("Unable to get Local Address!", ioe);
            }
        }
        return localAddress;
    }

    /**
     * An interrupt only cuts the pause short. Thread.sleep clears the interrupt flag when it
     * throws, and the flag is not restored.
     */
    private static void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ie) { }
    }

    /**
     * Writes the individual address of the interface and verifies it.
     * 
     * @param addr - local address to set.
     * @param force - set even if <b>addr</b> is already the current address
     * @throws IOException 
     */
    @Override
    public final void setLocalAddress(EibAddr addr, boolean force) throws IOException {
        // A null address does nothing.
        if (addr == null)
            return ;
        // Without force, a current address equal to addr skips all writes. This may first trigger
        // a read of the address.
        if (!force) {
            EibAddr prevAddr = getLocalAddress();
            if (prevAddr != null && prevAddr.equals(addr))
                return ;
        }
        final int PROG_MODE = 0x0116;
        final int INDIVIDUAL_ADDRESS = 0x0117;
        final int DOM_ADDR = 0x010D;
        try {
            // The address write happens between setting 0x0116 to 1 and back to 0, with 250 ms
            // pauses so the interface can apply each step.
            PC_SET_VAL_Byte(PROG_MODE, 1);
            delay(250);
            PC_SET_VAL_Word(INDIVIDUAL_ADDRESS, addr.getAddress());
            delay(250);
            // Read back for checking. A mismatch, including a failed read that gives -1, only logs
            // a warning, and addr is still cached below.
            int tst = PC_GET_VAL_Word(INDIVIDUAL_ADDRESS);
            if (tst != addr.getAddress())
                log.warn("Unable to set Local Address! Verify failed!");
            PC_SET_VAL_Byte(PROG_MODE, 0);
            delay(250);
            PC_SET_VAL_Byte(DOM_ADDR, 255);
            // Cached only after every write returned. An IOException leaves the old cached address
            // in place and is rethrown.
            localAddress = addr;
        } catch (IOException ioe) {
            log.error("Unable to set Local Address!", ioe);
            throw ioe;
        }
    }

    /**
     * Set out <b>Rate limitation
     * 
     * @param maxBitsPerSecondRate - &lt;=0 - no limiting (unlimited transfers)
     */
    @Override
    public final void setTransmissionRate(int maxBitsPerSecondRate) {
        // Replaced under the send lock, so the limiter cannot change while a send is using it.
        // Each call creates a new bucket with no earlier history.
        synchronized (payloadSendBuffer) {
            if (maxBitsPerSecondRate <= 0) {
                rateLimiter = null;
            } else {
                rateLimiter = new TokenBucket(2250, maxBitsPerSecondRate);
            }
        }
    }

    /**
     * Set out <b>Delay Between Commands</b>, limited to 500 ms
     * 
     * @param millis - .LE 0 - no limiting (unlimited transfers)
     */
    @Override
    public final void setSendDelay(long millis) {
        // Clamped to 0..500 ms. For example, 800 becomes 500 and -5 becomes 0.
        synchronized (payloadSendBuffer) {
            if (millis < 0) {
                sendDelay = 0;
            } else if (millis > 500) {
                sendDelay = 500;
            } else {
                sendDelay = millis;
            }
        }
    }

    /**
     * Set out <b>Delay Between Last Recv and Send</b>, limited to 100 ms
     * 
     * @param millis - .LE 0 - no limiting (unlimited transfers)
     */
    @Override
    public final void setSendAfterSilence(long millis) {
        // Clamped to 0..100 ms. For example, 250 becomes 100 and -1 becomes 0.
        synchronized (payloadSendBuffer) {
            if (millis < 0) {
                sendAfterSilence = 0;
            } else if (millis > 100) {
                sendAfterSilence = 100;
            } else {
                sendAfterSilence = millis;
            }
        }
    }
    
    @Override
    public boolean groupValueWrite(EibAddr grpAddr, EibData data) throws IOException {
        // A null or non-group address, or null data, throws NullPointerException before anything
        // is sent.
        if (grpAddr == null || data == null || !grpAddr.isGroupAddress())
            throw new NullPointerException("grpAddr is invalid or data=null");

        // L_Data packs values of up to 6 bits into the APCI. Larger values go in the data field.
        return L_Data(grpAddr, APCI.GroupValueWrite, data);
    }
    
    @Override
    public boolean groupValueReadRequest(EibAddr grpAddr) throws IOException {
        // A null or non-group address throws NullPointerException.
        if (grpAddr == null || !grpAddr.isGroupAddress())
            throw new NullPointerException("grpAddr is invalid");

        // A read request carries no data, so only the APCI goes out.
        return L_Data(grpAddr, APCI.GroupValueRead, null);
    }
    
    @Override
    public DeviceConnection connectToDevice(EibAddr phyAddress, boolean keepAlive) throws IOException {
        // A transport connection needs link mode, because the worker only acknowledges sequenced
        // frames from the device in that mode.
        _checkEmi(EMI_MASK_EMI1 | EMI_MASK_EMI2);
        if (getActiveMode() != MODE_LINK)
            throw new IOException("EibConnection is not in LINK_MODE! Imposible to create connection to Device!");
        if (phyAddress == null || phyAddress.isGroupAddress())
            throw new IOException("Invalid Eib Address (physical) " + phyAddress);

        synchronized (connections) {
            // An existing connection is returned without a new connect request, whatever keepAlive
            // is set to.
            if (connections.containsKey(phyAddress)) {
                return connections.get(phyAddress);
            }
        }

        LPDU lpdu = new LPDU();
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = phyAddress;
        lpdu.npdu.tpci = TPCI.connectReq();
        // True means the interface confirmed sending the connect frame without a send error. The
        // device's own answer is not awaited here.
        if (L_Data(lpdu)) {
            if (EibConnection.log.isDebugEnabled()) {
                EibConnection.log.debug("Connect OK:" + lpdu);
            }
            
            DeviceConnection result = null;
            // Checked again under the lock because another thread may have connected in the
            // meantime. The first connection stored is kept and returned to both callers.
            synchronized (connections) {
                result = connections.get(phyAddress);
                if (result == null) {
                    result = new DeviceConnectionHelper(this, phyAddress, keepAlive);
                    connections.put(phyAddress, result);
                }
            }
            return result;
        }
        if (EibConnection.log.isDebugEnabled()) {
            EibConnection.log.debug("Connect Fail:" + lpdu);
        }
        return null;
    }

    /**
     * All disconnect callbacks goes here...
     * 
     * @param con
     */
    protected void disconnectFromDevice(DeviceConnectionHelper con) {
        // Sends a disconnect request and then removes the table entry whatever the outcome. A
        // false result or an I/O error from the send is ignored, so the local cleanup still runs.
        if (con == null)
            return ;
        LPDU lpdu = new LPDU();
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = con.deviceAddress;
        lpdu.npdu.tpci = TPCI.disconnectReq();
        try {
            if (L_Data(lpdu)) {
                if (EibConnection.log.isDebugEnabled()) {
                    EibConnection.log.debug("DisConnect OK:" + lpdu);
                }
            } else {
                if (EibConnection.log.isDebugEnabled()) {
                    EibConnection.log.debug("DisConnect Fail:" + lpdu);
                }
            }
        } catch (IOException ioe) {
            
        }
        // remove the connection so it can be explicitly reconnected
        synchronized (connections) {
            // Done under the table's lock, like the worker's shutdown cleanup, so both never
            // detach a connection at the same time.
            connections.remove(con.deviceAddress);
            con.con = null;
            if (con.keepAliveTask != null) {
                con.keepAliveTask.cancel();
                con.keepAliveTask = null;
            }
        }
    }
    
    
    /**
     * KNXUSB SUpport only
     * 
     * @param payload
     * @return true if the payload must be confirmed before the next one is sent
     */
    private boolean flowRequireConfirm(Payload payload) {
        // Only data requests and memory read requests need a confirm before the next such send.
        // Memory writes go out without waiting. Wrappers are unpacked recursively to reach the
        // command.
        if (payload instanceof EmiCommand) {
            if (payload instanceof L_Data_req)
                return true;
            if (payload instanceof PC_GetValue_req)
                return true;
            return false;
        }
        if (payload instanceof KnxUsbPayload) {
            return flowRequireConfirm(((KnxUsbPayload) payload).body);
        }
        if (payload instanceof EmiPayload) {
            return flowRequireConfirm(((EmiPayload) payload).data);
        }
        return false;        
    }
    
    /**
     * KNXUSB SUpport only
     * 
     * @param payload
     * @return true if the payload is a confirm frame
     */
    private boolean flowIsConfirm(Payload payload) {
        // Counterpart of flowRequireConfirm: L_Data_con and PC_GetValue_con are the replies to the
        // two command types that need a confirm. Wrappers are unpacked the same way.
        if (payload instanceof EmiCommand) {
            if (payload instanceof L_Data_con)
                return true;
            if (payload instanceof PC_GetValue_con)
                return true;
            return false;
        }
        if (payload instanceof KnxUsbPayload) {
            return flowIsConfirm(((KnxUsbPayload) payload).body);
        }
        if (payload instanceof EmiPayload) {
            return flowIsConfirm(((EmiPayload) payload).data);
        }
        return false;        
    }

    /**
     * Throws for extended data frames, including ones inside KnxUsb and EMI wrappers. All other
     * payloads pass without change.
     */
    private void validityCheckForSend(Payload payload) throws IOException {
        if (payload instanceof L_Data_req) {
            L_Data_req req = (L_Data_req)payload;
            req.lpdu.getSize();
            if (req.lpdu.isExtDataFrame()) {
                throw new IOException("ExtData frames are not supported by EMI1/EMI2!");
            }
        }
        if (payload instanceof KnxUsbPayload) {
            validityCheckForSend(((KnxUsbPayload) payload).body);
        }
        if (payload instanceof EmiPayload) {
            validityCheckForSend(((EmiPayload) payload).data);
        }
    }

}
