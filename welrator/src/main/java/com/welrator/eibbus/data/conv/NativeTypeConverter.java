package com.welrator.eibbus.data.conv;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * translates (converts) values from any object (source) into several new 
 * objects (target) depending on target type of the converted value.<br>
 * <br>
 * here we focus on java base lang types, {@link java.util.Calendar Calendar}
 * and {@link com.welrator.tp.comp.Color Color} only!
 * 
 */
public final class NativeTypeConverter {



                                /** constructor.*/
                                private NativeTypeConverter() {}






   /**
    * converts type of source object into "boolean" or <code>null</code> if
    * type of source object is unknown to transform into boolean (boolean).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Boolean Boolean}: directly transferred.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}:
    * <code>getBoolean()</code>.<br>
    * from {@link java.lang.Number java.lang.Number} types: <code>true</code> if the
    * absolute value is at least 0.001.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned},
    * {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned} and
    * {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: "value not 0".<br> 
    * from other {@link com.welrator.eibbus.data.EibData EibData}: for data types
    * 0 to 7 "first unsigned byte not 0", otherwise <code>null</code>.<br>
    * from {@link java.lang.String String}: "true", "y", "yes", "on", "1" or
    * "enable" mean <code>true</code>, while "false", "n", "no", "off", "0" or
    * "disable" mean <code>false</code> (ignoring case).<br>
    * from {@link java.lang.Character Character}: "1", "y" and "Y" mean <code>true</code>,
    * "0", "n" and "N" mean <code>false</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>false</code> if the
    * rgb part is 0, otherwise <code>true</code>.<br>
    * All other values will be converted into <code>null</code>.<br><br>
    * 
    * @param data source object which shall be converted into a new {@link Boolean Boolean}.
    * @return value of source object data as {@link Boolean Boolean} or <code>null</code>.
    */
   public static final Boolean makeBoolean( final Object data ) {

      // Checks run in a fixed order and the first matching type wins, so a type that fits several
      // branches gets the earliest one. A null source always yields null rather than FALSE.
      if ( data == null )  return null;
      // A Boolean source comes back as the same instance; no new object is created.
      if ( data instanceof Boolean )  return (Boolean)data;

      // This specialised branch sits ahead of the generic EibData branch below. Any EibData
      // subtype that needs its own rule must also be placed before that catch-all, or it would be
      // judged by its first byte instead.
      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
         if ( ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean() ) {
                                                            return Boolean.TRUE;
         } else {
                                                            return Boolean.FALSE;
         }
      }

      // Any Number counts as true once its magnitude reaches 0.001. For example, 0.0005 gives
      // FALSE and -0.002 gives TRUE. NaN gives FALSE, because Math.abs(NaN) >= 0.001 is false.
      // Integer types reduce to a plain "not zero" test.
      if ( data instanceof Number ) {
         if ( Math.abs( ((Number)data).doubleValue() ) >= 0.001 ) {
                                                            return Boolean.TRUE;
         } else {
                                                            return Boolean.FALSE;
         }
      }
      // Signed, unsigned and long EIB values follow the plain "not zero" rule. They are tested
      // before the generic EibData branch so that their whole value decides, not just their first
      // byte.
      if ( data instanceof com.welrator.eibbus.data.EibDataSigned ) {
         if ( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() != 0 ) {
                                                            return Boolean.TRUE;
         } else {
                                                            return Boolean.FALSE;
         }
      }
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned ) {
         if ( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() != 0 ) {
                                                            return Boolean.TRUE;
         } else {
                                                            return Boolean.FALSE;
         }
      }
      if ( data instanceof com.welrator.eibbus.data.EibDataLong ) {
         if ( ((com.welrator.eibbus.data.EibDataLong)data).getLong() != 0 ) {
                                                            return Boolean.TRUE;
         } else {
                                                            return Boolean.FALSE;
         }
      }
      // This is the catch-all for EibData types not matched above. Only type codes 0 to 7 are
      // interpreted, and for them only the first byte counts. Every other type code yields null,
      // not FALSE.
      if ( data instanceof com.welrator.eibbus.data.EibData ) {
         final com.welrator.eibbus.data.EibData eibData = (com.welrator.eibbus.data.EibData)data;
         switch (eibData.getType()) {
         case com.welrator.eibbus.data.EibData.TYPE_1BIT: //data types up to one byte: first byte decides
         case com.welrator.eibbus.data.EibData.TYPE_2BIT:
         case com.welrator.eibbus.data.EibData.TYPE_3BIT:
         case com.welrator.eibbus.data.EibData.TYPE_4BIT:
         case com.welrator.eibbus.data.EibData.TYPE_5BIT:
         case com.welrator.eibbus.data.EibData.TYPE_6BIT:
         case com.welrator.eibbus.data.EibData.TYPE_7BIT:
         case com.welrator.eibbus.data.EibData.TYPE_1BYTE:
            // Only byte 0 is read. A value that is zero in byte 0 but non-zero in later bytes
            // still gives FALSE.
            if ( eibData.getUnsignedByte(0) != 0 ) {
                                                            return Boolean.TRUE;
            } else {
                                                            return Boolean.FALSE;
            }
            //no break;

         default:
                                                            // An unsupported EibData type code ends the
                                                            // conversion here. It does not fall through to the
                                                            // String or Character checks below.
                                                            return null;
         }
      }

      // The keywords must match the whole string, ignoring case only. There is no trimming, so "
      // true" or "true\n" yields null. Numeric strings other than "1" and "0", such as "2", also
      // yield null.
      if ( data instanceof String ) {
         if (      "true"  .equalsIgnoreCase( (String)data )  ) return Boolean.TRUE;
         else if ( "false" .equalsIgnoreCase( (String)data )  ) return Boolean.FALSE;
         else if ( "on"    .equalsIgnoreCase( (String)data )  ) return Boolean.TRUE;
         else if ( "off"   .equalsIgnoreCase( (String)data )  ) return Boolean.FALSE;
         else if ( "yes"   .equalsIgnoreCase( (String)data )  ) return Boolean.TRUE;
         else if ( "no"    .equalsIgnoreCase( (String)data )  ) return Boolean.FALSE;
         else if ( "y"     .equalsIgnoreCase( (String)data )  ) return Boolean.TRUE;
         else if ( "n"     .equalsIgnoreCase( (String)data )  ) return Boolean.FALSE;
         else if ( "1"     .equalsIgnoreCase( (String)data )  ) return Boolean.TRUE;
         else if ( "0"     .equalsIgnoreCase( (String)data )  ) return Boolean.FALSE;
         else if ( "enable" .equalsIgnoreCase( (String)data )  ) return Boolean.TRUE;
         else if ( "disable".equalsIgnoreCase( (String)data )  ) return Boolean.FALSE;
         else {
                                                            return null;
         }
      }

      // Only the six listed characters are recognised. Note that 't' and 'f' are not accepted
      // here, although "true" and "false" are accepted as strings.
      if ( data instanceof Character ) {
         switch (((Character)data).charValue()) {
         case 'y':
         case 'Y':
         case '1':
            return Boolean.TRUE;
            //no break;

         case 'n':
         case 'N':
         case '0':
            return Boolean.FALSE;
            //no break;

         default:
                                                            return null;
         }
      }

      // The mask keeps the low 24 bits and ignores the alpha byte. So 0xFF000000 (opaque, all
      // colour bits zero) gives FALSE, while 0x00000001 gives TRUE.
      if ( data instanceof com.welrator.tp.comp.Color ) {
         if( (((com.welrator.tp.comp.Color)data).argb & 0x00FFffFF) == 0 ) {
                                                            return Boolean.FALSE;
         } else {
                                                            return Boolean.TRUE;
         }
      }

                                                            return null;
   }






   /**
    * converts type of source object into "byte" or <code>null</code> if
    * type of source object is unknown to transform into byte (byte).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Byte Byte}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into byte 0x00,<li><code>true</code> is
    * transferred into byte 0x01.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into byte by using
    * Number.byteValue().<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>(byte)getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>(byte)getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer <code>(byte)getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer <code>(byte)getLong()</code><br>
    * from {@link String String}: <code>new Byte(data)</code>, <code>null</code> if not parsable.<br>
    * from {@link Character Character}: <code>(byte)((Character)data).charValue()</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>(byte)argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Byte Byte}.
    * @return value of source object data as {@link Byte Byte} or <code>null</code>.
    */
   public static final Byte makeByte( final Object data ) {

      // Narrowing here never fails; out-of-range values wrap silently. Only a String source can
      // produce null from a value that was present.
      if ( data == null )  return null;
      if ( data instanceof Byte )  return (Byte)data;

      // true maps to 1 and false maps to 0. This matches what makeBoolean reads back for a Number
      // source.
      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               new Byte( (byte)1 ) :
                                                               new Byte( (byte)0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Byte( (byte)1 ) :
                                                               new Byte( (byte)0 );
      }

      // byteValue keeps only the low 8 bits. For example, Integer 300 becomes 44, and Integer 200
      // becomes -56.
      if ( data instanceof Number )  return new Byte( ((Number)data).byteValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Byte( (byte)((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Byte( (byte)((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      // A float cast to byte is first truncated toward zero to an int, then wrapped. So 300.7f
      // becomes 300 and then 44. NaN becomes 0.
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Byte( (byte)((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Byte( (byte)((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         try {
                                                            // The string is parsed as a decimal number within
                                                            // -128..127. "128", "0x10", " 5" and "" all raise
                                                            // NumberFormatException and so yield null.
                                                            return new Byte( (String)data );
         } catch ( NumberFormatException nfe) {
                                                            return null;
         }
      }

      if ( data instanceof Character ) {
                                                            return new Byte( (byte)((Character)data).charValue() );
      }

      // Only the lowest 8 bits of argb are kept. The result is autoboxed rather than built with
      // new Byte.
      if ( data instanceof com.welrator.tp.comp.Color )  return (byte)((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }






   /**
    * converts type of source object into "char" or <code>null</code> if
    * type of source object is unknown to transform into character (char).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Character Character}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>true</code> is
    * transferred into character "Y", <li><code>false</code> is
    * transferred into character "N".<br>
    * from {@link com.welrator.eibbus.data.EibDataChar EibDataChar}: transfer
    * <code>getChar()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into char by using
    * <code>Number.byteValue()</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>(char)getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>(char)getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer <code>(char)getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer <code>(char)getLong()</code><br>
    * from {@link String String}: <code>data.charAt(0)</code> is returned, <code>null</code> if empty.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Character Character}.
    * @return value of source object data as {@link Character Character} or <code>null</code>.
    */
   public static final Character makeCharacter( final Object data ) {

      // Character results always come from a narrowing or widening cast. No Number or EIB value is
      // rejected, except via the String branch.
      if ( data == null )  return null;
      if ( data instanceof Character )  return (Character)data;

      if ( data instanceof Boolean ) {
         // The cast unboxes the Boolean. true maps to 'Y' and false maps to 'N', the same letters
         // makeBoolean accepts for a Character.
         if ( (Boolean)data ? true : false ) {
                                                            return new Character( 'Y' );
         } else {
                                                            return new Character( 'N' );
         }
      }

      // This check sits before the EibDataBoolean branch, so a source matching both types yields
      // its own char rather than 'Y' or 'N'.
      if ( data instanceof com.welrator.eibbus.data.EibDataChar ) {
                                                            return new Character( ((com.welrator.eibbus.data.EibDataChar)data).getChar() ) ;
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
         if ( ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean() ) {
                                                            return new Character( 'Y' );
         } else {
                                                            return new Character( 'N' );
         }
      }

      // The value passes through byteValue first, so only the low 8 bits remain and are then
      // sign-extended into a char. 65 gives 'A', but 200 gives byte -56, which becomes char
      // 0xFFC8.
      if ( data instanceof Number )  return new Character( (char)((Number)data).byteValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Character( (char)((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Character( (char)((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Character( (char)((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Character( (char)((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      // A Color source is not handled and falls through to null.
      if ( data instanceof String ) {
         try {
                                                            // Only the first character is used, so "yes" gives
                                                            // 'y'. An empty string makes charAt throw
                                                            // StringIndexOutOfBoundsException, which is caught
                                                            // here as its superclass, and the result is null.
                                                            return new Character( ((String)data).charAt( 0 ) );
         } catch ( IndexOutOfBoundsException iobe) {
                                                            return null;
         }
      }

                                                            return null;
   }






   /**
    * converts type of source object into "short" or <code>null</code> if
    * type of source object is unknown to transform into short (short).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Short Short}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into short 0x0000,<li><code>true</code> is
    * transferred into short 0x0001.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into short by using
    * <code>Number.shortValue()</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>(short)getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>(short)getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer
    * <code>(short)getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer
    * <code>(short)getLong()</code><br>
    * from {@link String String}: <code>new Short(data)</code>, <code>null</code> if not parsable.<br>
    * from {@link Character Character}: <code>(short)((Character)data).charValue()</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>(short)argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Short Short}.
    * @return value of source object data as {@link Short Short} or <code>null</code>.
    */
   public static final Short makeShort( final Object data ) {

      // This follows the same order and rules as makeByte, but narrows to 16 bits instead of 8.
      if ( data == null )  return null;
      if ( data instanceof Short )  return (Short)data;

      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               new Short( (short)1 ) :
                                                               new Short( (short)0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Short( (short)1 ) :
                                                               new Short( (short)0 );
      }

      // shortValue keeps the low 16 bits. For example, Integer 70000 becomes 4464.
      if ( data instanceof Number )  return new Short( ((Number)data).shortValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Short( (short)((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Short( (short)((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      // The float is truncated toward zero to an int and then wrapped to 16 bits. So 40000.9f
      // becomes 40000 and then -25536.
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Short( (short)((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Short( (short)((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         try {
                                                            // Strings are parsed as decimal numbers within
                                                            // -32768..32767. Anything else, including
                                                            // surrounding spaces, yields null.
                                                            return new Short( (String)data );
         } catch ( NumberFormatException nfe) {
                                                            return null;
         }
      }

      if ( data instanceof Character ) {
                                                            return new Short( (short)((Character)data).charValue() );
      }

      // Only the low 16 bits of argb are kept, and the result is autoboxed.
      if ( data instanceof com.welrator.tp.comp.Color )  return (short)((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }






   /**
    * converts type of source object into "int" or <code>null</code> if
    * type of source object is unknown to transform into integer (int).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Integer Integer}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into int 0,<li><code>true</code> is
    * transferred into int 1.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into int by using
    * <code>Number.intValue()</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer
    * <code>(int)getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer
    * <code>(int)getLong()</code><br>
    * from {@link String String}: <code>new Integer(data)</code>, <code>null</code> if not parsable.<br>
    * from {@link Character Character}: <code>((Character)data).charValue()</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Integer Integer}.
    * @return value of source object data as {@link Integer Integer} or <code>null</code>.
    */
   public static final Integer makeInteger( final Object data ) {

      // An Integer source is returned unchanged. Every other numeric source is truncated or
      // wrapped to 32 bits.
      if ( data == null )  return null;
      if ( data instanceof Integer )  return (Integer)data;
   
      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               new Integer( 1 ) :
                                                               new Integer( 0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Integer( 1 ) :
                                                               new Integer( 0 );
      }

      // intValue drops the fraction of decimal types and wraps larger integers. For example, Long
      // 4294967301 (2^32 + 5) becomes 5.
      if ( data instanceof Number )  return new Integer( ((Number)data).intValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Integer( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Integer( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      // A float-to-int cast saturates instead of wrapping. 3e9f becomes Integer.MAX_VALUE, and NaN
      // becomes 0.
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Integer( (int)((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Integer( (int)((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         try {
                                                            // Strings are parsed as decimal integers. "1.0",
                                                            // "0x1F" and values outside the int range yield
                                                            // null.
                                                            return new Integer( (String)data );
         } catch (NumberFormatException nfe) {
                                                            return null;
         }
      }

      if ( data instanceof Character ) {
                                                            return new Integer( ((Character)data).charValue() );
      }

      // argb is returned unchanged, so colours with the top bit set come out negative. For
      // example, 0xFF000000 gives -16777216.
      if ( data instanceof com.welrator.tp.comp.Color )  return ((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }






   /**
    * converts type of source object into "long" or <code>null</code> if
    * type of source object is unknown to transform into long (long).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Long Long}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into long 0,<li><code>true</code> is
    * transferred into long 1.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into long by using
    * <code>Number.longValue()</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer
    * <code>(long)getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer
    * <code>getLong()</code><br>
    * from {@link String String}: <code>new Long(data)</code>, <code>null</code> if not parsable.<br>
    * from {@link Character Character}: <code>((Character)data).charValue()</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Long Long}.
    * @return value of source object data as {@link Long Long} or <code>null</code>.
    */
   public static final Long makeLong( final Object data ) {

      // A Long source is returned unchanged. The EIB signed, unsigned and long values widen
      // without any loss.
      if ( data == null )  return null;
      if ( data instanceof Long )  return (Long)data;

      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               new Long( 1 ) :
                                                               new Long( 0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Long( 1 ) :
                                                               new Long( 0 );
      }

      if ( data instanceof Number )  return new Long( ((Number)data).longValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Long( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Long( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      // A float-to-long cast truncates toward zero and saturates at the long range. NaN becomes 0.
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Long( (long)((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Long( ((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         try {
                                                            // Strings are parsed as decimal integers in the long
                                                            // range. A fractional or blank string yields null.
                                                            return new Long( (String)data );
         } catch ( NumberFormatException nfe) {
                                                            return null;
         }
      }

      if ( data instanceof Character ) {
                                                            return new Long( ((Character)data).charValue() );
      }

      // The int argb is sign-extended before widening. So 0xFF000000 gives -16777216, not
      // 4278190080.
      if ( data instanceof com.welrator.tp.comp.Color )  return (long)((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }



   

   
   
   /**
    * converts type of source object into "float" or <code>null</code> if
    * type of source object is unknown to transform into float (float).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Float Float}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into float 0.0,<li><code>true</code> is
    * transferred into float 1.0.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into float by using
    * <code>Number.floatValue()</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer
    * <code>getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer
    * <code>getLong()</code><br>
    * from {@link String String}: <code>new Float(data)</code>, <code>null</code> if not parsable.<br>
    * from {@link Character Character}: <code>((Character)data).charValue()</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Float Float}.
    * @return value of source object data as {@link Float Float} or <code>null</code>.
    */
   public static final Float makeFloat( final Object data ) {

      // A Float source is returned unchanged. Large integer sources can lose precision, because
      // float keeps only 24 bits of mantissa.
      if ( data == null )  return null;
      if ( data instanceof Float )  return (Float)data;

      if ( data instanceof Boolean ) {
                                                            // The double literals 1.0 and 0.0 go through the
                                                            // Float(double) constructor.
                                                            return ((Boolean)data).booleanValue()?
                                                               new Float( 1.0 ) :
                                                               new Float( 0.0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Float( 1.0 ) :
                                                               new Float( 0.0 );
      }

      // floatValue rounds to the nearest float. For example, Long 16777217 (2^24 + 1) becomes
      // 16777216.0.
      if ( data instanceof Number )  return new Float( ((Number)data).floatValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Float( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Float( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Float( ((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      // The long widens to float, so values beyond 2^24 are rounded.
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Float( ((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         try {
                                                            // Parsing accepts float syntax, including exponents,
                                                            // "NaN" and "Infinity". Unparsable text yields null.
                                                            return new Float( (String)data );
         } catch ( NumberFormatException nfe) {
                                                            return null;
         }
      }

      if ( data instanceof Character ) {
                                                            return new Float( ((Character)data).charValue() );
      }

      // argb is widened to float, so the low bits of large colour values can round away. Colours
      // with the top bit set are negative.
      if ( data instanceof com.welrator.tp.comp.Color )  return (float)((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }






   /**
    * converts type of source object into "double" or <code>null</code> if
    * type of source object is unknown to transform into double (double).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Double Double}: directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into double 0.0,<li><code>true</code> is
    * transferred into double 1.0.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Number Number} types: transferred into double by using
    * <code>Number.doubleValue()</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: transfer
    * <code>getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: transfer
    * <code>getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: transfer
    * <code>getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: transfer
    * <code>(float)getLong()</code><br>
    * from {@link String String}: <code>new Double(data)</code>, <code>null</code> if not parsable.<br>
    * from {@link Character Character}: <code>((Character)data).charValue()</code>.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Double Double}.
    * @return value of source object data as {@link Double Double} or <code>null</code>.
    */
   public static final Double makeDouble( final Object data ) {

      // A Double source is returned unchanged. Other numeric sources widen to double.
      if ( data == null )  return null;
      if ( data instanceof Double )  return (Double)data;

      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               new Double( 1.0 ) :
                                                               new Double( 0.0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Double( 1.0 ) :
                                                               new Double( 0.0 );
      }

      // doubleValue keeps a float source exactly, including its binary rounding. For example, 0.1f
      // becomes 0.10000000149011612.
      if ( data instanceof Number )  return new Double( ((Number)data).doubleValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Double( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Double( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Double( ((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Double( ((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         try {
                                                            // Parsing accepts double syntax, including
                                                            // exponents, "NaN" and "Infinity". Unparsable text
                                                            // yields null.
                                                            return new Double( (String)data );
         } catch ( NumberFormatException nfe) {
                                                            return null;
         }
      }

      if ( data instanceof Character ) {
                                                            return new Double( (float)((Character)data).charValue() );
      }

      // argb is widened to double, exactly, with its sign. So colours with the top bit set come
      // out negative.
      if ( data instanceof com.welrator.tp.comp.Color )  return (double)((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }






   /**
    * converts type of source object into "Number" or <code>null</code> if
    * type of source object is unknown to transform into Number (Number).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link Number Number} directly transferred.<br>
    * from {@link Boolean Boolean}: <li><code>false</code> is
    * transferred into integer 0,<li><code>true</code> is
    * transferred into integer 1.<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: same as
    * {@link Boolean Boolean} by <code>getBoolean()</code>.<br>
    * from {@link Character Character}: <code>new Integer(((Character)data).charValue())</code>.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: 
    * <code>Integer</code> of <code>getSigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: 
    * <code>Integer</code> of <code>getUnsigned()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: 
    * <code>Double</code> of <code>getFloat()</code><br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: 
    * <code>Long</code> of <code>getLong()</code><br>
    * from {@link String String}: if number contains "." <code>makeDouble(data)</code>,
    * <li>other strings <code>makeLong(data)</code>, as <code>Integer</code>
    * if the value fits into an int.<br>
    * from {@link com.welrator.tp.comp.Color Color}: <code>argb</code>.<br>
    * from other java type: <code>null</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Number Number}.
    * @return value of source object data as {@link Number Number} or <code>null</code>.
    */
   public static final Number makeNumber( final Object data ) {

      // Unlike the other make methods, this one keeps the concrete Number subtype it is given. It
      // only creates Integer, Long or Double for non-number sources.
      if ( data == null )  return null;
      // Any Number, such as a BigDecimal or an AtomicLong, is returned as the same object without
      // conversion.
      if ( data instanceof Number )  return (Number)data;

      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               new Integer( 1 ) :
                                                               new Integer( 0 );
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean ) {
                                                            return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()?
                                                               new Integer( 1 ) :
                                                               new Integer( 0 );
      }

      // This Character branch comes before the EIB checks, and the char widens to a non-negative
      // Integer. For example, 'A' gives 65.
      if ( data instanceof Character )  return new Integer( ((Character)data).charValue() );

      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return new Integer( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return new Integer( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      // EibDataFloat results are widened to Double, not kept as Float.
      if ( data instanceof com.welrator.eibbus.data.EibDataFloat )       return new Double( ((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return new Long( ((com.welrator.eibbus.data.EibDataLong)data).getLong() );

      if ( data instanceof String ) {
         // A dot alone selects the decimal path. "1.5" gives a Double, while "1e5" has no dot and
         // so falls to makeLong, which cannot parse it, and the result is null. A malformed
         // decimal such as "1.2.3" also yields null from makeDouble.
         if ( ((String)data).indexOf( '.' ) >= 0 )  return makeDouble( data );       //if data string contains a "." - it's a decimal number

         // The string is parsed as a long first, then narrowed to Integer when it fits. So "42"
         // gives Integer 42, while "3000000000" stays a Long.
         Number res = makeLong( data );                                               //handle long or integer ...
         if ( res != null ) {
            if ( res.longValue() < (long)Integer.MIN_VALUE ||
                 res.longValue() > (long)Integer.MAX_VALUE ) {
               //nothing to do ...
            } else {
               res = new Integer( res.intValue() );
            }
                                                            // An unparsable string leaves res as null. Control
                                                            // then falls past the Color check and the method
                                                            // returns null.
                                                            return res;
         }
      }

      // argb is returned as an Integer, and the value can be negative.
      if ( data instanceof com.welrator.tp.comp.Color )  return ((com.welrator.tp.comp.Color)data).argb;

                                                            return null;
   }






   /**
    * converts source object into "java.util.Calendar" or <code>null</code> if
    * type of source object is unknown to transform into Calendar (Calendar).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link java.util.Calendar Calendar}: directly transferred.<br>
    * from {@link com.welrator.eibbus.data.EibDataCalendar EibDataCalendar}:
    * <code>EibDataCalendar.getCalendar()</code>.<br>
    * from {@link java.util.Date Date}: <code>Calendar.getInstance()</code>
    * followed by <code>setTime(data)</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link Calendar Calendar}.
    * @return value of source object data as {@link Calendar Calendar} or <code>null</code>.
    */
   public static final Calendar makeCalendar( final Object data ) {

      // Only Calendar, EibDataCalendar and Date sources are supported. Anything else, including a
      // String or a Number, yields null.
      if ( data == null )  return null;
      // The caller receives the very same Calendar instance, so changes made to it affect the
      // source object.
      if ( data instanceof Calendar )  return (Calendar)data;
   
   
      if ( data instanceof com.welrator.eibbus.data.EibDataCalendar )    return ((com.welrator.eibbus.data.EibDataCalendar)data).getCalendar();
   
      
      // The instanceof test also matches subclasses of Date.
      if ( data instanceof java.util.Date ) {
         // getInstance uses the default time zone and locale. Only the instant is taken from the
         // Date; calendar fields are computed in that zone.
         final Calendar res = Calendar.getInstance();
         res.setTime( (java.util.Date)data );
         return res;
      }

                                                            return null;
   }






   /**
    * converts source object into "com.welrator.tp.comp.Color" or <code>null</code> if
    * type of source object is unknown to transform into Color (Color).<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link java.lang.String String}: <code>Color.parseColor()</code>,
    * <code>null</code> if it reports a <code>NumberFormatException</code>.<br>
    * from {@link java.lang.Boolean Boolean}: TRUE transferred into 
    * <code>Color.WHITE</code>, FALSE transferred into 
    * <code>Color.TRANSPARENT</code>.<br>
    * from all types accepted by {@link #makeNumber(Object) makeNumber()}:
    * <code>Color.fromRgb()</code> if the value has no bits above the rgb part,
    * otherwise <code>Color.fromArgb()</code>.<br>
    * from other java type: <code>null</code> as error during conversion.<br>
    * 
    * @param data source object which shall be converted into a new com.welrator.tp.comp.Color.
    * @return value of source object data as com.welrator.tp.comp.Color or <code>null</code>.
    */
   public static final com.welrator.tp.comp.Color makeColor( final Object data ) {
   
      // The order of checks matters. String and Boolean are handled before makeNumber, which would
      // otherwise turn "123" into a number and true into 1.
      if ( data == null )  return null;

      // A numeric string also goes to parseColor, never to the numeric path below. Only
      // NumberFormatException is mapped to null; any other failure propagates.
      if ( data instanceof String ) try {
         return com.welrator.tp.comp.Color.parseColor( (String)data );
      } catch (NumberFormatException nfe) {
                                                            return null;
                                                         }
      if ( data instanceof Boolean ) {
                                                            return ((Boolean)data).booleanValue()?
                                                               com.welrator.tp.comp.Color.WHITE :
                                                               com.welrator.tp.comp.Color.TRANSPARENT;
      }
      
      // Every source accepted by makeNumber, including Character, EIB numeric types and Color
      // itself, reaches this point.
      final Number n = makeNumber( data );
      if ( n != null ) {
         // The value is widened to long so the test below can detect bits above 24 in Integer and
         // Long sources alike.
         final long argb = n.longValue();
         // A value that fits within 0..0xFFFFFF is treated as plain rgb. For example, 0x00FF00
         // goes to fromRgb. A value with any higher bit set, such as 0x80FF0000 or any negative
         // number, goes to fromArgb. An argb whose alpha byte is zero therefore also takes the
         // fromRgb path.
         if ( (argb & ~0xFFFFFFL) == 0L ) {
                                                            return com.welrator.tp.comp.Color.fromRgb( (int)argb );
         }
                                                            // The (int) cast keeps only the low 32 bits. For
                                                            // example, Long 0x1_FF000000 arrives here as
                                                            // 0xFF000000.
                                                            return com.welrator.tp.comp.Color.fromArgb( (int)argb );
      }
   
                                                            return null;
   }


   
   
   
   /**
    * converts source object into "java.lang.String" or <code>null</code> if
    * source object is <code>null</code>.<br>
    * <br>
    * converts:<br>
    * <br>
    * from {@link java.lang.String String}: directly transferred.<br>
    * from {@link com.welrator.eibbus.data.EibDataString EibDataString}: <code>getString()</code>.<br>
    * from {@link java.lang.Double Double}, {@link java.lang.Float Float} and
    * {@link com.welrator.eibbus.data.EibDataFloat EibDataFloat}: formatted
    * with pattern "0.000".<br>
    * from {@link com.welrator.eibbus.data.EibDataBoolean EibDataBoolean}: "True" or "False".<br>
    * from {@link com.welrator.eibbus.data.EibDataChar EibDataChar}: directly transferred.<br>
    * from {@link com.welrator.eibbus.data.EibDataSigned EibDataSigned}: directly transferred.<br>
    * from {@link com.welrator.eibbus.data.EibDataUnsigned EibDataUnsigned}: directly transferred.<br>
    * from {@link com.welrator.eibbus.data.EibDataLong EibDataLong}: directly transferred.<br>
    * from other java type: <code>data.toString()</code>.<br>
    * 
    * @param data source object which shall be converted into a new {@link String String}.
    * @return value of source object data as {@link String String} or <code>null</code>.
    */
   public static final String makeString( final Object data ) {

      // Unlike the other make methods, this one only returns null for a null source. Any other
      // object yields a string.
      if ( data == null )  return null;
      if ( data instanceof String )  return (String)data;

      // EibDataString is tested before the generic toString fallback, so its content is returned
      // rather than its object description.
      if ( data instanceof com.welrator.eibbus.data.EibDataString ) return ((com.welrator.eibbus.data.EibDataString)data).getString();
      if ( data instanceof Double ) {
         // DecimalFormat is not thread-safe, and one shared instance serves all callers. Every use
         // must therefore hold this lock.
         synchronized( decimalFormat ) {
                                                            // The pattern always gives at least one integer
                                                            // digit and exactly three decimals, with half-even
                                                            // rounding. For example, 3.14159 gives "3.142", 2
                                                            // gives "2.000", and 0.0005 gives "0.000" while
                                                            // 0.0015 gives "0.002". The decimal separator
                                                            // follows the default locale.
                                                            return decimalFormat.format( ((Double)data).doubleValue() );
         }
      }
      if ( data instanceof Float ) {
         synchronized( decimalFormat ) {
                                                            // The float widens to double before formatting. For
                                                            // example, 0.1f gives "0.100".
                                                            return decimalFormat.format( ((Float)data).floatValue() );
         }
      }

      if ( data instanceof com.welrator.eibbus.data.EibDataFloat ) {
         synchronized( decimalFormat ) {
                                                            return decimalFormat.format( ((com.welrator.eibbus.data.EibDataFloat)data).getFloat() );
         }
      }
      // The results are capitalised "True" and "False". makeBoolean accepts these back because it
      // ignores case.
      if ( data instanceof com.welrator.eibbus.data.EibDataBoolean )     return ((com.welrator.eibbus.data.EibDataBoolean)data).getBoolean()? "True" : "False";
      if ( data instanceof com.welrator.eibbus.data.EibDataChar )        return Character.toString( ((com.welrator.eibbus.data.EibDataChar)data).getChar() );
      // Signed, unsigned and long EIB values are printed as plain decimal integers, with no
      // formatting.
      if ( data instanceof com.welrator.eibbus.data.EibDataSigned )      return Integer.toString( ((com.welrator.eibbus.data.EibDataSigned)data).getSigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataUnsigned )    return Integer.toString( ((com.welrator.eibbus.data.EibDataUnsigned)data).getUnsigned() );
      if ( data instanceof com.welrator.eibbus.data.EibDataLong )        return Long.toString( ((com.welrator.eibbus.data.EibDataLong)data).getLong() );

                                                            // Any other type, including Integer, Long, Boolean
                                                            // and Calendar, uses its own toString. Integer and
                                                            // Long are not passed through the three-decimal
                                                            // format.
                                                            return data.toString();
   }
   /**
    * This field is initialised when the class is loaded, so it is ready before any make method can
    * run, even though it is declared after makeString.
    */
   private static final DecimalFormat decimalFormat = new DecimalFormat( "0.000" );       //(used internally for conversion of floating point values)






   /**
    * converts source object into a new object of type
    * <code>toClass</code>.<br>
    * <br>
    * converts into:<br>
    * <br>
    * {@link java.lang.Object Object}: directly transferred.<br>
    * {@link java.lang.Boolean Boolean} or boolean: {@link #makeBoolean(Object) makeBoolean(Object)}.<br>
    * {@link java.lang.Byte Byte} or byte: {@link #makeByte(Object) makeByte(Object)}.<br>
    * {@link java.lang.Character Character} or char: {@link #makeCharacter(Object) makeCharacter(Object)}.<br>
    * {@link java.lang.Short Short} or short: {@link #makeShort(Object) makeShort(Object)}.<br>
    * {@link java.lang.Integer Integer} or int: {@link #makeInteger(Object) makeInteger(Object)}.<br>
    * {@link java.lang.Long Long} or long: {@link #makeLong(Object) makeLong(Object)}.<br>
    * {@link java.lang.Float Float} or float: {@link #makeFloat(Object) makeFloat(Object)}.<br>
    * {@link java.lang.Double Double} or double: {@link #makeDouble(Object) makeDouble(Object)}.<br>
    * {@link java.lang.Number Number}: {@link #makeNumber(Object) makeNumber(Object)}.<br>
    * {@link java.util.Calendar Calendar}: {@link #makeCalendar(Object) makeCalendar(Object)}.<br>
    * {@link java.lang.String String}: {@link #makeString(Object) makeString(Object)}.<br>
    * {@link com.welrator.tp.comp.Color Color}: {@link #makeColor(Object) makeColor(Object)}.<br>
    * 
    * @param toClass defined type returned after conversion of data.
    * @param data source object which shall be converted into <code>toClass</code>.
    * @return value of source object data as object of type <code>toClass</code> or <code>null</code>.
    * @throws NullPointerException if conversion into <code>toClass</code> is not supported.
    */
   public static final Object make( final Class toClass, final Object data ) {

      // Exact class equality is required, so a subclass such as GregorianCalendar or java.sql.Date
      // is not matched.
      if ( Object       .class.equals( toClass ) )     return data;

      // Primitive class tokens are accepted too. The result is still a wrapper object, and it can
      // be null when the conversion fails.
      if( Boolean       .class.equals( toClass ) || boolean .class.equals( toClass )  ) return makeBoolean( data );
      if( Byte          .class.equals( toClass ) || byte    .class.equals( toClass )  ) return makeByte( data );
      if( Character     .class.equals( toClass ) || char    .class.equals( toClass )  ) return makeCharacter( data );
      if( Short         .class.equals( toClass ) || short   .class.equals( toClass )  ) return makeShort( data );
      if( Integer       .class.equals( toClass ) || int     .class.equals( toClass )  ) return makeInteger( data );
      if( Long          .class.equals( toClass ) || long    .class.equals( toClass )  ) return makeLong( data );
      if( Float         .class.equals( toClass ) || float   .class.equals( toClass )  ) return makeFloat( data );
      if( Double        .class.equals( toClass ) || double  .class.equals( toClass )  ) return makeDouble( data );

      if( Number        .class.equals( toClass )  ) return makeNumber( data );
      if( Calendar      .class.equals( toClass )  ) return makeCalendar( data );
      if( String        .class.equals( toClass )  ) return makeString( data );
      if( com.welrator.tp.comp.Color.class.equals( toClass )  ) return makeColor( data );

      // This is reached for any unsupported target, including a null toClass, because equals(null)
      // is false for every class above.
      throw new NullPointerException( "BUG! make( toClass=" + toClass + ", " + data + ") this type conversion is not implemented yet!" );
   }
}
