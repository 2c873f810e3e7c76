package com.welrator.eibbus.spi;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.DeviceConnection;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.spi.emi.APCI;
import com.welrator.eibbus.spi.emi.LPDU;
import com.welrator.eibbus.spi.emi.L_Data_ind;
import com.welrator.eibbus.spi.emi.L_Data_req;
import com.welrator.eibbus.spi.emi.TPCI;
import com.welrator.payload.Payload;

import java.io.IOException;
import java.util.Random;
import java.util.TimerTask;

/**
 * Handles request and response exchanges with one bus device addressed through an
 * EibConnectionHelper. Each operation builds an L_Data_req frame for deviceAddress and sends it on
 * con. Reads wait through con.transfer, with an anonymous AsyncTransfer that accepts the matching
 * response type, within 500 ms. The methods share a 4-bit sequence counter, cached mask version
 * and system state, and keepAliveTime. Every successful read updates keepAliveTime. When
 * keep-alive is enabled, a timer task sends a system-state memory read once the device has been
 * idle too long. The reply arrives through onData, which refreshes the same state. close cancels
 * the task and detaches from con.
 */
public class DeviceConnectionHelper implements DeviceConnection
{

    /**
     * Swallows IOException so that a failed or closed connection does not throw out of the shared
     * timer thread.
     */
    protected class KeepAliveTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                keepAlive();
            }
            catch (IOException e)
            {
            }
        }

    }

    protected EibConnectionHelper con;
    protected EibAddr deviceAddress;
    protected boolean keepAlive;
    protected KeepAliveTask keepAliveTask = null;

    private final static long KEEPALIVE_TASK_INTERVAL = 1000;
    /**
     * KEEPALIVE_TIME is 4000 ms. keepAlive subtracts the task interval again, so a probe is due
     * after more than 3000 ms without traffic.
     */
    private final static long KEEPALIVE_TIME = 3000 + KEEPALIVE_TASK_INTERVAL;
    /**
     * In keepAliveTime, maskVersion, systemState and systemStateTime, -1 means not yet known. With
     * keepAliveTime at -1, the first keep-alive run always sends.
     */
    protected long keepAliveTime = -1;
    protected int maskVersion = -1;
    protected int systemState = -1;
    protected long systemStateTime = -1;

    protected int sequence = 0;

    /**
     * Returns the current sequence value and advances it, wrapping within 0..15. For example, it
     * returns 15, the counter becomes 16, and that is reset to 0. It is synchronized because the
     * timer thread and callers both draw numbers from it.
     */
    private synchronized final int getSequence()
    {
        int res = sequence++;
        if (sequence > 15) sequence = 0;
        return res;
    }

    protected DeviceConnectionHelper(EibConnectionHelper con, EibAddr device, boolean keepAlive)
    {
        this.con = con;
        this.deviceAddress = device;
        this.keepAlive = keepAlive;
        if (keepAlive)
        {
            keepAliveTask = new KeepAliveTask();
            Random rnd = new Random(System.currentTimeMillis());
            // A random first delay of 500 to 1499 ms, then one run every 1000 ms.
            EibBus.getTimer().scheduleAtFixedRate(keepAliveTask, 500 + rnd.nextInt(1000), KEEPALIVE_TASK_INTERVAL);
        }
    }

    /**
     * Returns true when the frame was handled here: transport acks, a disconnect request, or a
     * memory response that covers the system-state byte. Any other frame is logged and returns
     * false.
     */
    protected boolean onData(LPDU message)
    {
        if (message.isTransportAck()) return true;
        if (message.isDataFrame() || message.isExtDataFrame())
        {
            // A disconnect request closes this connection.
            if (message.npdu.isControl() && message.npdu.tpci == TPCI.DisconnectReqPDU)
            {
                close();
                return true;
            }
            if (message.npdu.isData() && message.npdu.apci == APCI.MemoryResponse)
            {
                int adr = message.npdu.data.getUnsignedShort(0);
                int len = message.npdu.smallData;
                // Picks up address 96 (0x60) from a memory response that covers it, e.g. adr 0x5C
                // with len 5 gives offset 4 after the two address bytes.
                if (adr <= BCU.RAMB_SystemState && adr + len > BCU.RAMB_SystemState)
                {
                    systemState = message.npdu.data.getByte(2 + BCU.RAMB_SystemState - adr) & 0xFF;
                    systemStateTime = System.currentTimeMillis();
                    keepAliveTime = systemStateTime;
                    return true;
                }
            }
        }
        log.error("onData( " + message + " );");
        return false;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#close()
     */
    public synchronized void close()
    {
        if (keepAliveTask != null)
        {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        if (con != null)
        {
            con.disconnectFromDevice(this);
            con = null;
        }
    }

    /**
     * For internal use only
     *
     * @throws IOException
     */
    public void keepAlive() throws IOException
    {
        // A local copy, as close() on another thread may clear the field after the check.
        EibConnectionHelper con = this.con;
        _check();
        long now = System.currentTimeMillis();
        // Worked example: after a reply at time t, the next probe goes out at the first task run
        // where now - t exceeds 3000 ms.
        if (now - keepAliveTime > KEEPALIVE_TIME - KEEPALIVE_TASK_INTERVAL)
        {
            L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
            LPDU lpdu = req.lpdu;
            lpdu.frameType = LPDU.FrameType_Data;
            lpdu.dstAddr = deviceAddress;
            lpdu.npdu.tpci = TPCI.dataReq(getSequence(), APCI.MemoryRead);
            lpdu.npdu.apci = APCI.MemoryRead;
            // Requests one byte. The data holds only the 2-byte address, as setSize(2) shows.
            lpdu.npdu.smallData = 1;
            lpdu.npdu.data.setShort(0, BCU.RAMB_SystemState);
            lpdu.npdu.data.setSize(2);
            con.send(req, true);
        }
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#isConnected()
     */
    public final boolean isConnected()
    {
        return con != null && con.isConnected();
    }

    private final void _check() throws IOException
    {
        if (!isConnected())
        {
            throw new IOException("connection is closed!");
        }
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#getMaskVersion()
     */
    public int getMaskVersion() throws IOException
    {
        _check();
        // The mask version is fetched only until one read succeeds. A timeout leaves it at -1, so
        // the next call retries.
        if (maskVersion < 0)
        {
            L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
            LPDU lpdu = req.lpdu;
            lpdu.frameType = LPDU.FrameType_Data;
            lpdu.dstAddr = deviceAddress;
            // Sent as an unacknowledged request, so no sequence number is used.
            lpdu.npdu.tpci = TPCI.dataUnackReq(APCI.DeviceDescriptorRead);
            lpdu.npdu.apci = APCI.DeviceDescriptorRead;
            Payload res = con.transfer(req, new AsyncTransfer(null)
            {
                @Override
                public boolean check(Payload payload)
                {
                    if (payload.getDef() == L_Data_ind.def)
                    {
                        if (((L_Data_ind) payload).lpdu.npdu.apci == APCI.DeviceDescriptorResponse)
                            return true;
                    }
                    return false;
                }
            }, 500, true);

            // A null result means no DeviceDescriptorResponse was accepted in time.
            if (res != null)
            {
                lpdu = ((L_Data_ind) res).lpdu;
                maskVersion = lpdu.npdu.data.getUnsignedShort(0);
            }
        }
        return maskVersion;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#getSystemState()
     */
    public int getSystemState() throws IOException
    {
        long now = System.currentTimeMillis();
        // A value read less than 500 ms ago is returned without bus traffic. Failure returns -1
        // and keeps the old cache.
        if (systemState >= 0 && now - systemStateTime < 500) return systemState;
        byte[] buf = new byte[1];
        if (readMemory(BCU.RAMB_SystemState, buf, 0, 1))
        {
            systemState = buf[0] & 0xFF;
            systemStateTime = now;
            return systemState;
        }
        return -1;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#readMemory(int, byte[], int, int)
     */
    public boolean readMemory(int address, byte[] buf, int off, int len) throws IOException
    {
        _check();
        // len must be 1..12; any other value throws NullPointerException before anything is sent.
        if (len < 1 || len > 12) throw new NullPointerException("BUG! len < 1 || len > 12");
        L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
        LPDU lpdu = req.lpdu;
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = deviceAddress;
        lpdu.npdu.tpci = TPCI.dataReq(getSequence(), APCI.MemoryRead);
        lpdu.npdu.apci = APCI.MemoryRead;
        lpdu.npdu.smallData = len;
        lpdu.npdu.data.setShort(0, address);
        lpdu.npdu.data.setSize(2);

        Payload res = con.transfer(req, new AsyncTransfer(null)
        {
            @Override
            public boolean check(Payload payload)
            {
                if (payload.getDef() == L_Data_ind.def)
                {
                    if (((L_Data_ind) payload).lpdu.npdu.apci == APCI.MemoryResponse) return true;
                }
                return false;
            }
        }, 500, true);
        if (res != null)
        {
            lpdu = ((L_Data_ind) res).lpdu;
            int adr = lpdu.npdu.data.getUnsignedShort(0);
            // The response must echo the requested address and length. Otherwise false is returned
            // and buf is left untouched.
            if (adr != address) return false;
            if (lpdu.npdu.smallData != len) return false;
            // The payload bytes follow the 2-byte address echo.
            System.arraycopy(lpdu.npdu.data.getData(), 2, buf, off, len);
            keepAliveTime = System.currentTimeMillis();
            // A successful read that covers the system-state byte also refreshes that cache, as
            // onData does.
            if (adr <= BCU.RAMB_SystemState && adr + len > BCU.RAMB_SystemState)
            {
                systemState = lpdu.npdu.data.getByte(2 + BCU.RAMB_SystemState - adr) & 0xFF;
                systemStateTime = keepAliveTime;
            }
            return true;
        }
        return false;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#writeMemory(int, byte[], int, int)
     */
    public boolean writeMemory(int address, byte[] buf, int off, int len) throws IOException
    {
        _check();
        if (len < 1 || len > 12) throw new NullPointerException("BUG! len < 1 || len > 12");
        L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
        LPDU lpdu = req.lpdu;
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = deviceAddress;
        lpdu.npdu.tpci = TPCI.dataReq(getSequence(), APCI.MemoryWrite);
        lpdu.npdu.apci = APCI.MemoryWrite;
        lpdu.npdu.smallData = len;
        lpdu.npdu.data.setShort(0, address);
        // Layout: 2 address bytes, then the len data bytes, each masked to unsigned.
        lpdu.npdu.data.setSize(2 + len);
        for (int i = 0; i < len; i++)
            lpdu.npdu.data.setByte(2 + i, buf[off + i] & 0xFF);
        // Only sent; true is returned without waiting for any device response.
        con.send(req, true);
        // Clears the system-state cache when the written range reaches the state address, so
        // getSystemState reads it again.
        if (address <= BCU.RAMB_SystemState && address + len >= BCU.RAMB_SystemState)
        {
            systemState = -1;
            systemStateTime = -1;
        }
        return true;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#writeMemoryBit(int, byte[], byte[], int, int)
     */
    public boolean writeMemoryBit(int address, byte[] andBuf, byte[] xorBuf, int off, int len) throws IOException
    {
        _check();
        // len must be 1..5. Each byte needs both an AND and an XOR mask.
        if (len < 1 || len > 5) throw new NullPointerException("BUG! len < 1 || len > 5");
        L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
        LPDU lpdu = req.lpdu;
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = deviceAddress;
        lpdu.npdu.tpci = TPCI.dataReq(getSequence(), APCI.MemoryBitWrite);
        lpdu.npdu.apci = APCI.MemoryBitWrite;
        // Layout: length byte, 2 address bytes, len AND masks, then len XOR masks. For example,
        // len 5 gives a size of 13.
        lpdu.npdu.data.setByte(0, len);
        lpdu.npdu.data.setShort(1, address);
        lpdu.npdu.data.setSize(3 + len * 2);
        for (int i = 0; i < len; i++)
        {
            lpdu.npdu.data.setByte(3 + i, andBuf[off + i] & 0xFF);
            lpdu.npdu.data.setByte(3 + len + i, xorBuf[off + i] & 0xFF);
        }
        con.send(req, true);
        if (address <= BCU.RAMB_SystemState && address + len >= BCU.RAMB_SystemState)
        {
            systemState = -1;
            systemStateTime = -1;
        }
        return true;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#readADC(int, int)
     */
    public double readADC(int channel, int readCount) throws IOException
    {
        _check();
        // channel travels in smallData and readCount in a single data byte, which gives these
        // ranges.
        if (channel < 0 || channel > 63) throw new NullPointerException("BUG! channel < 0 || channel > 63");
        if (readCount < 1 || readCount > 255)
            throw new NullPointerException("BUG! readCount < 1 || readCount > 255");
        L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
        LPDU lpdu = req.lpdu;
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = deviceAddress;
        lpdu.npdu.tpci = TPCI.dataReq(getSequence(), APCI.AdcRead);
        lpdu.npdu.apci = APCI.AdcRead;
        lpdu.npdu.smallData = channel;
        lpdu.npdu.data.setByte(0, readCount);
        lpdu.npdu.data.setSize(1);

        Payload res = con.transfer(req, new AsyncTransfer(null)
        {
            @Override
            public boolean check(Payload payload)
            {
                if (payload.getDef() == L_Data_ind.def)
                {
                    if (((L_Data_ind) payload).lpdu.npdu.apci == APCI.AdcResponse) return true;
                }
                return false;
            }
        }, 500, true);
        if (res != null)
        {
            lpdu = ((L_Data_ind) res).lpdu;
            // A response for another channel, or a count of zero, yields NaN; the zero check
            // avoids a division by zero.
            if (lpdu.npdu.smallData != channel) return Double.NaN;
            int cnt = lpdu.npdu.data.getUnsignedByte(0);
            if (cnt == 0) return Double.NaN;
            // The device returns a summed reading and a count, and the average is returned. For
            // example, adc 300 with cnt 2 gives 150.0.
            int adc = lpdu.npdu.data.getUnsignedShort(1);
            keepAliveTime = System.currentTimeMillis();
            return ((double) adc) / cnt;
        }
        return Double.NaN;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#readEibBusVoltage(int)
     */
    public double readEibBusVoltage(int readCount) throws IOException
    {
        // Reads ADC channel 1 and scales it by 0.15. For example, an average of 150.0 gives 22.5.
        // NaN is passed through unchanged.
        double res = readADC(1, readCount);
        if (!Double.isNaN(res)) return res * 0.15;
        return res;
    }

    /*
     *  (non-Javadoc)
     * @see com.welrator.eibbus.DeviceConnection#restartApplication()
     */
    public boolean restartApplication() throws IOException
    {
        _check();
        L_Data_req req = (L_Data_req) L_Data_req.def.getPayload();
        LPDU lpdu = req.lpdu;
        lpdu.frameType = LPDU.FrameType_Data;
        lpdu.dstAddr = deviceAddress;
        lpdu.npdu.tpci = TPCI.dataReq(getSequence(), APCI.Restart);
        lpdu.npdu.apci = APCI.Restart;
        // Restart carries no data, and true is returned right after sending.
        lpdu.npdu.data.setSize(0);
        con.send(req, true);
        return true;
    }
}
