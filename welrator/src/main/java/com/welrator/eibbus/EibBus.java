package com.welrator.eibbus;

import com.welrator.eibbus.spi.EibDriver;
import com.welrator.eibbus.spi.usb.EibDriverImpl;

import java.util.Timer;
import java.util.Vector;

/**
 * EIB/KNX Bus Service Provider class
 *
 */
public class EibBus {

	// Static drivers vector
	private static Vector drivers = new Vector();

	// Static constructor
	static {
		// Register driver, as USB by default
		try {
			// Any failure getting the default driver is swallowed so the class still loads.
			// findInterfaces then only reports what later registered drivers find.
			registerDriver(EibDriverImpl.getInstance());
		}
		catch (Exception e) {
			// Do nothing
		}
		// Timer
		timer = null;
	}
	


	//Private empty constructor
	private EibBus() {
	}

	/**
	 * Register an EIB/KNX Bus driver
	 *
	 * @param driver -- EibDriver instance
	 */
	public static synchronized void registerDriver(EibDriver driver) {
		// Removing first keeps a driver from being listed twice. Registering an already registered
		// driver moves it to the end of the search order.
		unregisterDriver(driver);
		drivers.add(driver);
	}

	/**
	 * Unregister an EIB/KNX Bus driver
	 *
	 * @param driver -- EibDriver instance
	 */
	public static synchronized void unregisterDriver(EibDriver driver) {
		drivers.remove(driver);
	}

	/**
	 * Return EIB interfaces found by registered drivers
	 *
	 * @return -- Array of EibInterface instances
	 */
	public static synchronized EibInterface[] findInterfaces() {
		Vector res = new Vector();
		for (int i = 0; i < drivers.size(); i++) {
			EibDriver d = (EibDriver)drivers.get(i);
			// A driver may return null when it has nothing. Results are concatenated in driver
			// registration order.
			EibInterface[] ia = d.findInterfaces();
			if (ia != null) {
				for (int j = 0; j < ia.length; j++) {
					res.add(ia[j]);
				}
			}
		}
		// Return array
		return (EibInterface[])res.toArray(new EibInterface[res.size()]);
	}

	/**
	 * Return EIB interfaces of specified type 
	 *
	 * @param ifaceType -- type of interface (EibInterface.T_XXX)
	 * @return -- Array of EibInterface instances
	 */
	public static synchronized EibInterface[] findInterfaces(int ifaceType) {
		Vector res = new Vector();
		for (int i = 0; i < drivers.size(); i++) {
			EibDriver d = (EibDriver)drivers.get(i);
			EibInterface[] ia = d.findInterfaces(ifaceType);
			if (ia != null) {
				for (int j = 0; j < ia.length; j++) {
					res.add(ia[j]);
				}
			}
		}
		// Return array
		return (EibInterface[])res.toArray(new EibInterface[res.size()]);
	}

	/**
	 * Shutdown thread
	 *
	 */
	private static class ShutdownThread extends Thread {

		/**
		 * Run shutdown thread
		 *
		 */
		public void run() {
			System.out.println("EibBus-ShutdownThread: Activated!");
			// Runs from the hook added in getTimer and cancels the shared timer on JVM exit.
			shutdownTimer();
		}

	};

	// Local shared timer
	private static Timer timer = null;

	/**
	 * Return shared timer
	 *
	 */
	public final synchronized static Timer getTimer() {
		// The timer and a shutdown hook are created together on first use. After shutdownTimer,
		// the next call creates a new timer and adds another hook.
		if (timer == null) {
			// Add shutdown hook
			Runtime.getRuntime().addShutdownHook(new ShutdownThread());
			// Start new timer
			timer = new Timer("EibBusTimer", true);
		}
		return timer;
	}

	/**
	 * Close shared timer
	 *
	 */
	public final synchronized static void shutdownTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
