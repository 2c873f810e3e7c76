/*
 * Defines a command with no members under the name "LM_Reset.ind". The constructor is protected,
 * so instances come from the shared static Definition through newPayload, and getDef returns that
 * one definition.
 */
package com.welrator.eibbus.spi.emi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class LM_Reset_ind extends EmiCommand
 {

  protected static class Definition extends PayloadDef
   {
    protected Definition ( )
     {
      super ( "LM_Reset.ind", LM_Reset_ind.class, new PayloadMemberDef[ ]{  } );
     }
    public Payload newPayload ( )
     {
      return ( new LM_Reset_ind ( ) );
     }
   }

  public final static PayloadDef def = new Definition ( );

  public PayloadDef getDef ( )
   {
    return ( def );
   }

  protected LM_Reset_ind ( )
   {
   }


 }
