package com.welrator.eibbus.data;

/**
 * Interface definition for ModeData. 
 * The Mode is an int value that represent a status of something (device, bus item, etc)
 * 
 *
 */
public interface EibDataMode {
    /**
     * Return the mode as an int
     * @return mode
     */
    public int getMode();
    
    /**
     * Set and update the mode information.
     * @param mode the mode
     */
    public void setMode(int mode);
}
