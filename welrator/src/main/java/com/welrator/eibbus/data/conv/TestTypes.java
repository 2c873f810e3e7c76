/*
 * Prints each root EIB type definition from EibTypeDef.Helper, and under each one its direct sub
 * definitions indented by four spaces; a null sub list prints the root alone.
 */
package com.welrator.eibbus.data.conv;

import com.welrator.eibbus.data.EibTypeDef;

import java.util.Iterator;
import java.util.List;

public class TestTypes {
                             /**main.*/
                             public static void main(String[] args) {
      EibTypeDef def;
      Iterator iter = EibTypeDef.Helper.getRootTypes().iterator();
      while( iter.hasNext() ) {
         def = (EibTypeDef)iter.next();
         System.out.println( def.toString() );
         // Only one level is walked here, so sub definitions of sub definitions are never printed.
         List sub = def.getSubEibTypeDefs();
         if ( sub != null ) {
            Iterator subi = sub.iterator();
            while( subi.hasNext() ) {
               def = (EibTypeDef)subi.next();
               System.out.println( "    "+def.toString() );
            }
         }
      }
   }
}
