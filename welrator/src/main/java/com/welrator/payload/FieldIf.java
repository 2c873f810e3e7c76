/*
 * Holds an optional sub-payload whose type depends on a condition. An int field of the parent
 * payload, named ifVarName, is tested with constValue.isSet: when set, the member uses defTrue,
 * otherwise defFalse, and a null branch means no sub-payload. link resolves the condition field
 * once on the payload class and requires it to be public. read chooses the branch, reuses,
 * replaces or releases the stored sub-payload, and delegates decoding to the chosen def.
 * prepareToWrite syncs the stored payload with the condition before write, which serialises
 * whatever is stored.
 */
package com.welrator.payload;

import com.welrator.logger.LoggerOld;
import com.welrator.util.Flag;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldIf extends PayloadFieldDef{

    protected static final LoggerOld log = LoggerOld.getLogger(FieldIf.class.getName());

    /**
     * Wraps a raw int condition as a Flag, with -1 and a hex name, in the same way as the case
     * flag in CaseDef.
     */
    protected class IfFlag extends Flag{
    protected IfFlag(int bitvalue){
      super(bitvalue, -1, Integer.toHexString(bitvalue));
      } //constructor
    } //class IfFlag

    protected String ifVarName;
    /**
     * Stays null until link() runs; until then read and prepareToWrite treat the condition value
     * as 0.
     */
    protected Field ifField = null;
    protected Flag constValue;
    protected PayloadDef defTrue = null;
    protected PayloadDef defFalse = null;

    /**
     * The constructors without defFalse mean that an unset condition leaves the member empty.
     */
    public FieldIf(String memberName, String ifVarName, int constValue, PayloadDef defTrue){
    super(memberName);
    this.ifVarName = ifVarName;
    this.constValue = new IfFlag(constValue);
    this.defTrue = defTrue;
    } //constructor

    public FieldIf(String memberName, String ifVarName, Flag constValue, PayloadDef defTrue){
    super(memberName);
    this.ifVarName = ifVarName;
    this.constValue = constValue;
    this.defTrue = defTrue;
    } //constructor

    public FieldIf(String memberName, String ifVarName, int constValue, PayloadDef defTrue, PayloadDef defFalse){
    super(memberName);
    this.ifVarName = ifVarName;
    this.constValue = new IfFlag(constValue);
    this.defTrue = defTrue;
    this.defFalse = defFalse;
    } //constructor

    public FieldIf(String memberName, String ifVarName, Flag constValue, PayloadDef defTrue, PayloadDef defFalse){
    super(memberName);
    this.ifVarName = ifVarName;
    this.constValue = constValue;
    this.defTrue = defTrue;
    this.defFalse = defFalse;
    } //constructor

    /**
     * Fails during linking rather than at read time: a missing or non-public condition field is
     * logged and reported as NullPointerException.
     */
    @Override
    protected void link(PayloadDef payloadDef){
    super.link(payloadDef);
    try{
      ifField = payloadDef.getPayloadClass().getField(ifVarName);
      } //try
    catch(NoSuchFieldException nsfe){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + "! No Such Field '" + ifVarName + "' ... please Check Source!");
      throw new NullPointerException();
      } //catch(NoSuchFieldException nsfe)
    if (!Modifier.isPublic(ifField.getModifiers())){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + "! Field '" + ifVarName + "' is not PUBLIC! ... please Check Source!");
      throw new NullPointerException();
      } //if (!Modifier.isPublic(ifField.getModifiers()))
    } //method link(...)

    protected int getSize(Payload payload){
    // Returns -1 when there is no payload, 0 when the member is empty, and otherwise the stored
    // sub-payload's size as its own def computes it.
    if (payload == null)
      return -1; //size unknown without payload
    try{
      Payload p = (Payload)field.get(payload);
      if (p == null)
        return 0;
      return p.getDef().getSize(p);
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method getSize(...)

    protected int read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException{
    int ifFieldValue = 0;
    try{
      // Uses whatever the condition field holds right now, so the condition value must already be
      // in place before this member is read.
      if (ifField != null)
        ifFieldValue = ifField.getInt(payload);
      } //try...
    catch (IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + ifVarName + " Illegal Access!", iae);
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    PayloadDef def = null;
    if (constValue.isSet(ifFieldValue))
      def = defTrue;
    else
      def = defFalse;
    Payload p = null;
    try{
      p = (Payload)field.get(payload);
      // The branch decides what the field holds. If it is empty and the branch is set, a new
      // payload is taken from def.getPayload(). If it is empty and the branch is null, it stays
      // empty. If a payload is present but the branch is null, it is cleared and released. A
      // payload with a different def is released and replaced. One with the same def is reused.
      if (p == null){
        if (def != null){
          p = def.getPayload();
          field.set(payload, p);
          } //if...
        } //if...
      else {
        if (def == null){
          // The field is cleared before the release so that the parent never points at a released
          // payload.
          field.set(payload, null);
          p.release();
          p = null;
          } //if...
        else if (!def.equals(p.getDef())){
          p.release();
          p = def.getPayload();
          field.set(payload, p);
        } //else if...
        } //else ...


        // An empty member consumes no bytes.
        if (p == null)
                return 0;

      // The read may return a different instance. It is stored in the field and its size is
      // taken.
      p = def.read(in, available, payload, p);
      field.set(payload, p);
      // The reported byte count is the decoded sub-payload's size from its def.
      return def.getSize(p);
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method read(...)

    /**
     * Recomputes the branch from the current condition value, then checks that any stored
     * sub-payload matches it. A stored payload under a null branch is dropped, as read() does.
     */
    public void prepareToWrite(Payload payload){
    // Chooses the branch in the same way as read() does.
    int ifFieldValue = 0;
    try{
      if (ifField != null)
        ifFieldValue = ifField.getInt(payload);
      } //try...
    catch (IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + ifVarName + " Illegal Access!", iae);
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    PayloadDef def = null;
    if (constValue.isSet(ifFieldValue))
      def = defTrue;
    else
      def = defFalse;
    Payload p = null;
    try{
      p = (Payload)field.get(payload);
      // Unlike read(), this neither creates a missing sub-payload nor swaps one of another type;
      // it only drops payloads whose branch is null.
      if (def == null && p != null){
        field.set(payload, null);
        p.release();
        p = null;
        } //if...
      // Recurses so that nested members are prepared before this one is written.
      if (p != null)
        p.getDef().prepareToWrite(p);
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    // A set branch with an empty field passes silently, and write() then emits nothing. A payload
    // of another def is logged and reported as NullPointerException.
    if ((def != null) && (p != null) && !def.equals(p.getDef())){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " contains payload with incompatible definition!");
      throw new NullPointerException();
      } //if ((def != null) && (p != null) && !def.equals(p.getDef()))...
    } //method prepareToWrite(...)

    protected void write(Payload payload, DataOutput out) throws IOException{
    try{
      Payload p = (Payload)field.get(payload);
      // Writes nothing for an empty field. Whether the stored payload matches the condition is
      // left to prepareToWrite.
      if (p == null)
        return;
      p.write(out);
      return;
      } //try
    catch(IllegalAccessException iae){
      log.error("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
      throw new NullPointerException();
      } //catch(IllegalAccessException iae)
    } //method write(...)

} //class FieldIf
