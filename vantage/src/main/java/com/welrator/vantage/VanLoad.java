/*
 * Models a dimmable load that takes commands from the EIB side and reports its level back. One
 * input sends a level clamped to 0..100 and another maps on and off to 100 and 0, each as a LOAD
 * command through the project's protocol, and both do nothing while no connected protocol exists.
 * Status replies carry the level as the third argument, which is published on a level output and
 * an is-on output. The IO helpers are transient and are rebuilt by initialize from both
 * constructors and from readResolve.
 */
package com.welrator.vantage;

import com.welrator.eib.VarDef;
import com.welrator.eib.ctrl.ProducerHelper;
import com.welrator.eib.ctrl.VarBooleanHelper;
import com.welrator.eib.ctrl.VarDoubleHelper;

import java.io.IOException;

public class VanLoad extends VanLoadBase {

	protected String loadType = null;
	/**
	 * The last level reported, kept only in memory.
	 */
	protected transient Number value;

	public VanLoad() {
		initialize();
	}

	public VanLoad(int vid, int master, String name, int area, String loadType) {
		super(vid, master, name, area);

		this.loadType = loadType;

		initialize();
	}

	private void initialize() {
		input = new VarDoubleHelper(null /*IOMtr*/, false /*autoroute*/) {
			@Override
			protected void onData(long hint, double data) {
				VanProto proto = vantage.getProto();
				if (proto == null || !proto.isConnected())
					return;

				// Clamps before sending; e.g. 130 goes out as LOAD with 100.0 and -5 as 0.0.
				if (data < 0)
					data = 0;
				else if (data > 100)
					data = 100;

				try {
					proto.send("LOAD " + vid + " " + data + "\n", null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		};

		inOnOff = new VarBooleanHelper(null /*IOMtr*/, false /*autoroute*/) {
			@Override
			protected void onData(long hint, boolean data) {
				VanProto proto = vantage.getProto();
				if (proto == null || !proto.isConnected())
					return;

				if (data) {
					try {
						proto.send("LOAD " + vid + " 100\n", null);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				} else {
					try {
						proto.send("LOAD " + vid + " 0\n", null);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		};

		output = new ProducerHelper(VarDef.FLOAT, null /*IOMtr*/, false /*autoroute*/);
		outIsOn = new ProducerHelper(VarDef.BOOL, null /*IOMtr*/, false /*autoroute*/);
	}

	protected Object readResolve() {
		initialize();

		return this;
	}

	@Override
	public String getLoadType() {
		return loadType;
	}

	public void setLoadType(String loadType) {
		this.loadType = loadType;
	}

	protected void onStatus(Number value) {
		VanDef.log.debug("Load[" + vid + "].onStatus( " + value + " )");

		this.value = value;

		// A null level is stored but leaves both outputs unchanged; any level above zero counts as
		// on, e.g. 0.5 gives true.
		if (value != null) {
			output.set(value.doubleValue());
			outIsOn.set(value.doubleValue() > 0);
		}
	}

	@Override
	protected void processStatus(String[] args) {
		try {
			// The level is the third token; a short array or a non-numeric token is caught and
			// printed, so the outputs keep their previous values.
			onStatus(Double.valueOf(args[2]));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "Load[ vid=" + vid + " name='" + name + "' ]";
	}

	/*
	 * IO Definitions
	 */

	protected transient VarDoubleHelper input;
	protected transient VarBooleanHelper inOnOff;

	protected transient ProducerHelper output;
	protected transient ProducerHelper outIsOn;

	private transient VanIODef[] iodefs = null;

	@Override
	public synchronized VanIODef[] getIODefs() {
		if (iodefs != null)
			return iodefs;

		String p = "Load" + vid + ".";

		iodefs = new VanIODef[4];

		// 2 = input, 4 = output
		iodefs[0] = new VanIODef(p + "set",
				getName() + " Set",
				p + "Set",
				2, input, null);

		iodefs[1] = new VanIODef(p + "onOff",
				getName() + " Set On/Off",
				p + "Set On/Off",
				2, inOnOff, null);

		iodefs[2] = new VanIODef(p + "status",
				getName() + " Status",
				p + "Status",
				4, null, output);

		iodefs[3] = new VanIODef(p + "isOn",
				getName() + " Is On Status",
				p + "IsOnStatus",
				4, null, outIsOn);

		return iodefs;
	}
}
