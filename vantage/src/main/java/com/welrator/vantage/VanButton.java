package com.welrator.vantage;

import com.welrator.eib.VarDef;
import com.welrator.eib.ctrl.ProducerHelper;

/**
 * A keypad button. Its status is the state of its LED, reported as an output.
 */
public class VanButton extends VanLoadBase {

	protected transient ProducerHelper outLed;

	/**
	 * Built on the first call and then reused, so a later change of vid or name does not rename
	 * the definitions.
	 */
	private transient VanIODef[] iodefs = null;

	public VanButton() {
		initialize();
	}

	/**
	 * The helper is transient, so readResolve has to call this again after XML loading.
	 */
	private void initialize() {
		outLed = new ProducerHelper(VarDef.BOOL, null /*IOMtr*/, false /*autoroute*/);
	}

	protected Object readResolve() {
		initialize();

		return this;
	}

	@Override
	public String getLoadType() {
		return "Button";
	}

	@Override
	protected void processStatus(String[] args) {
		try {
			// The LED state is read from the third field, as the loads read their level.
			outLed.set(Double.valueOf(args[2]).doubleValue() != 0);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public synchronized VanIODef[] getIODefs() {
		if (iodefs == null) {
			// For vid 12 this gives the id "Button12.led" and the short name "Button12.LED".
			String p = "Button" + vid + ".";
			iodefs = new VanIODef[] { new VanIODef(p + "led", getName() + " LED", p + "LED", 4, null, outLed) };
		}
		return iodefs;
	}

	@Override
	public String toString() {
		return "Button[ vid=" + vid + " name='" + name + "' ]";
	}
}
