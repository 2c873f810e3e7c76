package com.welrator.eibbus.data;

/**
 * Specialized {@link EibDataRaw} that also implements {@link EibType}.
 * 
 * This class is most convenient to (byte/short/int/float)ly handle data which
 * does have EIB specific type attributes.
 */
public class EibDataRawTyped extends EibDataRaw implements EibType {

    /**
     * Construct data object from given raw data.
     *
     * This constructor is most likely to be used by subclasses, precisely by
     * EIB-data-type specific ones.
     *
     * @param eibTypeOrSubType
     *            EIB main type and sub type to define whom this data is
     *            typed-by.
     */
    public EibDataRawTyped(final int eibTypeOrSubType) {
        super(EibType.Helper.getDataRawType(eibTypeOrSubType));
        eibType = eibTypeOrSubType;
    }

    /**
     * Combined main/sub type as passed to the constructor; the main type sits in bits 8-15 and the
     * sub type in bits 0-7.
     */
    protected int eibType;

    @Override
    public final int getRawType() {
        return type;
    }

    @Override
    public final int getEibType() {
        if (eibType > 0)
            return (eibType & 0xFF00 | 0xFF);
        return -1;
    }

    @Override
    public final int getEibSubType() {
        // A low byte of 255 marks a main type with no sub type, so 0x09FF gives -1.
        if (eibType <= 0 || ((eibType & 0xFF) == 255))
            return -1;
        return eibType;
    }

    /**
     * Finds EibTypeDef belonging to this type.
     * 
     * @return EibTypeDef corresponding to this data type (may be null if not
     *         found)
     */
    public final EibTypeDef getEibTypeDef() {
        return EibTypeDef.Helper.getEibTypeDef(this);
    }

    @Override
    public final boolean isCompatibleEibType(final EibType other) {
        if (other == null)
            return false;

        // Only the main type is compared, so two different sub types of one main type count as
        // compatible.
        return (getEibType() == other.getEibType());
    }

    @Override
    public final boolean isEqualEibType(final EibType other) {
        if (!isCompatibleEibType(other))
            return false;

        return (getEibSubType() == other.getEibSubType());
    }

    public final Class getNativeJavaType() {
        // Throws NullPointerException when no EibTypeDef is registered for this type.
        return getEibTypeDef().getNativeJavaType();
    }

    public final Object makeNativeJavaData() {
        return getEibTypeDef().makeNativeJavaData(this);
    }

}
