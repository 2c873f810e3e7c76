/*
 * Base for pooled message objects: a payload hands formatting, serialization and its return to the
 * pool to the PayloadDef that getDef supplies. The released flag records whether it has been
 * handed back since it was last taken from the pool.
 */
package com.welrator.payload;

import com.welrator.logger.LoggerOld;

import java.io.DataOutput;
import java.io.IOException;

public abstract
class Payload
{
// === CONST ==========================================================================================================
  protected final static LoggerOld log = LoggerOld.getLogger(Payload.class);

// === VARIABLES ======================================================================================================
  protected boolean released = false;
// === CONSTRUCTOR ====================================================================================================
  public Payload()
  {
  }
// === METHODS ========================================================================================================
  public abstract PayloadDef getDef();

  /**
   * Synchronized on the payload, so two racing releases cannot both pass the flag check; a second
   * release only logs, which keeps the same object from being cached twice.
   */
  public synchronized void release()
  {
    if (released) {
      log.error("Payload "+getDef().getPayloadName()+" is already RELEASED!");
    } else {
      released = true;
      getDef().release(this);
    }
  }
  public String toString()
  {
    return getDef().toString(this);
  }

  public final void write(DataOutput out)
      throws IOException
  {
    getDef().write(this, out);
  }
  /**
   * Returns how many bytes the def wrote into buf, starting at off.
   */
  public final int write(byte[] buf, int off, int len)
      throws IOException
  {
    return getDef().write(this, buf, off, len);
  }
}
