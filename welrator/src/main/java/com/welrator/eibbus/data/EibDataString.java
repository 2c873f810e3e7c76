/*
 * Text read and write access for EIB data that holds a string value.
 */
package com.welrator.eibbus.data;

public interface EibDataString extends EibData {

    public String getString();

    public void setString(String strValue);
}
