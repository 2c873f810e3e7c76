/*
 * Stand-in for the host program's plug-in API: a virtual device, with its IO definitions, that
 * the host loads, starts and stops (onCtrl events 1 and 2).
 */
package com.welrator.eib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface EibVirtualDevice {

	public String getDisplayName();

	public String getDevTypeName();

	public String getDevTypeShortName();

	public String getDevName();

	public void setDevName(String newName);

	public int getIOGroupsCount();

	public Iterator getIOGroupsIterator();

	public IOGroup getIOGroup(int index);

	public Iterator getIODefsIterator();

	public int getIODefsCount();

	public IODef getIODef(String name);

	public IODef getIODef(int index);

	public EibVirtualProducer getProducer(String name);

	public EibVirtualConsumer getConsumer(String name);

	public EibVirtualProducer getProducer(int index);

	public EibVirtualConsumer getConsumer(int index);

	/**
	 * @param hint increasing event hint
	 * @param event 1 start, 2 stop
	 */
	public void onCtrl(long hint, int event, Object data);

	public boolean onIdle();

	/** A group of IO definitions. */
	public static interface IOGroup {
		public String getName();
	}

	/** One input (type 2, with a consumer) or output (type 4, with a producer). */
	public static class IODef {
		public static final int INPUT = 2, OUTPUT = 4;

		private final String id, name, shortName;
		private final int type;
		private final EibVirtualConsumer consumer;
		private final EibVirtualProducer producer;

		public IODef(String id, String name, String shortName, int type, EibVirtualConsumer consumer,
				EibVirtualProducer producer) {
			this.id = id;
			this.name = name;
			this.shortName = shortName;
			this.type = type;
			this.consumer = consumer;
			this.producer = producer;
		}

		public String getId() { return id; }
		public String getName() { return name; }
		public String getShortName() { return shortName; }
		public int getType() { return type; }
		public EibVirtualConsumer getConsumer() { return consumer; }
		public EibVirtualProducer getProducer() { return producer; }

		public String toString() {
			return id + (type == INPUT ? " (input) " : " (output) ") + name;
		}
	}

	/** The IO definitions of a device, by index and by id. */
	public static class IODefs {
		private final EibVirtualDevice device;
		private final List<IODef> defs = new ArrayList<IODef>();

		public IODefs(EibVirtualDevice device) {
			this.device = device;
		}

		public void addIODef(IODef def) {
			defs.add(def);
		}

		public Iterator getIODefsIterator() {
			return defs.iterator();
		}

		public int getIODefsCount() {
			return defs.size();
		}

		public IODef getIODef(String id) {
			for (IODef d : defs)
				if (d.getId().equals(id))
					return d;
			return null;
		}

		public IODef getIODef(int index) {
			return index >= 0 && index < defs.size() ? defs.get(index) : null;
		}

		public EibVirtualProducer getProducer(String id) {
			IODef d = getIODef(id);
			return d == null ? null : d.getProducer();
		}

		public EibVirtualConsumer getConsumer(String id) {
			IODef d = getIODef(id);
			return d == null ? null : d.getConsumer();
		}

		public EibVirtualProducer getProducer(int index) {
			IODef d = getIODef(index);
			return d == null ? null : d.getProducer();
		}

		public EibVirtualConsumer getConsumer(int index) {
			IODef d = getIODef(index);
			return d == null ? null : d.getConsumer();
		}
	}
}
