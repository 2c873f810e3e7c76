/*
 * Runs a console program that starts an EIBnet server with a control endpoint on port 50000 and
 * then works through every EIB interface that EibBus finds, one at a time. For each interface it
 * opens a connection and requires EMI1. It then clears addresses, assigns a local address,
 * switches to link mode, prints the device dump and hands the connection to the endpoint helper
 * until q or x is typed. The finally block detaches and closes each connection before the next
 * interface, and the server is stopped only once all interfaces are done.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibnet.spi.EibNetServerImpl;

import java.io.IOException;

public class Server implements Runnable {
	/**
	 * Address requested for the next interface: it starts as 1.1.0 and is replaced by the address
	 * read back from each device, and the request step is skipped whenever it is null.
	 */
	protected EibAddr myAddr = null;
	protected EibConnection con = null;
	
	public Server() {
		myAddr = new EibAddr(1, 1, 0);
	}
	
	public static void main(String[] args) {
		Server test = new Server();
		test.run();
	}
	
	public void run() {
		EibNetServer srv = new EibNetServerImpl();
		EibNetCtrlEndpServer endp = new EibNetCtrlEndpServerHelper("KNXNet/IP-Srv");
		srv.registerControlEndpoint(endp, 50000);
		srv.start();
		
		EibInterface[] ifaces = EibBus.findInterfaces();
		for (int i=0; ifaces!=null && i<ifaces.length; i++) {
			EibInterface iface = ifaces[i];
			System.out.println("Found EIB Interface: "+iface.getName());
			System.out.println(iface.toString());
			
			con = null;
			try {
				con = iface.connect(false);
				// EMI type 1 = EMI1
				if ((con.getSupportedEmiTypes() & EibConnection.EMI_MASK_EMI1) != 0) {
					if (!con.setActiveEmiType(EibConnection.EMI_TYPE_EMI1)) {
						System.out.println("Unable to set Active EMI Type to EMI1! Close Connection!");
						// Because this sits inside the try, continue still runs the finally block,
						// so the connection is detached and closed before the loop moves on.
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
					// Overwrites the requested address, so the next interface asks for whatever
					// this device reported.
					myAddr = con.getLocalAddress();
					System.out.println("My Address is "+myAddr);
					con.setActiveMode(EibConnection.MODE_LINK);
					try { Thread.sleep(250); } catch (InterruptedException ee) {}
					
					String info = BCU.dumpDevice(con);
					System.out.println("Device Info (after initialization):");
					System.out.println(info);
				
					((EibNetCtrlEndpServerHelper)endp).attachEibConnection(con, true);
					
					// Blocks until q or x (any case) is typed; a read error or the end of input also
					// ends the wait.
					int b;
					do {
						try {
							b = System.in.read();
						}
						catch (IOException ioe) {
							break;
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
				((EibNetCtrlEndpServerHelper)endp).attachEibConnection(null, true);
				// con stays null when connect throws, so only a connection that was actually
				// opened is closed here.
				if (con!=null) {
					System.out.println("Close EIB Connection!");
					con.close();
				}
			}
		}
		
		srv.stop();
	}
}
