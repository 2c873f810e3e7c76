/*
 * AsyncTransfer is the base for a reply matcher that waits on a semaphore that starts unsignalled.
 * check decides whether an incoming payload is the awaited answer.
 */
package com.welrator.eibbus.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.util.Semaphore;

public abstract class AsyncTransfer extends Semaphore
{
    protected PayloadDef waitForDef = null;
    protected Payload waitFor = null;

    protected AsyncTransfer()
    {
        super(false);
    }

    protected AsyncTransfer(PayloadDef waitForDef)
    {
        super(false);

        this.waitForDef = waitForDef;
    }

    public abstract boolean check(Payload payload);
}
