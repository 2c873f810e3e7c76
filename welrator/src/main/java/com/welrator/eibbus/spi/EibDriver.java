/*
 * EibDriver is the driver contract: list interfaces, optionally filtered by type, and open a
 * connection, optionally with debug enabled.
 */
package com.welrator.eibbus.spi;

import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;

import java.io.IOException;

public interface EibDriver
{
  public EibInterface[] findInterfaces();
  public EibInterface[] findInterfaces(int type);
  public EibConnection connect(EibInterface iface) throws IOException;
  public EibConnection connect(EibInterface iface, boolean debug) throws IOException;
}
