package com.welrator.eibbus.spi.emi;

import com.welrator.payload.Payload;

/**
 * This class is an abstract base class which all the EMI payloads extend.
 * It has the data members emi and data, which respectively identify the EMI
 * command and the data payload which is placed in the 'data' portion of the
 * EMI command.
 * 
 */
public abstract class EmiPayload extends Payload {
    public int emi;
    public EmiCommand data;

    public abstract int getEmiType();
    
    /**
     * Returned as the generic Payload type; the field itself holds an EmiCommand.
     */
    public final Payload getData() {
    	return data;
    }

    /**
     * Releases this payload, optionally releasing the contained data payload too.
     *
     * @param releaseData whether release data or not
     */
    public void doRelease(boolean releaseData) {
        // data is cleared even when it is not released, so the caller keeps sole ownership of the
        // contained payload in that case.
        if (releaseData && data != null)
            data.release();
        data = null;
        // Releases this payload only after its reference to data is dropped.
        release();
    }

}
