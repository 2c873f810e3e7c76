package com.welrator.vantage;

/**
 * A keypad. It stands in the loads list for the topology, but has no status and no inputs or
 * outputs of its own: its buttons are loads of their own.
 */
public class VanKeypad extends VanLoadBase {

	public VanKeypad() {
	}

	@Override
	public String getLoadType() {
		return "Keypad";
	}

	@Override
	protected void processStatus(String[] args) {
	}

	@Override
	public VanIODef[] getIODefs() {
		// Returns an empty array rather than null, so VanDef's collection loop adds nothing for a
		// keypad.
		return new VanIODef[0];
	}

	@Override
	public String toString() {
		return "Keypad[ vid=" + vid + " name='" + name + "' ]";
	}
}
