/*
 * Base for members bound to one public field of the payload class: link resolves the field once so
 * that subclasses can read and write it through reflection, and toString renders it as name=value.
 */
package com.welrator.payload;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract
class PayloadFieldDef
    extends PayloadMemberDef
{
// === VARIABLES ======================================================================================================
  protected String fieldName;
  protected Field  field;
// === CONSTRUCTOR ====================================================================================================
  public PayloadFieldDef(String fieldName)
  {
    this.fieldName = fieldName;
  }
// === METHODS ========================================================================================================
  // --- Internal Methods
  protected void link(PayloadDef payloadDef)
  {
    super.link(payloadDef);

    try {
      // getField finds public fields, inherited ones included; a missing name is logged and thrown
      // as NullPointerException while the PayloadDef is being built.
      field = payloadDef.getPayloadClass().getField(fieldName);
    } catch (NoSuchFieldException nsfe) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+"! No Such Field '"+this.fieldName+"' ... please Check Source!");
      throw new NullPointerException();
    }
    if (!Modifier.isPublic(field.getModifiers())) {
      log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+"! Field '"+this.fieldName+"' is not PUBLIC! ... please Check Source!");
      throw new NullPointerException();
    }
  }

  // --- Custom Methods
  protected String toString(Payload payload)
  {
    StringBuilder res = new StringBuilder();
    res.append(fieldName);
    res.append('=');

    Object val = null;
    // A failed read is shown as <message> in place of the value rather than thrown.
    try { val = field.get(payload); } catch (Exception e) {
      res.append('<');
      res.append(e.getMessage());
      res.append('>');
      return res.toString();
    }
    if (val != null) {
      // Primitive values arrive boxed, so an int field prints in decimal, as in id=5.
      res.append(val.toString());
    } else {
      res.append("<null>");
    }

    return res.toString();
  }

  protected String getName()
  {
    return fieldName;
  }
}
