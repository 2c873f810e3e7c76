/*
 * Console program like Server but without a control endpoint: an EibNetServer2 is handed each EIB
 * connection directly through setEib. For every interface found it opens the connection with
 * connect(true), requires EMI1, clears addresses, assigns and reads back the local address, enters
 * link mode and prints the device dump. It then starts the server and runs a key loop that can
 * dump the device, toggle program mode or switch bus mode. The finally block detaches the
 * connection with setEib(null) and closes it, and stop is called once after the last interface.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibnet.spi.EibNetServer2Impl;

import java.io.IOException;

public class Server2 implements Runnable {
	protected EibAddr myAddr = null;
	protected EibConnection con = null;
	
	public Server2() {
		myAddr = new EibAddr(1, 1, 0);
	}
	
	public static void main(String[] args) {
		Server2 test = new Server2();
		test.run();
	}
	
	public void run() {
		EibNetServer2 srv = new EibNetServer2Impl();
		
		EibInterface[] ifaces = EibBus.findInterfaces();
		for (int i=0; ifaces!=null && i<ifaces.length; i++) {
			EibInterface iface = ifaces[i];
			System.out.println("Found EIB Interface: "+iface.getName());
			System.out.println(iface.toString());
			
			con = null;
			try {
				con = iface.connect(true);
				// EMI type 1 = EMI1
				if ((con.getSupportedEmiTypes() & EibConnection.EMI_MASK_EMI1) != 0) {
					if (!con.setActiveEmiType(EibConnection.EMI_TYPE_EMI1)) {
						System.out.println("Unable to set Active EMI Type to EMI1! Close Connection!");
						// Being inside the try, continue still runs finally, which detaches the
						// connection from the server and closes it.
						continue;
					}
				
					BCU.clrAllAddrs(con);
					try { Thread.sleep(100); } catch (InterruptedException ee) {}
					if (myAddr!=null) {
						BCU.getMaskVer(con);
						try { Thread.sleep(100); } catch (InterruptedException ee) {}
						con.setLocalAddress(myAddr, true);
						try { Thread.sleep(100); } catch (InterruptedException ee) {}
					}
					// Replaces the requested address with the one the device reports, so a later
					// interface requests this value instead of 1.1.0.
					myAddr = con.getLocalAddress();
					System.out.println("My Address is "+myAddr);
					con.setActiveMode(EibConnection.MODE_LINK);
					try { Thread.sleep(250); } catch (InterruptedException ee) {}
					
					String info = BCU.dumpDevice(con);
					System.out.println("Device Info (after initialization):");
					System.out.println(info);
				
					// The connection is attached before start, and start is reached again for each
					// interface that gets this far, while stop runs only after the loop.
					srv.setEib(con);
					srv.start();
					
					// Keys: d dumps device info, p toggles program mode, b and l switch active
					// mode to 1 or 2, q or x or the end of input quits.
					int b;
					do {
						try {
							b = System.in.read();
						}
						catch (IOException ioe) {
							break;
						}
						
						if (b=='d' || b=='D') {
							String devInfo = BCU.dumpDevice(con);
							System.out.println("Device Info:");
							System.out.println(devInfo);
							// Prints myAddr as read back during setup, not a fresh query of the
							// device.
							System.out.println("My Address is: "+myAddr);
						}
						if (b=='p' || b=='P') {
							// Toggles from the mode the connection reports rather than from a
							// locally kept flag.
							if (con.getProgramMode()) {
								con.setProgramMode(false);
							}
							else {
								con.setProgramMode(true);
							}
						}
						if (b=='b' || b=='B') {
								con.setActiveMode(EibConnection.MODE_BUSMON);
						}
						if (b=='l' || b=='L') {
							con.setActiveMode(EibConnection.MODE_LINK);
						}
					}
					while (b!=-1 && b!='q' && b!='x' && b!='Q' && b!='X');
					
				}
				else {
					System.out.println("EMI1 is not supported! Close connection!");
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			finally {
				srv.setEib(null);
				if (con!=null) {
					System.out.println("Close EIB Connection!");
					con.close();
				}
			}
		}
		
		srv.stop();
	}
}
