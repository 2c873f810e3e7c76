/*
 * Converts an object to EibData through EibDataFactory, returning null for null input.
 */
package com.welrator.eibbus.data;

public final class EibDataConverter {

	private EibDataConverter() {
	}
	
	public final static EibData toEibData(Object src, int type, EibType eibType) {
		if (src == null) {
			return null;
		}
		
		return EibDataFactory.makeData(eibType, src);
	}
}
