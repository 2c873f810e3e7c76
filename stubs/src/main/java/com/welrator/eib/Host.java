/*
 * Stand-in for the host program that loads plug-ins (the host is not here): a short main that
 * loads a plug-in project, dumps it, starts it, lists its IO definitions, then reads lines
 * "<io id> <value>" from standard input into the inputs and prints each output whose value
 * changed. It stops the plug-in on q or at the end of its input.
 *
 * Usage: Host <plug-in class> <project file>
 */
package com.welrator.eib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Host {

	private final EibVirtualDevice device;
	private final Map<String, Object> shown = new HashMap<String, Object>();
	private long hint = 0;

	public Host(EibVirtualDevice device) {
		this.device = device;
	}

	/** Loads a project through the plug-in class's configXStream(null) and fromXML. */
	public static EibVirtualDevice load(String pluginClass, File project) throws Exception {
		Class<?> cls = Class.forName(pluginClass);
		Object xstream = null;
		for (Method m : cls.getMethods())
			if (m.getName().equals("configXStream") && m.getParameterTypes().length == 1)
				xstream = m.invoke(null, new Object[] { null });
		if (xstream == null)
			throw new IllegalArgumentException(pluginClass + " has no configXStream");
		return (EibVirtualDevice) xstream.getClass().getMethod("fromXML", File.class).invoke(xstream, project);
	}

	public synchronized void ctrl(int event) {
		device.onCtrl(++hint, event, null);
	}

	/** Puts a value into an input; false when there is no such input or it can't take the value. */
	public synchronized boolean put(String id, String value) {
		EibVirtualConsumer c = device.getConsumer(id);
		if (c == null)
			return false;
		try {
			c.put(++hint, value);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/** Prints each output whose value changed since the last call. */
	public synchronized void printChanges(PrintStream out) {
		for (Iterator it = device.getIODefsIterator(); it.hasNext();) {
			EibVirtualDevice.IODef d = (EibVirtualDevice.IODef) it.next();
			if (d.getProducer() == null)
				continue;
			Object v = d.getProducer().getValue();
			if (v != null && !v.equals(shown.get(d.getId()))) {
				shown.put(d.getId(), v);
				out.println(d.getId() + " = " + v);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("Usage: Host <plug-in class> <project file>");
			return;
		}
		EibVirtualDevice device = load(args[0], new File(args[1]));
		try {
			device.getClass().getMethod("dump", PrintStream.class).invoke(device, System.out);
		} catch (NoSuchMethodException e) {
			System.out.println(device.getDisplayName());
		}
		final Host host = new Host(device);
		host.ctrl(1);
		System.out.println("IO definitions:");
		for (Iterator it = device.getIODefsIterator(); it.hasNext();)
			System.out.println("  " + it.next());
		Thread watcher = new Thread("Host outputs") {
			public void run() {
				while (!isInterrupted()) {
					host.printChanges(System.out);
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equalsIgnoreCase("q"))
				break;
			String[] parts = line.split("\\s+");
			if (parts.length != 2 || !host.put(parts[0], parts[1]))
				System.out.println("Usage: <input id> <value>, or q");
		}
		Thread.sleep(300);
		watcher.interrupt();
		host.ctrl(2);
		Thread.sleep(300);
		System.out.println("Stopped.");
	}
}
