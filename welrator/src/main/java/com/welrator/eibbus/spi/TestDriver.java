/*
 * TestDriver is a console program that connects to each found interface. For each one that
 * switches to EMI1, it prints a device dump, then closes it.
 */
package com.welrator.eibbus.spi;

import com.welrator.eibbus.BCU;
import com.welrator.eibbus.EibBus;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.EibInterface;

import java.io.IOException;

public class TestDriver
{

  public static void main(String[] args) {
	  System.out.println("main() begin!");
 	  EibInterface[] ifaces = EibBus.findInterfaces();
	  for (int i=0;ifaces!=null && i<ifaces.length;i++) {
		  EibInterface iface = ifaces[i];
		  System.out.println("Found EIB Interface: "+iface.getName());
		  System.out.println(iface.toString());
		  EibConnection con = null;
		  try {			  
		    con = iface.connect();
		    // The EMI1 bit must be set in the supported mask, and the switch must succeed.
		    // Otherwise continue still passes through finally, which closes the connection.
		    if ((con.getSupportedEmiTypes()&EibConnection.EMI_MASK_EMI1)!=0) {
		      if (!con.setActiveEmiType(EibConnection.EMI_TYPE_EMI1)) {
		    	  System.out.println("Unable to set Active EMI Type to EMI1! Close Connection!");
		    	  continue;
		      }
				String info = BCU.dumpDevice(con);
				System.out.println("Device Info:");
				System.out.println(info);
		    } else {
		    	System.out.println("EMI1 is not supported! Close connection!");
		    	continue;
		    }
		  } catch (IOException ioe) {
		    ioe.printStackTrace();
		  } finally {
			  if (con!=null) {
				  System.out.println("Close Connection!");
				  con.close();
			  }
		  }
		}		
	  System.out.println("main() end!");
  }
}
