/*
 * Base for members bound to a public array field of the payload class. link resolves and checks
 * the field once; read, write, getSize and toString then fetch the array through reflection and
 * pass it, with an element count, to subclass hooks that code the single elements. The count comes
 * from getArraySize, which returns a fixed value here and may be overridden by subclasses, and
 * getAtomSize gives the bytes per element.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract

class PayloadFieldArrayDef
    extends PayloadMemberDef
{
// === VARIABLES ======================================================================================================
  protected String fieldName;
  protected Field  field;
  /**
   * Element count used for coding and sizing, set apart from the real length of the array.
   */
  protected int    arraySize;
// === CONSTRUCTOR ====================================================================================================
  public PayloadFieldArrayDef(String fieldName, int arraySize)
  {
    this.fieldName = fieldName;
    this.arraySize = arraySize;
  }
// === METHODS ========================================================================================================
  // --- Internal Methods
  protected void link(PayloadDef payloadDef)
  {
    super.link(payloadDef);

    try {
      // getDeclaredField sees only fields declared in the payload class itself, unlike the
      // getField lookup used for scalar fields, so an array field inherited from a superclass is
      // not found.
      field = payloadDef.getPayloadClass().getDeclaredField(fieldName);
    } catch (NoSuchFieldException nsfe) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+"! No Such Field '"+this.fieldName+"' ... please Check Source!");
      throw new NullPointerException();
    }
    // Each failed check logs and throws NullPointerException, which escapes from the PayloadDef
    // constructor.
    if (!Modifier.isPublic(field.getModifiers())) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+"! Field '"+this.fieldName+"' is not PUBLIC! ... please Check Source!");
      throw new NullPointerException();
    }
    if (!field.getType().isArray()) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+"! Field '"+this.fieldName+"' is not Array! ... please Check Source!");
      throw new NullPointerException();
    }
  }

  // --- Abstract Methods
  protected int getArraySize(Payload payload) { return arraySize; }
  protected abstract int getAtomSize(Payload payload);
  protected abstract void writeArray(Object array, int arraySize, DataOutput out)
      throws IOException;
  protected abstract int readArray(DataInput in, int available, Payload parentPayload, Object array, int arraySize)
      throws IOException;

  // --- Custom Methods
  protected void write(Payload payload, DataOutput out)
      throws IOException
  {
    try {
      Object array = field.get(payload);
      int arraySize = getArraySize(payload);
      // A length mismatch is only logged; writing still goes on with getArraySize elements.
      if (arraySize != Array.getLength(array)) {
        log.error("BUG int PayloadDef="+payloadDef.getPayloadName()+
                                           ", field="+fieldName+" Array Size is invalid!");
      }
      writeArray(array, arraySize, out);
    } catch (IllegalAccessException iae) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+
                                         ", field="+fieldName+" Illegal Access!");
      throw new NullPointerException();
    }
  }
  protected int read(DataInput in, int available, Payload parentPayload, Payload payload)
      throws IOException
  {
    try {
      // Reading fills the existing array in place; nothing here allocates or resizes it.
      Object array = field.get(payload);
      int arraySize = getArraySize(payload);
      if (arraySize != Array.getLength(array)) {
        log.error("BUG int PayloadDef="+payloadDef.getPayloadName()+
                                           ", field="+fieldName+" Array Size is invalid!");
      }
      // The subclass returns the byte count that PayloadDef.read subtracts from available.
      return readArray(in, available, parentPayload, array, arraySize);

    } catch (IllegalAccessException iae) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+
                                         ", field="+fieldName+" Illegal Access!");
      throw new NullPointerException();
    }
  }
  protected int getSize(Payload payload)
  {
    int atomSize = getAtomSize(payload);
    int arraySize = getArraySize(payload);
    // An atom size of zero or less, or a negative count, marks the size as unknown; otherwise 5
    // elements of 4 bytes give 20.
    if (atomSize <= 0 || arraySize < 0) {
      return -1;
    } else {
      return arraySize * atomSize;
    }
  }

  protected abstract String toStringAtom(Object array, int index);
  protected String toString(Payload payload)
  {
    StringBuilder res = new StringBuilder();
    res.append(fieldName);
    res.append('[');
    // The count in brackets is getArraySize, while the listed elements follow the real length of
    // the array, as in data[2]={1; ff}.
    res.append(getArraySize(payload));
    res.append("]=");

    Object val = null;
    // A failed field read is shown inline as <message> instead of being thrown.
    try { val = field.get(payload); } catch (Exception e) {
      res.append('<');
      res.append(e.getMessage());
      res.append('>');
      return res.toString();
    }
    if (val != null) {
      res.append("{");
      Object atom;
      int i, size = Array.getLength(val);
      for (i=0; i<size; i++) {
        if (i != 0) res.append("; ");
        // Array.get boxes primitives, so the null check only matters for arrays of objects.
        atom = Array.get(val, i);
        res.append((atom!=null) ? toStringAtom(val, i) : "<null>");
      }
      res.append('}');
    } else {
      res.append("<null>");
    }
    return res.toString();
  }
  protected String getName()
  {
    // The trailing [] marks array members in the error messages PayloadDef logs.
    return fieldName+"[]";
  }
}
