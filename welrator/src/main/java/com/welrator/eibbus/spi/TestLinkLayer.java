/*
 * TestLinkLayer is an interactive console test for link-layer mode. For each interface, it
 * switches to EMI1, clears addresses and sets a local address. It then registers itself as data
 * handler and reads single keys from stdin. Each key sends group telegrams, dumps the device,
 * toggles program mode, switches mode, or runs device-connection reads. Received data is printed
 * by onData.
 */
package com.welrator.eibbus.spi;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.DeviceConnection;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibbus.HandlerData;
import com.welrator.eibbus.spi.emi.APCI;
import com.welrator.eibbus.spi.emi.LPDU;

import java.io.IOException;

public class TestLinkLayer implements Runnable, HandlerData {
	
  protected EibAddr myAddr = null;

  protected EibConnection con = null;
  
  
  /**
   * The address is always set here, so run takes the branch that writes it to the interface.
   */
  public TestLinkLayer() {
	  myAddr = new EibAddr(4, 5 ,6);
  }

  public static void main(String[] args) {
	  TestLinkLayer test = new TestLinkLayer();
	  test.run();
  }
  
  public void run() {
	  EibInterface[] ifaces = EibBus.findInterfaces();
	l1:	  for (int i=0;ifaces!=null && i<ifaces.length;i++) {
		  EibInterface iface = ifaces[i];
		  System.out.println("Found EIB Interface: "+iface.getName());
		  System.out.println(iface.toString());
		  con = null;
		  try {			  
		    con = iface.connect();
		    if ((con.getSupportedEmiTypes()&EibConnection.EMI_MASK_EMI1)!=0) {
		      if (!con.setActiveEmiType(EibConnection.EMI_TYPE_EMI1)) {
		    	  System.out.println("Unable to set Active EMI Type to EMI1! Close Connection!");
		    	  continue;
		      }
				String info = BCU.dumpDevice(con);
				System.out.println("Device Info:");
				System.out.println(info);
				// The 100 ms pauses separate the successive interface commands.
				BCU.clrAllAddrs(con);
				try {Thread.sleep(100);} catch (InterruptedException ie) {}
				if (myAddr!=null) {
					BCU.getMaskVer(con);
					try {Thread.sleep(100);} catch (InterruptedException ie) {}
					con.setLocalAddress(myAddr, true);
					try {Thread.sleep(100);} catch (InterruptedException ie) {}
				} else {
					// Only reached when myAddr is null; the address is then read from the
					// interface.
					myAddr = con.getLocalAddress();
				}
					System.out.println("My Address is "+myAddr);
				con.addDataHandler(this);
				con.setActiveMode(EibConnection.MODE_LINK);
				int b;				
				while (true) {
				  try {
				    b = System.in.read();
				  } catch (IOException ioe) {
					  // continue l1 moves to the next interface. The finally block still removes
					  // the handler and closes this connection.
					  continue l1;
				  }
				  if (b==-1 || b=='q' || b=='x' || b=='Q' || b=='X') continue l1;
				  if (b=='e' || b=='E') {
					  byte[] data = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
					  con.L_Data(new EibAddr(true,0,2,1), APCI.GroupValueWrite, -1, data, 0, data.length);
				  }
				  if (b=='s' || b=='S') {
					  // These L_Data calls pass a small value in the third argument with no data
					  // buffer. The calls above pass -1 and a byte array instead.
					  con.L_Data(new EibAddr(true,0,2,1), APCI.GroupValueWrite, 1, null, -1, -1);
				  }
				  if (b=='c' || b=='C') {
					  con.L_Data(new EibAddr(true,0,2,1), APCI.GroupValueWrite, 0, null, -1, -1);
				  }
				  if (b=='r' || b=='R') {
					  con.L_Data(new EibAddr(true,0,5,4), APCI.GroupValueRead, -1, null, -1, -1);
				  }
				  if (b=='1') {
					  con.L_Data(new EibAddr(true,0,5,3), APCI.GroupValueWrite, -1, new byte[]{0x40}, 0, 1);
				  }
				  if (b=='2') {
					  con.L_Data(new EibAddr(true,0,5,3), APCI.GroupValueWrite, -1, new byte[]{(byte)0x80}, 0, 1);
				  }
				  if (b=='3') {
					  con.L_Data(new EibAddr(true,0,5,3), APCI.GroupValueWrite, -1, new byte[]{(byte)0xc0}, 0, 1);
				  }
				  if (b=='4') {
					  con.L_Data(new EibAddr(true,0,5,2), APCI.GroupValueWrite, 0, null, -1, -1);
				  }
				  if (b=='5') {
					  con.L_Data(new EibAddr(true,0,5,2), APCI.GroupValueWrite, 1, null, -1, -1);
				  }
				  if (b=='6') {
					  con.L_Data(new EibAddr(true,0,5,2), APCI.GroupValueWrite, 2, null, -1, -1);
				  }
				  if (b=='7') {
					  con.L_Data(new EibAddr(true,0,5,2), APCI.GroupValueWrite, 3, null, -1, -1);
				  }
				  if (b=='d' || b=='D') {
					  info = BCU.dumpDevice(con);
					  System.out.println("Device Info:");
					  System.out.println(info);
					  System.out.println("My Address is: "+myAddr);
				  }
				  // Flips program mode based on the value the interface currently reports.
				  if (b=='p' || b=='P') {
					  if (con.getProgramMode()) {
						  con.setProgramMode(false);
					  } else {
						  con.setProgramMode(true);
					  }
				  }
				  if (b=='b' || b=='B') {
					  con.setActiveMode(EibConnection.MODE_BUSMON);
				  }
				  if (b=='l' || b=='L') {
					  con.setActiveMode(EibConnection.MODE_LINK);
				  }
				  if (b=='t' || b=='T') {
					  EibAddr dstAddr = new EibAddr(false,1,1,5);
					  new LPDU();
					  // Opens a keep-alive device connection. It then reads four 12-byte memory
					  // blocks, ADC channels 0..10 averaged over 2 reads, and a device dump. Each
					  // read reports failure without stopping the others.
					  DeviceConnection devCon = con.connectToDevice(dstAddr, true);
					  if (devCon!=null) {
						  System.out.println("DeviceDescriptor="+devCon.getMaskVersion());
						  byte[] buf = new byte[12];
						  if (devCon.readMemory(0x116, buf, 0, 12)) {
							  System.out.println("Memory: "+Util.toHexString(buf,0,12));
						  } else {
							  System.out.println("Unable to read!");
						  }
						  if (devCon.readMemory(0x122, buf, 0, 12)) {
							  System.out.println("Memory: "+Util.toHexString(buf,0,12));
						  } else {
							  System.out.println("Unable to read!");
						  }						  
						  if (devCon.readMemory(0x12e, buf, 0, 12)) {
							  System.out.println("Memory: "+Util.toHexString(buf,0,12));
						  } else {
							  System.out.println("Unable to read!");
						  }						  
						  if (devCon.readMemory(0x13a, buf, 0, 12)) {
							  System.out.println("Memory: "+Util.toHexString(buf,0,12));
						  } else {
							  System.out.println("Unable to read!");
						  }						  
						  for (int chan=0;chan<=10;chan++) {
							  double adc = devCon.readADC(chan, 2);
							  System.out.println("ADC"+chan+": "+adc);
						  }
						  String dump = BCU.dumpDevice(devCon);
						  System.out.println("Dump Device:\n"+dump);
					  }
				  }
				}				  
			} else {
		    	System.out.println("EMI1 is not supported! Close connection!");
		    	continue;
			}
		  } catch (IOException ioe) {
		    ioe.printStackTrace();
		  } finally {
			if (con!=null) {
		       System.out.println("Close Connection!");
		       con.removeDataHandler(this);
		       con.close();
			}
		  }
		} 
	  
  }
  
  /**
   * Prints received frames. Returning false reports them as not consumed.
   */
  public boolean onData(LPDU message)
  {
    System.out.println("DATA: "+message);
    return false;
  }
  
}
