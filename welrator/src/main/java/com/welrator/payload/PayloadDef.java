/*
 * Describes one payload type as an ordered list of member definitions and drives them.
 * Construction links each member to the def; write and read walk the members in list order against
 * a DataOutput or DataInput, and getSize adds up their byte sizes. Payload objects are handed out
 * and taken back through a small pool kept per def, so callers get them with getPayload and return
 * them with Payload.release.
 */
package com.welrator.payload;

import com.welrator.logger.LoggerOld;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Ordering and hashing follow the payload class, while equality is identity.
 */
public abstract
class PayloadDef
    implements Comparable
{
// === CONST ==========================================================================================================
  private final static LoggerOld log = LoggerOld.getLogger(PayloadDef.class);
  /**
   * At most this many released payloads are kept for reuse; payloads released after that are left
   * to garbage collection.
   */
  private final static int CACHE_SIZE = 4;

// === VARIABLES ======================================================================================================
  private String           payloadName;
  private Class            payloadClass;
  private PayloadMemberDef payloadMembers[] = null;
  /**
   * Stack of reusable payloads: entries below cache_cnt are held, and cache_cnt is the next free
   * slot.
   */
  private Payload          cache[] = new Payload[CACHE_SIZE];
  private int              cache_cnt = 0;

// === CONSTRUCTOR ====================================================================================================
  protected PayloadDef(String name, Class payloadClass, PayloadMemberDef[] members)
  {
    this.payloadName = name;
    this.payloadClass = payloadClass;
    this.payloadMembers = members;
    // Linking runs in the constructor, so a member that names a missing or unsuitable field fails
    // as soon as the def is created rather than on the first read.
    _link();
    if (log.isDebugEnabled()) log.debug("Initialized PayloadDef: "+payloadName+", staticSize="+getStaticSize());
  }
// === METHODS ========================================================================================================
  // --- Internal Methods
  private void _link()
  {
    for (int i=0; i<payloadMembers.length; i++) {
      payloadMembers[i].link(this);
    }
  }

  // --- Abstract Methods
  public abstract Payload newPayload();

  // --- Custom Methods
  public synchronized Payload getPayload()
  {
    if (cache_cnt > 0) {
      // Pops the payload released most recently and clears its flag so that it can be released
      // again; its fields keep the values they last held.
      Payload res = cache[--cache_cnt];
      res.released = false;
      return res;
    } else {
      return newPayload();
    }
  }
  protected synchronized void release(Payload payload)
  {
    // When the pool is full, the payload is simply not kept.
    if (cache_cnt < CACHE_SIZE) {
      cache[cache_cnt++] = payload;
    }
  }

  public String getPayloadName()  { return payloadName;  }
  public Class  getPayloadClass() { return payloadClass; }

  public void prepareToWrite(Payload payload)
  {
    // override for your needs!!!
  }

  public void write(Payload payload, DataOutput out)
      throws IOException
  {
    // A null payload writes nothing.
    if (payload != null) {
      // Two passes: every member is prepared before the first byte is written.
      prepareToWrite(payload);
      int i;
      for (i=0; i<payloadMembers.length; i++) {
        payloadMembers[i].prepareToWrite(payload);
      }
      for (i=0; i<payloadMembers.length; i++) {
        payloadMembers[i].write(payload, out);
      }
    }
  }
  public int write(Payload payload, byte[] buf, int off, int len)
      throws IOException
  {
    PayloadDataOutput out = new PayloadDataOutput(buf, off, len);
    write(payload, out);
    return out.getWrittenBytes();
  }

  public Payload read(DataInput in, int available, Payload parentPayload, Payload payload)
      throws IOException
  {
    // The type check runs only when debug logging is on; otherwise a payload of the wrong type
    // shows up as the IllegalArgumentException from the members' reflective access, which is
    // logged below.
    if (log.isDebugEnabled() && !payloadClass.isInstance(payload)) {
      String msg = "BUG! payload: "+payload.getClass().getName()+" is not instance of "+payloadClass.getName();
      log.error(msg);
      throw new NullPointerException(msg);
    }

    int i, r, readed = 0;
    for (i=0; i<payloadMembers.length; i++) {
      // A member may throw PayloadReadedException to end the payload early; the remaining members
      // are then skipped and their fields keep their earlier values.
      try {

        // Each member gets the bytes still left after the earlier members, so 20 available minus a
        // 4-byte member leaves 16 for the next one.
        r = payloadMembers[i].read(in, available, parentPayload, payload);
        readed += r;
        available -= r;

      } catch (IllegalArgumentException iae) {
        log.error("BUG! Unable to read member '"+payloadMembers[i].getName()+"' in payload '"+this.payloadName+"'!", iae);
        throw iae;
      } catch (PayloadReadedException done) {
        // ignore
        break;
      } catch (IOException ioe) {
        // promote up
        if (log.isDebugEnabled()) log.debug("IOError, Unable to read member '"+payloadMembers[i].getName()+"' in payload '"+this.payloadName+"'!", ioe);
        throw ioe;
      }
    }

    // Returns the same object that was passed in, filled in place.
    return payload;
  }
  public Payload read(Payload parentPayload, Payload payload, byte[] buf, int off, int len)
      throws IOException
  {
    PayloadDataInput in = new PayloadDataInput(buf, off, len);
    // The window length also serves as the available count.
    return read(in, len, parentPayload, payload);
  }
  public Payload read(DataInput in, Payload parentPayload) throws IOException
  {
    // A plain DataInput has no known length, so available is passed as -1 and a payload is taken
    // from the pool.
    return read(in, -1, parentPayload, getPayload());
  }
  public Payload read(DataInput in) throws IOException
  {
    return read(in, -1, null, getPayload());
  }
  public Payload read(Payload parentPayload, byte[] buf, int off, int len) throws IOException
  {
    return read(parentPayload, getPayload(), buf, off, len);
  }
  public Payload read(byte[] buf, int off, int len) throws IOException
  {
    return read(null, getPayload(), buf, off, len);
  }

  public int getSize(Payload payload)
  {
    int i, s, result = 0;
    for (i=0; i<payloadMembers.length; i++) {
      s = payloadMembers[i].getSize(payload);
      // One negative member size makes the whole total -1; otherwise members of 1 and 4 bytes give
      // 5.
      if (s < 0) {
        return -1;
      }
      result += s;
    }
    return result;
  }
  public int getStaticSize()
  {
    // Members report their size without a payload instance, so a FieldUInt8 and a 3-element
    // FieldUInt32Array give 1+12=13.
    return getSize(null);
  }

  public String toString(Payload payload)
  {
    // Produces Name[ member; member ], for example Msg[ id=5; data[2]={1; ff} ].
    StringBuilder res = new StringBuilder();
    res.append(this.getPayloadName());
    res.append("[ ");
    for (int i=0; i<payloadMembers.length; i++) {
      if (i>0) {
        res.append("; ");
      }
      res.append(payloadMembers[i].toString(payload));
    }
    res.append(" ]");

    return res.toString();
  }

  public int hashCode()
  {
    // Hashing by payload class stays consistent with identity equality, because equal objects are
    // always the same object.
    return payloadClass.hashCode();
  }
  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    return false;
  }
  public int compareTo(Object o)
  {
    if (o == this) return 0;
    if (o == null) return 1;
    if (o instanceof PayloadDef) {
      // Defs are ordered by the name of their payload class; anything that is not a PayloadDef
      // sorts after this one.
      return this.payloadClass.getName().compareTo(((PayloadDef)o).payloadClass.getName());
    }
    return -1;
  }

}
