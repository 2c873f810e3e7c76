package com.welrator.eibbus.data.conv;

import com.welrator.eibbus.data.EibDataFactory;
import com.welrator.eibbus.data.EibDataRawTyped;
import com.welrator.eibbus.data.EibType;
import com.welrator.eibbus.data.EibTypeDef;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A type code keeps the main type in its high byte and the sub type in its low byte; 0xFF in the
 * low byte marks a root.
 */
public class EibTypeDefImpl implements EibTypeDef {

    protected int eibType;
    protected String name;
    protected String units;

    protected EibTypeDef superType = null;
    protected LinkedList subTypes = null;
    protected Class nativeType;

    protected Number minimum = null;
    protected Number maximum = null;

    /**
     * An addional constructore for the case when superType is null
     */
    public EibTypeDefImpl(int _eibType, String _name, String _units, Class _nativeType) {
        eibType = _eibType;
        name = _name;
        units = _units;
        nativeType = _nativeType;
        // This constructor has no parent, so the type is registered but never linked into a sub
        // type list.
        EibTypeDef.Helper.registerType(this);
    }


    protected EibTypeDefImpl(int _eibType, int _eibSubType, String _name, String _units, Class _nativeType) {
        // A non-positive sub type, such as the -1 that root types pass, falls back to the main
        // code.
        if( _eibSubType > 0 ) {
            eibType = _eibSubType;
        } else {
            eibType = _eibType;
        }   
        name = _name;
        units = _units;
        nativeType = _nativeType;
        EibTypeDef.Helper.registerType(this);
    }

    protected EibTypeDefImpl(EibTypeDefImpl _superType, int _eibType, String _name, String _units, Class _nativeType) {
        superType = _superType;
        eibType = _eibType;
        name = _name;
        units = _units;
        nativeType = _nativeType;
        // The child list is created lazily, so a type with no children keeps a null list.
        if( _superType != null ) {
            if( _superType.subTypes == null ) {
                _superType.subTypes = new LinkedList();
            }
            // Children are kept in creation order, which is the static block order.
            _superType.subTypes.addLast(this);
        }
        EibTypeDef.Helper.registerType( this );
    }

    protected EibTypeDefImpl(EibTypeDefImpl _superType, int _eibType, int _eibSubType, String _name, String _units, Class _nativeType) {
        superType = _superType;

        // -1 for a root keeps the 0x..FF code, so getEibSubType() returns -1 for it.
        if( _eibSubType > 0 ) {
            eibType = _eibSubType;
        } else {
            eibType = _eibType;
        }

        name = _name;
        units = _units;
        nativeType = _nativeType;
        if( _superType != null ) {
            if( _superType.subTypes == null ) {
                _superType.subTypes = new LinkedList();
            }
            _superType.subTypes.addLast(this);
        }
        EibTypeDef.Helper.registerType( this );
    }

    /**
     * Typesafe data type
     * @return raw data type constant derived from the eib type
     */
    public final int getRawType() {
        return EibType.Helper.getDataRawType(eibType);
    }

    /**
     * @return root eib type (low byte set to 0xFF)
     */
    public final int getEibType() {
        // Forces the low byte to 0xFF, for example 0x0702 becomes 0x07FF, so every sub type
        // reports the same root code.
        return eibType | 0xFF;
    }

    /**
     * @return eib sub type, or -1 if this is a root type
     */
    public final int getEibSubType() {
        // For example 0x0702 returns 0x0702 and 0x07FF returns -1.
        if( (eibType & 0xFF) != 0xFF ) {
            return eibType;
        } else {
            return -1;
        }
    }

    /**
     * @return EibTypeDef which defines this EibType
     */
    public final EibTypeDef getEibTypeDef() { return this; }

    /**
     * Checks if the given eibType is compatible with this eibType
     * e.g. both have same root EibType (e.g. both are of type FixedSize16Bit)
     * <pre>Effectively checks that:<br>
     *      this.getEibType() == other.getEibType()</pre>
     * @param other may be null
     * @return true if same root EibType (e.g. same type, regardless sub type)
     */
    public final boolean isCompatibleEibType(EibType other) {
        if( other == null ) {
            return false;
        } else {
            // Compares only the root codes, so 0x0702 and 0x0705 count as compatible.
            return ( this.getEibType() == other.getEibType() );
        }
    }

    /**
     * Checks if the given eibType is exactly same as this eibType
     * e.g. performs full subType check also
     * <pre>Effectively checks that:<br>
     *      (this.getEibType() == other.getEibType()) && (this.getEibSubType() == other.getEibSubType())</pre>
     * @param other may be null
     * @return true if equal
     */
    public final boolean isEqualEibType(EibType other) {
        if( isCompatibleEibType(other) ) {
            return (this.getEibSubType() == other.getEibSubType());
        } else {
            return false;
        }
    }

    /**
     * @return short type name, e.g. "Scene"
     */
    public String getName() { return name; }

    /**
     * @return unit name, e.g. ""
     */
    public String getUnits() { return units; }

    /**
     * @return parent type (null for root type)
     */
    public EibTypeDef getSuperEibTypeDef() { return superType; }

    /**
     * @return unmodifiable list of child types, or null for types which have no sub-types
     */
    public List getSubEibTypeDefs() {
        // An empty list is reported the same as no list, so callers only need a null check.
        if( (subTypes == null) || (subTypes.size() == 0) ) {
            return null;
        } else {
            return Collections.unmodifiableList( subTypes );
        }
    }

    /**
     * @return Java Class which is used to send element of this EibDatatype
     */
    public Class getNativeJavaType() { return nativeType; }

    /**
     * @return defines minimum value of this type, or null if no such value exists
     */
    public Number getMinimum() { return minimum; }

    /**
     * @return defines maximum value of this type, or null if no such value exists
     */
    public Number getMaximum() { return maximum; }

    /**
     * Shortcut for getNativeJavaType() == Boolean.class
     * @return true if thsi is one bit value where false and true have names (as per getFalseText() and getTrueText() )
     */
    public boolean isBoolean() { return (getNativeJavaType() == Boolean.class) || (getNativeJavaType() == Boolean.TYPE); }

    /**
     * @return true if this is numeric data, which will try to be interpreted as such with bit converter
     */
    public boolean isNumber() { return Number.class.isAssignableFrom( getNativeJavaType() );  }

    /**
     * @return true if this is numeric data with a known non-negative minimum
     */
    public boolean isUnsigned()                {
        if( !isNumber() ) {
            return false;
        } else {
            Number min = getMinimum();
            if( min == null ) {
                return false;
            } else {
                // A minimum of exactly zero counts as unsigned, and a numeric type with no minimum
                // counts as signed.
                if( min.doubleValue() >= 0.0 ) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * @return true if this value is floating point
     */
    public boolean isFloat() {
        Class c = getNativeJavaType();
        if( (c == Float.class) || (c == Double.class) || (c == Float.TYPE) || (c == Double.TYPE) ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * In case of isBoolean() == true, this will return text for false
     * @return text used for exporting 0 bit value to text format, or null if this is not a boolean
     */
    public String getFalseText() {
        if( isBoolean() ) {
            return "false";
        } else {
            return null;
        }
    }


    /**
     * @see #getFalseText()
     */
    public String getTrueText() {
        if( isBoolean() ) {
            return "true";
        } else {
            return null;
        }
    }


    /**
     * Not implemented, always throws
     */
    public boolean canMakeEibData(Class dataType) {
        // Throws on every call, so callers must use the Object overload instead.
        throw new NullPointerException("Not Implemented Yet!");
    }

    /**
     * @return true if this EibType can crate EibDataRawTyped for given javaType
     */
    public boolean canMakeEibData(Object data) {
        // The test builds a full data object and throws it away.
        return EibDataFactory.makeData(getEibTypeDef(), data) != null;
    }

    /**
     * Auto adoptor, mostly for use by UI
     * @return will try to instantiate EibDataRawTyped of this type
     */
    public EibDataRawTyped makeEibData() {
        return EibDataFactory.makeData(getEibTypeDef());
    }

    /**
     * Auto adoptor, mostly for use by UI
     * @return will try to instantiate EibDataRawTyped of this type initializing with given java data value
     */
    public EibDataRawTyped makeEibData(Object data) {
        return EibDataFactory.makeData(getEibTypeDef(), data);
    }

    /**
     * @return will convert EibData into java Native
     */
    public Object makeNativeJavaData(EibDataRawTyped data) {
        return NativeTypeConverter.make(getNativeJavaType(), data);
    }

    // -=-=-=-=-=-=-=-=-=-=-=-=-= UTIL -=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private static final DecimalFormat formatter = new DecimalFormat("000");

    protected String displayName = null;

    /**
     * @return selectable item name including type and short name
     */
    public String getDisplayName() {
        // Cached on first use; name and code are not expected to change after construction.
        if( displayName == null ) {
            StringBuilder sb = new StringBuilder();
            // The high byte gives the main number, for example 0x0702 gives 7.
            sb.append( getEibType() >> 8 );
            sb.append( '.' );
            if( getEibSubType() >= 0 ) {
                // The low byte is padded to three digits, for example 0x0702 gives "7.002
                // PeriodMsec".
                sb.append( formatter.format( getEibSubType() & 0xFF ) );
            } else {
                // Root types have no sub number, so "***" stands in, for example "7.*** 16Bit
                // Unsigned".
                sb.append( "***" );
            }

            sb.append( ' ' );
            sb.append( this.name );
            displayName = sb.toString();
        }

        return displayName;
    }

    protected String longDisplayName = null;

    /**
     * @return long name include parent name and units
     */
    public String getLongDisplayName() {
        if( longDisplayName == null ) {
            // Built from getDisplayName(), so it reuses that cached text.
            StringBuilder sb = new StringBuilder(getDisplayName());
            if( superType != null ) {
                sb.append(" (");
                sb.append(superType.getName());
                sb.append(')');
            }

            if( units != null ) {
                sb.append(" [");
                sb.append(units);
                // Note the trailing space after the closing bracket.
                sb.append("] ");

            }

            longDisplayName = sb.toString();
        }

        return longDisplayName;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("EibTypeDef[ ");
        sb.append( getLongDisplayName() );
        sb.append(" native=");
        // Throws if nativeType is null.
        sb.append( this.nativeType.getName() );
        // The range is printed when either bound is set; a missing one prints as "null".
        if( (minimum != null) || (maximum != null) ) {
            sb.append(" range={");
            sb.append( minimum );
            sb.append(';');
            sb.append( maximum );
            sb.append('}');
        }
        sb.append(" ]");
        
        return sb.toString();
    }

}
