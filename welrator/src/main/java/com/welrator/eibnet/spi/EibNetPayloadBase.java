/*
 * Common parent type for all EibNet message bodies; release only delegates.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;

//KNXNET/IP
public abstract class EibNetPayloadBase extends Payload {

    @Override
    public void release() {
        super.release();
    }
}
