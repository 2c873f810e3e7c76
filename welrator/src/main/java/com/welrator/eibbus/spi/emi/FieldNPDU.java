/*
 * Payload field whose member is an NPDU, created on read when null.
 */
package com.welrator.eibbus.spi.emi;

public class FieldNPDU extends FieldEmiSerializable
 {
  public FieldNPDU
   (
    String memberName
   )
   {
    super (  memberName, NPDU.class );
   }
 }
