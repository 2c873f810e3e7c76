/*
 * TestBusmon is a console program that tries each found interface in turn. Every interface that
 * accepts EMI1 is dumped, switched to bus-monitor mode, and printed frames until input stops.
 */
package com.welrator.eibbus.spi;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;
import com.welrator.eibbus.HandlerBusmon;
import com.welrator.eibbus.HandlerData;
import com.welrator.eibbus.spi.emi.LPDU;
import com.welrator.eibbus.spi.emi.L_Busmon_ind;

import java.io.IOException;

public class TestBusmon implements Runnable, HandlerBusmon, HandlerData
{

    public static void main(String[] args) {
	  TestBusmon test = new TestBusmon();
	  test.run();
  }
  
  public void run() {
	  EibInterface[] ifaces = EibBus.findInterfaces();
	  for (int i=0;ifaces!=null && i<ifaces.length;i++) {
		  EibInterface iface = ifaces[i];
		  System.out.println("Found EIB Interface: "+iface.getName());
		  System.out.println(iface.toString());
		  EibConnection con = null;
		  try {			  
		    con = iface.connect();
		    // Interfaces without EMI1, or that refuse to switch to it, are skipped with continue.
		    // The finally block still closes them.
		    if ((con.getSupportedEmiTypes()&EibConnection.EMI_MASK_EMI1)!=0) {
		      if (!con.setActiveEmiType(EibConnection.EMI_TYPE_EMI1)) {
		    	  System.out.println("Unable to set Active EMI Type to EMI1! Close Connection!");
		    	  continue;
		      }
				String info = BCU.dumpDevice(con);
				System.out.println("Device Info:");
				System.out.println(info);
				System.out.println("Start Busmon mode!");
				// The handler is registered before busmon mode is entered, so no early frames are
				// missed. It is removed again in finally.
				con.addBusmonHandler(this);
				con.setActiveMode(EibConnection.MODE_BUSMON);
				int b;
				// Blocks on stdin; a read error, the end of input or q/x ends monitoring for this
				// interface.
				while (true) {
				  try {
				    b = System.in.read();
				  } catch (IOException ioe) {
					  break;
				  }
				  if (b==-1 || b=='q' || b=='x' || b=='Q' || b=='X') break;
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
		       con.removeBusmonHandler(this);
		       con.close();
			}
		  }
		}				  
	}
		
	/**
	 * Prints each monitored frame. Returning false reports the frame as not consumed.
	 */
	public boolean onBusmon(L_Busmon_ind message) {
	    System.out.println(message.lpdu);
	    return false;
	}
	
	public boolean onData(LPDU message) {
		System.out.println("DATA:   "+message);
		return false;
  }
  
	
}
