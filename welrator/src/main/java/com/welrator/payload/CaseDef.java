/*
 * Pairs one or two constant flags with a PayloadDef to form a case entry. Entries are ordered by
 * const1 first and then by const2, using Flag.compareTo. The int constructors wrap raw values in
 * CaseFlag, while the Flag constructors store the given flags as they are. toString shows both
 * constants and the payload's name.
 */
package com.welrator.payload;

import com.welrator.util.Flag;

public class CaseDef implements Comparable {

    /**
     * Wraps a raw int as a Flag, with -1 as the second argument and the value's hex text (e.g.
     * 0x1F as "1f") as its name.
     */
    protected class CaseFlag extends Flag{
    protected CaseFlag(int bitvalue){
      super(bitvalue, -1, Integer.toHexString(bitvalue));
      } //constructor
    } //class CaseFlag

    protected Flag const1;
    protected Flag const2;
    protected PayloadDef payloadDef;

    public CaseDef(int const1, PayloadDef def){
    this.const1 = new CaseFlag(const1);
    this.const2 = null;
    this.payloadDef = def;
    } //constructor

    public CaseDef(int const1, int const2, PayloadDef def){
    this.const1 = new CaseFlag(const1);
    this.const2 = new CaseFlag(const2);
    this.payloadDef = def;
    } //constructor

    public CaseDef(Flag const1, PayloadDef def){
    this.const1 = const1;
    this.const2 = null;
    this.payloadDef = def;
    } //constructor

    public CaseDef(Flag const1, Flag const2, PayloadDef def){
    this.const1 = const1;
    this.const2 = const2;
    this.payloadDef = def;
    } //constructor

    /**
     * Returns 1 for null, so this entry counts as greater. Returns -1 for a non-CaseDef object.
     * When this side's constant is null but the other's is set, this side sorts first. Comparison
     * moves to const2 only when const1 ties.
     */
    public final int compareTo(Object o){
    if (o == null)
      return 1;
    else if (o instanceof CaseDef){
      CaseDef d = (CaseDef)o;
      if (const1 != null){
        int res = const1.compareTo(d.const1);
        if (res != 0)
          return res;
        } //if - (const1 != null)
      else if (d.const1 != null)
        return -1;
      if (const2 != null){
        int res = const2.compareTo(d.const2);
        if (res != 0)
          return res;
        } //if - (const2 != null)
      else if (d.const2 != null)
        return -1;
      // Also reached when both const2 are null, as in single-constant entries.
      return 0; //both have consts equal, or none
      } //else if (o instanceof CaseDef)
    else
      return -1; //wrong compare object = less
    } //method compareTo(...)

    @Override
    public String toString(){
    StringBuilder sb = new StringBuilder("CaseDef[ ");
    // A missing const2 prints as "null", as StringBuilder.append does for a null reference.
    sb.append(const1);
    sb.append("; ");
    sb.append(const2);
    sb.append(": ");
    if (payloadDef != null)
        sb.append(payloadDef.getPayloadName());
    else
        sb.append("null");
    sb.append(" ]");
    return sb.toString();
    } //method toString()

} //class CaseDef
