/*
 * Payload field whose member is an LPDU, created on read when null.
 */
package com.welrator.eibbus.spi.emi;

public class FieldLPDU extends FieldEmiSerializable
 {
  public FieldLPDU
   (
    String memberName
   )
   {
    super (  memberName, LPDU.class );
   }
 }
