/*
 * Holds a Vantage project as a virtual device: masters, areas, loads, categories and tasks sit in
 * lists, and each one added is also put in a registry keyed by its vid and given a back-reference
 * to this project. Areas and categories form trees by parent vid, with 0 as the root, which the
 * filtered iterators and dump walk. After XStream rebuilds the lists from XML, readResolve refills
 * the transient registry and builds the IO definitions from the loads. At run time a protocol
 * connection is made lazily from host and port; on connect each load of a known kind is queried in
 * turn, and later status messages are routed by vid to the matching load or task.
 */
package com.welrator.vantage;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.TreeMarshallingStrategy;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.welrator.eib.EibContainer;
import com.welrator.eib.EibObj;
import com.welrator.eib.EibVirtualConsumer;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.EibVirtualProducer;
import com.welrator.eib.ObjId;
import com.welrator.logger.LoggerOld;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves both as the device seen by the EIB side and as the listener of its own protocol
 * connection.
 */
public class VanDef extends EibObj implements EibVirtualDevice, VanProto.ProtoListener {
	protected static final LoggerOld log = LoggerOld.getLogger(VanDef.class);

	protected String version;
	protected String name;

	protected String host;
	/**
	 * Zero or less means no port was set, so getProto uses the protocol constructor that takes
	 * only the host.
	 */
	protected int port = 0;
	/**
	 * Transient, so it is never written to XML; getProto creates it on first use.
	 */
	protected transient VanProto proto = null;

	public VanDef() {
		super(ObjId.genId());

		initialize();
	}

	/**
	 * The null check keeps a registry that is already filled, so postInit runs only when the
	 * registry is first made: once for a constructed project, and once for a project rebuilt from
	 * XML, whose transient fields start out null.
	 */
	private void initialize() {
		if (registry != null)
			return;

		registry = new HashMap<>();

		postInit();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/*
	 * Objects
	 */

	protected transient Map<Integer, VanObj> registry;

	/**
	 * An object with a vid already present replaces the earlier one in the registry, though both
	 * stay in their lists; the back-reference is what lets an object reach getProto.
	 */
	private void register(VanObj obj) {
		synchronized (registry) {
			registry.put(obj.getVid(), obj);

			obj.vantage = this;
		}
	}

	/**
	 * Returns null for an unknown vid, which onReceivedStatus uses to drop status for objects
	 * outside the project.
	 */
	public VanObj get(int vid) {
		synchronized (registry) {
			return registry.get(vid);
		}
	}

	/**
	 * Topology
	 */

	protected final ArrayList<VanMaster> masters = new ArrayList<VanMaster>();
	/**
	 * The lists keep insertion order and are what gets written to XML; the registry is only
	 * rebuilt from them.
	 */
	protected final ArrayList<VanArea> areas = new ArrayList<VanArea>();
	protected final ArrayList<VanLoadBase> loads = new ArrayList<VanLoadBase>();

	/**
	 * Each add both registers the object and appends it to its list; readResolve repeats the
	 * registration for lists read from XML.
	 */
	public void add(VanMaster master) {
		register(master);
		masters.add(master);
	}

	public void add(VanArea area) {
		register(area);
		areas.add(area);
	}

	public Iterator<VanMaster> getMasters() {
		return masters.iterator();
	}

	/**
	 * A null parent selects root areas, those whose parent vid is 0; e.g. with an area of vid 12,
	 * getAreas of it yields the areas whose parent is 12.
	 */
	public Iterator<VanArea> getAreas(VanArea parent) {
		final int parentVID = parent != null ? parent.vid : 0;

		return new FilterIterator<VanArea>(areas.iterator()) {
			@Override
			protected boolean filter(VanArea item) {
				return item.parent == parentVID;
			}
		};
	}

	public void add(VanLoadBase load) {
		register(load);
		loads.add(load);
	}

	public Iterator<VanLoadBase> getLoads() {
		return loads.iterator();
	}

	/**
	 * A null area gives only loads whose area vid is 0, not every load; the overload without
	 * arguments returns all of them.
	 */
	public Iterator<VanLoadBase> getLoads(VanArea area) {
		final int areaVID = area != null ? area.vid : 0;

		return new FilterIterator<VanLoadBase>(loads.iterator()) {
			@Override
			protected boolean filter(VanLoadBase item) {
				return item.area == areaVID;
			}
		};
	}

	/**
	 * Logical
	 */

	protected final ArrayList<VanCat> categories = new ArrayList<VanCat>();
	protected final ArrayList<VanTask> tasks = new ArrayList<VanTask>();

	public void add(VanCat category) {
		register(category);
		categories.add(category);
	}

	/**
	 * Same filtering as getAreas, by parent vid, with null meaning the root categories.
	 */
	public Iterator<VanCat> getCategories(VanCat parent) {
		final int parentVID = parent != null ? parent.vid : 0;

		return new FilterIterator<VanCat>(categories.iterator()) {
			@Override
			protected boolean filter(VanCat item) {
				return item.parent == parentVID;
			}
		};
	}

	public void add(VanTask task) {
		register(task);
		tasks.add(task);
	}

	/**
	 * A null category gives the tasks whose category vid is 0.
	 */
	public Iterator<VanTask> getTasks(VanCat category) {
		final int categoryVID = category != null ? category.vid : 0;

		return new FilterIterator<VanTask>(tasks.iterator()) {
			@Override
			protected boolean filter(VanTask item) {
				return item.category == categoryVID;
			}
		};
	}

	/*
	 * Deserialization
	 */

	protected Object readResolve() {
		// XStream calls this after reading a project: the lists arrive filled but the registry and
		// back-references are transient, so each object is registered again here before any status
		// can be routed by vid.
		initialize();

		for (VanMaster obj : masters) {
			register(obj);
		}

		for (VanArea obj : areas) {
			register(obj);
		}

		for (VanLoadBase obj : loads) {
			register(obj);
		}

		for (VanCat obj : categories) {
			register(obj);
		}

		for (VanTask obj : tasks) {
			register(obj);
		}

		// Building the definitions here means the first lookup from the EIB side finds them ready.
		this.getIODefs(); // precompute 

		return this;
	}

	/*
	 * Monitor
	 */

	@Override
	protected EibContainer[] getContainers() {
		return null;
	}

	/*
	 * Interfaces
	 */

	@Override
	public String getDisplayName() {
		return getDevName();
	}

	@Override
	public String getDevTypeName() {
		return "Vantage Project";
	}

	@Override
	public String getDevTypeShortName() {
		return "Vantage";
	}

	@Override
	public String getDevName() {
		// Falls back to the text <null>, so getDisplayName never returns null.
		return name != null ? name : "<null>";
	}

	@Override
	public void setDevName(String newName) {
		this.name = newName;
	}

	/**
	 * The project exposes no IO groups, only the flat list of IO definitions below.
	 */
	@Override
	public int getIOGroupsCount() {
		return 0;
	}

	@Override
	public Iterator getIOGroupsIterator() {
		return Collections.EMPTY_LIST.iterator();
	}

	@Override
	public IOGroup getIOGroup(int index) {
		return null;
	}

	/**
	 * Built once by getIODefs and reused afterwards; loads added later are not included.
	 */
	private transient IODefs iodefs = null;

	/**
	 * Synchronized so that concurrent first callers build a single set; each load adds its
	 * definitions in list order, and a load returning null or an empty array adds nothing.
	 */
	private synchronized IODefs getIODefs() {
		if (iodefs == null) {
			iodefs = new IODefs(this);

			for (VanLoadBase obj : loads) {
				IODef[] defs = obj.getIODefs();

				if (defs != null && defs.length > 0) {
					for (IODef d : defs) {
						iodefs.addIODef(d);
					}
				}
			}
		}

		return iodefs;
	}

	/**
	 * Each IO accessor delegates to the shared IODefs, so any of them may be the first call that
	 * builds it.
	 */
	@Override
	public Iterator getIODefsIterator() {
		return getIODefs().getIODefsIterator();
	}

	@Override
	public int getIODefsCount() {
		return getIODefs().getIODefsCount();
	}

	@Override
	public IODef getIODef(String name) {
		return getIODefs().getIODef(name);
	}

	@Override
	public IODef getIODef(int index) {
		return getIODefs().getIODef(index);
	}

	@Override
	public EibVirtualProducer getProducer(String name) {
		return getIODefs().getProducer(name);
	}

	@Override
	public EibVirtualConsumer getConsumer(String name) {
		return getIODefs().getConsumer(name);
	}

	@Override
	public EibVirtualProducer getProducer(int index) {
		return getIODefs().getProducer(index);
	}

	@Override
	public EibVirtualConsumer getConsumer(int index) {
		return getIODefs().getConsumer(index);
	}

	/*
	 * Control
	 */

	private transient long prevEventHint = -1;
	/**
	 * Volatile because it is written while handling a stop event and read while handling a later
	 * start, possibly on another thread.
	 */
	private transient volatile Thread stopThread = null;

	/**
	 * An event whose hint is not greater than the last one seen is ignored, so a repeated or
	 * reordered control call never acts twice. Only the hint check is synchronized, so start and
	 * stop themselves run outside the lock; a start waits for a stop still running.
	 */
	@Override
	public void onCtrl(long hint, int event, Object data) {
		synchronized (this) {
			if (hint <= prevEventHint)
				return;

			prevEventHint = hint;
		}

		// Event 1 starts the protocol and event 2 stops it; any other event value does nothing
		// beyond recording its hint.
		switch (event) {
		case 1:
			// A stop deferred by an earlier event ends first, so it cannot undo this start.
			Thread pendingStop = stopThread;
			if (pendingStop != null) {
				try {
					pendingStop.join();
				} catch (InterruptedException ie) {
					// Restores the interrupt flag and goes on to start without waiting any longer.
					Thread.currentThread().interrupt();
				}
			}
			start();
			break;

		case 2:
			// The stop runs on a thread of its own so the caller of onCtrl is not held while the
			// protocol stops; keeping it in stopThread lets a later start join it.
			stopThread = new Thread(new Runnable() {
				@Override
				public void run() {
					stop();
				}
			});
			stopThread.start();
			break;
		}
	}

	@Override
	public boolean onIdle() {
		return false;
	}

	/*
	 * Helpers
	 */

	private static abstract class FilterIterator<T extends VanObj> implements Iterator<T> {

		/**
		 * Looks one item ahead: curNext holds the next item that passed filter, or null once the
		 * source is used up, so hasNext is a null check.
		 */
		private Iterator<T> iter;
		private T curNext;

		FilterIterator(Iterator<T> iter) {
			this.iter = iter;

			// Prefetching here means filter runs on the source as soon as the iterator is created.
			curNext = _next();
		}

		@Override
		public boolean hasNext() {
			return curNext != null;
		}

		@Override
		public T next() {
			// Past the end, next returns null rather than throwing.
			if (curNext != null) {
				T res = curNext;
				curNext = _next();
				return res;
			}

			return null;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		protected abstract boolean filter(T item);

		/**
		 * Skips source items that fail the filter and returns the first that passes, or null when
		 * none is left.
		 */
		private T _next() {
			while (iter.hasNext()) {
				T item = iter.next();

				if (filter(item))
					return item;
			}

			return null;
		}
	}

	/*
	 * Dump
	 */

	public void dump(PrintStream out) {
		// Prints masters flat, then the area tree and the category tree from their roots, with two
		// more spaces of indent per level.
		out.println("Vantage ver=" + version);

		out.println("  Master Controllers:");

		for (VanMaster master : masters) {
			out.println("    " + master);
		}

		out.println("  Topology:");

		Iterator<VanArea> rootAreas = getAreas(null);

		while (rootAreas.hasNext()) {
			VanArea area = rootAreas.next();

			out.println("    " + area);
			dump(out, "      ", area);
		}


		out.println("  Logical:");

		Iterator<VanCat> rootCats = getCategories(null);

		while (rootCats.hasNext()) {
			VanCat cat = rootCats.next();

			out.println("    " + cat);
			dump(out, "      ", cat);
		}
	}

	/**
	 * Prints an area's loads before its child areas and recurses into each child; e.g. a root area
	 * prints at four spaces, its loads and child areas at six, and that child's loads at eight.
	 */
	private void dump(PrintStream out, String prefix, VanArea area) {
		{
			Iterator<VanLoadBase> loads = getLoads(area);
			while (loads.hasNext()) {
				VanLoadBase load = loads.next();

				out.println(prefix + load);
			}
		}

		{
			Iterator<VanArea> areas = getAreas(area);
			while (areas.hasNext()) {
				VanArea next = areas.next();

				out.println(prefix + next);
				dump(out, prefix + "  ", next);
			}
		}
	}

	/**
	 * Same order for categories: tasks first, then child categories, recursively.
	 */
	private void dump(PrintStream out, String prefix, VanCat cat) {
		{
			Iterator<VanTask> tasks = getTasks(cat);
			while (tasks.hasNext()) {
				VanTask task = tasks.next();

				out.println(prefix + task);
			}
		}

		{
			Iterator<VanCat> cats = getCategories(cat);
			while (cats.hasNext()) {
				VanCat next = cats.next();

				out.println(prefix + next);
				dump(out, prefix + "  ", next);
			}
		}
	}

	/*
	 * XML
	 */

	public static XStream configXStream(XStream xstream) {

		// Given null, builds an instance with tree marshalling and no references, so a shared
		// object is written out in full each time; an instance passed in keeps its own settings
		// and only gets the aliases.
		if (xstream == null) {
			xstream = new XStream(new Xpp3Driver());
			xstream.setMode(XStream.NO_REFERENCES);
			xstream.setMarshallingStrategy(new TreeMarshallingStrategy());
			// XStream refuses every class it is not told to allow: allow the project's own.
			xstream.allowTypesByWildcard(new String[] { "com.welrator.vantage.**" });
		}

		// The aliases fix the element names used in project XML, so renaming one stops existing
		// files from loading.
		xstream.alias("Vantage", VanDef.class);

		xstream.alias("VanArea", VanArea.class);
		xstream.alias("VanKeypad", VanKeypad.class);
		xstream.alias("VanLoad", VanLoad.class);
		xstream.alias("VanRelayBlind", VanRelayBlind.class);
		xstream.alias("VanButton", VanButton.class);

		xstream.alias("VanMaster", VanMaster.class);

		xstream.alias("VanCategory", VanCat.class);
		xstream.alias("VanTask", VanTask.class);

		// vid is written as an XML attribute on every VanObj subclass rather than as a child
		// element.
		xstream.useAttributeFor(VanObj.class, "vid");

		return xstream;
	}

	/**
	 * Run-time
	 */

	protected synchronized VanProto getProto() {
		// Creates the protocol once and caches it; with no host, or a blank one, it returns null
		// and creates nothing, so start and stop then do nothing, and a later call after the host
		// is set can still create it.
		if (proto == null) {
			if (host == null || host.trim().isEmpty())
				return null;

			if (port > 0)
				proto = new VanProto(host, port);
			else
				proto = new VanProto(host);

			// Registers the project for the protocol's connect and status callbacks.
			proto.setListener(this);
		}

		return proto;
	}

	/**
	 * Each control method goes through getProto, so the first start may be the call that creates
	 * the connection.
	 */
	public void start() {
		VanProto p = getProto();
		if (p == null)
			return;

		p.start();
	}

	public void stop(long joinTimeout) throws InterruptedException {
		VanProto p = getProto();
		if (p == null)
			return;

		p.stop(joinTimeout);
	}

	public void stop() {
		VanProto p = getProto();
		if (p == null)
			return;

		p.stop();
	}

	// Internal

	@Override
	public void onStart(VanProto proto) {
	}

	@Override
	public void onConnect(VanProto proto, String version) {
		// Each new connection starts a fresh pass over all loads; the pass sends one request at a
		// time, and each next request goes out only from the callback of the previous one.
		SyncProcessor sync = new SyncProcessor(getLoads());
		sync.syncNext();
	}

	/**
	 * Status for a vid not in the registry, or for an object that is neither a load nor a task, is
	 * dropped.
	 */
	@Override
	public void onReceivedStatus(int vid, String[] args) {
		// Status received proactively
		VanObj obj = get(vid);
		if (obj == null)
			return;

		if (obj instanceof VanLoadBase) {
			((VanLoadBase) obj).processStatus(args);
		} else if (obj instanceof VanTask) {
			((VanTask) obj).processStatus(args);
		}
	}

	@Override
	public void onDisconnect(VanProto proto) {
	}

	@Override
	public void onStop(VanProto proto) {
	}

	/**
	 * Walks the loads with one request in flight: syncNext sends a query for the next load of a
	 * known kind and keeps it as curLoad, and onResult or onError moves on, so each reply is
	 * applied to the load that was queried.
	 */
	private class SyncProcessor implements VanProto.AsyncResult {

		Iterator<VanLoadBase> syncLoads;
		VanLoadBase curLoad;

		SyncProcessor(Iterator<VanLoadBase> syncLoads) {
			this.syncLoads = syncLoads;
		}

		boolean syncNext() {
			// A dropped connection ends the pass; the next onConnect starts a new one.
			if (!proto.isConnected())
				return false;

			// Loads of other kinds are skipped without a request; the result is true only when a
			// request was sent, and false when the pass ended or sending failed.
			while (syncLoads.hasNext()) {
				curLoad = syncLoads.next();

				if (curLoad instanceof VanLoad) {
					try {
						// The query is the keyword, the vid and a newline, e.g. GETLOAD 17 for vid
						// 17, with this object as the callback for the reply.
						proto.send("GETLOAD " + curLoad.vid + "\n", this);
						return true;
					} catch (IOException ioe) {
						ioe.printStackTrace();
						return false;
					}
				} else if (curLoad instanceof VanButton) {
					try {
						proto.send("GETLED " + curLoad.vid + "\n", this);
						return true;
					} catch (IOException ioe) {
						ioe.printStackTrace();
						return false;
					}
				} else if (curLoad instanceof VanRelayBlind) {
					try {
						proto.send("GETBLIND " + curLoad.vid + "\n", this);
						return true;
					} catch (IOException ioe) {
						ioe.printStackTrace();
						return false;
					}
				}
			}
			return false;
		}

		@Override
		public void onResult(String[] args) {
			curLoad.processStatus(args);
			syncNext();
		}

		@Override
		public void onOutput(CharSequence line) {
		}

		@Override
		public void onError(int code, String error) {
			// An error for one load is logged and the pass goes on to the next load.
			log.debug("SYNC ERROR: code=" + code + " error=" + error);
			syncNext();
		}

	}
}
