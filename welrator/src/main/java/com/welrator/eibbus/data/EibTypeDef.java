/*
 * Describes an EIB data type (names, units, range, native Java type and boolean texts) and
 * converts between typed EIB data and plain Java objects. The nested Helper keeps two static
 * structures: an ordered list of root type definitions built on first use, and a two-level
 * registry array that registerType fills and getEibTypeDef searches. Every public Helper method
 * calls initRootTypes first, so callers need no setup order. EibDataRawTyped.getEibTypeDef passes
 * the data object itself as the key, so a lookup depends only on its getEibType and getEibSubType
 * results.
 */
package com.welrator.eibbus.data;

import com.welrator.eibbus.data.conv.ETDAccess32Bit;
import com.welrator.eibbus.data.conv.ETDBoolean1Bit;
import com.welrator.eibbus.data.conv.ETDCharacter8Bit;
import com.welrator.eibbus.data.conv.ETDControlled1Bit;
import com.welrator.eibbus.data.conv.ETDControlled3Bit;
import com.welrator.eibbus.data.conv.ETDDate24Bit;
import com.welrator.eibbus.data.conv.ETDDateTime64Bit;
import com.welrator.eibbus.data.conv.ETDFloat16Bit;
import com.welrator.eibbus.data.conv.ETDFloat32Bit;
import com.welrator.eibbus.data.conv.ETDScene;
import com.welrator.eibbus.data.conv.ETDSigned16Bit;
import com.welrator.eibbus.data.conv.ETDSigned32Bit;
import com.welrator.eibbus.data.conv.ETDSigned8Bit;
import com.welrator.eibbus.data.conv.ETDString112Bit;
import com.welrator.eibbus.data.conv.ETDTime24Bit;
import com.welrator.eibbus.data.conv.ETDUnsigned16Bit;
import com.welrator.eibbus.data.conv.ETDUnsigned32Bit;
import com.welrator.eibbus.data.conv.ETDUnsigned8Bit;
import com.welrator.eibbus.data.conv.ETDUnsigned8BitEnum;
import com.welrator.eibbus.data.conv.ETDUnsigned8BitSet;
import com.welrator.eibbus.data.conv.EibTypeDefImpl;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public interface EibTypeDef extends EibType {

    public String getName();

    public String getUnits();

    public String getDisplayName();

    public String getLongDisplayName();

    public EibTypeDef getSuperEibTypeDef();

    public List getSubEibTypeDefs();

    /**
     * Backs EibDataRawTyped.getNativeJavaType.
     */
    public Class getNativeJavaType();

    public Number getMinimum();

    public Number getMaximum();

    /**
     * There are two overloads: one checks a Java class, the other an actual Java value.
     */
    public boolean canMakeEibData(Class cls);

    public boolean canMakeEibData(Object javaData);

    public EibDataRawTyped makeEibData();

    public EibDataRawTyped makeEibData(Object javaData);

    /**
     * The reverse direction; EibDataRawTyped.makeNativeJavaData forwards here and passes itself.
     */
    public Object makeNativeJavaData(EibDataRawTyped eibData);

    public boolean isBoolean();

    public boolean isNumber();

    public boolean isUnsigned();

    public boolean isFloat();

    public String getFalseText();

    public String getTrueText();

    /**
     * A static helper nested in the interface; all of its state is class-wide.
     */
    public static final class Helper {

        /**
         * Ordered root definitions, created once by initRootTypes; null means the helper is not
         * yet initialized.
         */
        private static LinkedList rootTypes = null;

        // Indexed by main type byte, then by sub type byte.
        private static EibTypeDef typesRegistry[][] = null;

        /**
         * Synchronized on the Helper class so only one thread builds the list; the null check
         * makes later calls return at once.
         */
        private static final synchronized void initRootTypes() {
            if (rootTypes != null)
                return;

            // Both fields are assigned before any root type is read, so a reentrant call on the
            // same thread returns early and already finds the registry array.
            rootTypes = new LinkedList();
            // Only the 256 main-type slots are created here; registerType adds each row of 256
            // sub-type slots when it is first needed.
            typesRegistry = new EibTypeDef[256][];

            // getRootTypes returns the entries in this insertion order.
            rootTypes.addLast(ETDBoolean1Bit.RootType);
            rootTypes.addLast(ETDControlled1Bit.RootType);
            rootTypes.addLast(ETDControlled3Bit.RootType);
            rootTypes.addLast(ETDCharacter8Bit.RootType);
            rootTypes.addLast(ETDUnsigned8Bit.RootType);
            rootTypes.addLast(ETDSigned8Bit.RootType);
            rootTypes.addLast(ETDUnsigned16Bit.RootType);
            rootTypes.addLast(ETDSigned16Bit.RootType);
            rootTypes.addLast(ETDFloat16Bit.RootType);
            rootTypes.addLast(ETDTime24Bit.RootType);
            rootTypes.addLast(ETDDate24Bit.RootType);
            rootTypes.addLast(ETDUnsigned32Bit.RootType);
            rootTypes.addLast(ETDSigned32Bit.RootType);
            rootTypes.addLast(ETDFloat32Bit.RootType);
            rootTypes.addLast(ETDAccess32Bit.RootType);
            rootTypes.addLast(ETDString112Bit.RootType);
            rootTypes.addLast(ETDScene.RootType1);
            rootTypes.addLast(ETDScene.RootType2);
            rootTypes.addLast(ETDDateTime64Bit.RootType);
            rootTypes.addLast(ETDUnsigned8BitEnum.RootType);
            rootTypes.addLast(ETDUnsigned8BitSet.RootType);
            // From here on, definitions are built inline from a type code, two name strings and a
            // Java class.
            rootTypes.addLast(new EibTypeDefImpl(6143,
                                                 "2BitsEnum",
                                                 "2Bit Enum",
                                                 Integer.class));
            rootTypes.addLast(new EibTypeDefImpl(6399,
                                                 "VarStr",
                                                 "VarStr",
                                                 String.class));
            rootTypes.addLast(new EibTypeDefImpl(6911,
                                                 "Scene",
                                                 "Scene Info",
                                                 Integer.class));
            rootTypes.addLast(new EibTypeDefImpl(7167,
                                                 "MaskVal",
                                                 "Mask2/Val2",
                                                 Long.class));
            rootTypes.addLast(new EibTypeDefImpl(7423,
                                                 "VarUtf8",
                                                 "VarStr UTF8",
                                                 String.class));
            rootTypes.addLast(new EibTypeDefImpl(7679,
                                                 "Long",
                                                 "64Bit Long",
                                                 Long.class));
            rootTypes.addLast(new EibTypeDefImpl(7935,
                                                 "24BitSet",
                                                 "24Bits Set",
                                                 Integer.class));
            rootTypes.addLast(new EibTypeDefImpl(8191,
                                                 "3BitsEnum",
                                                 "3Bit Enum",
                                                 Integer.class));

            rootTypes.addLast(new EibTypeDefImpl(59647,
                                                 "3ByteRGB",
                                                 "3ByteRGB",
                                                 Integer.class));
        }

        public static final List getRootTypes() {
            initRootTypes();
            // Callers get an unmodifiable view, so they cannot add or remove root types.
            return Collections.unmodifiableList(rootTypes);
        }

        /**
         * An alias of getEibTypeDef.
         */
        public static final EibTypeDef getTypeDef(final EibType eibType) {
            return getEibTypeDef(eibType);
        }

        /**
         * Stores a definition under its main-type and sub-type bytes; a null argument throws
         * NullPointerException at the first call on it.
         */
        public static final void registerType(final EibTypeDef eibType) {
            initRootTypes();

            // The high byte of the main type code: 0x08FF gives row 8, and a main type of -1 gives
            // row 255 because >> keeps the sign bits.
            final int eib = (eibType.getEibType() >> 8) & 0xFF;
            // The low byte of the sub type. The -1 that EibDataRawTyped reports for a bare main
            // type maps to slot 255.
            final int esib = (eibType.getEibSubType()) & 0xFF;

            // Locking the array stops two registrations from both creating the same row and losing
            // one entry.
            synchronized (typesRegistry) {
                if (typesRegistry[eib] == null)
                    typesRegistry[eib] = new EibTypeDef[256];

                // Registering again with the same two bytes overwrites the earlier definition.
                typesRegistry[eib][esib] = eibType;
            }
        }

        /**
         * Returns null when the main type has no row, or when all three slots it tries are empty.
         */
        public static final EibTypeDef getEibTypeDef(final EibType eibType) {
            initRootTypes();

            // Uses the same row index as registerType, so lookups match registrations.
            final int esi = (eibType.getEibType() >> 8) & 0xFF;
            if (typesRegistry[esi] == null)
                return null;

            // Exact sub type first, then sub type 0, then the main type entry.
            final int sti = (eibType.getEibSubType()) & 0xFF;
            // For data typed 0x0805 with only slot [8][0] filled, slot 5 misses and slot 0 is
            // returned. A bare main type has sub type -1, so it already tries slot 255 here.
            if (typesRegistry[esi][sti] != null)
                return typesRegistry[esi][sti];

            if (typesRegistry[esi][0] != null)
                return typesRegistry[esi][0];

            return typesRegistry[esi][255];
        }

    }

}
