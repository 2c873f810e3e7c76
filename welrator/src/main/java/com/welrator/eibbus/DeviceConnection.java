/*
 * Declares what a connection to a bus device offers: connection state and close, mask version and
 * system state queries, memory reads and writes over a buffer slice, ADC and bus-voltage readings,
 * and an application restart.
 */
package com.welrator.eibbus;

import com.welrator.logger.LoggerOld;

import java.io.IOException;

public interface DeviceConnection  {

    /**
     * Interface fields are implicitly static, so this one logger is shared by every
     * implementation.
     */
    public static final LoggerOld log = LoggerOld.getLogger(DeviceConnection.class.getName());


    public boolean isConnected();


    public void close();

    public int getMaskVersion() throws IOException;

    public int getSystemState() throws IOException;

    public boolean readMemory(int addr, byte[] xbuf, int xofs, int xlen) throws IOException;

    boolean writeMemory(int addr, byte[] xbuf, int xofs, int xlen) throws IOException;

    boolean writeMemoryBit(int addr, byte[] mask, byte[] xbuf, int xofs, int xlen) throws IOException;

    double readADC(int chan, int times) throws IOException;

    double readEibBusVoltage(int times) throws IOException;

    boolean restartApplication() throws IOException;

}
