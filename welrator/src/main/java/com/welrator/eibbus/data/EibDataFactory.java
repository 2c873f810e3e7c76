package com.welrator.eibbus.data;

import com.welrator.eibbus.data.conv.NativeTypeConverter;
import com.welrator.tp.comp.Color;

import java.util.Calendar;

/**
 * EibDataFactory static class for EIB Data manipulation. Functions are overloaded to create {@link EibDataRawTyped} objects from a given {@link EibDataRaw}, from a varible of random Object type, only from the type, etc.
 * 
 * Given an EibType, and some data, the factory creates the specified EibData Object with the store data as close as possible.
 * 
 */
public final class EibDataFactory {
    /**
     * private constructor.
     */
    private EibDataFactory() {
    }
    
    /**
     * Static function to create a new EibDataRawTyped object based on EIS type, without data.
     * @param eibType the EIS type
     * @return a {@link EibDataRawTyped} object of type specified or <b>null<b> if an error occurs
     */
    public static final EibDataRawTyped makeData(EibType eibType) {
        // A null type yields null rather than an exception, so callers must check the result.
        if (eibType == null) {
            return null;
        }

        EibDataRawTyped res = null;
        // Dispatch is on the main type code only; the sub-type is consulted for DPT 6 and for the
        // final type stamp.
        switch (eibType.getEibType()) {
        case 0x01FF: // Boolean 1-bit DPT 1
            res = new EibDataBoolean1Bit();
            break;
        case 0x02FF: // Controlled 1-bit DPT 2
            res = new EibDataControlled1Bit();
            break;
        case 0x03FF: // Controlled 3-bit DPT 3
            res = new EibDataControlled3Bit();
            break;
        case 0x04FF: // 8-bit character DPT 4
            res = new EibDataChar8Bit();
            break;
        case 0x05FF: // Unsigned integer 8-bit DPT 5
            res = new EibDataUnsigned8Bit();
            break;
        case 0x06FF: // Signed integer 8-bit DPT 6
            // Sub-type 0x614 of DPT 6 is the one case where the sub-type picks a different class;
            // every other DPT 6 sub-type stays a signed 8-bit value.
            if (eibType.getEibSubType() == 0x614) // Status 8-bit
            {
                res = new EibDataStatusMode8Bit();
            } else {
                res = new EibDataSigned8Bit();
            }
            break;
        case 0x07FF: // Unsigned integer 16-bit DPT 7
            res = new EibDataUnsigned16Bit();
            break;
        case 0x08FF: // Signed integer 16-bit DPT 8
            res = new EibDataSigned16Bit();
            break;
        case 0x09FF: // Float 16-bit DPT 9
            res = new EibDataFloat16Bit();
            break;
        case 0x0AFF: // Time 24-bit DPT 10
            res = new EibDataTime();
            break;
        case 0x0BFF: // Date 24-bit DPT 11
            res = new EibDataDate();
            break;
        case 0x0CFF: // Unsigned integer 32-bit DPT 12
            res = new EibDataUnsigned32Bit();
            break;
        case 0x0DFF: // Signed integer 32-bit DPT 13
            res = new EibDataSigned32Bit();
            break;
        case 0x0EFF: // Float 32-bit DPT 14
            res = new EibDataFloat32Bit();
            break;
        case 0x0FFF: // Access data DPT 15
            res = new EibDataAccess();
            break;
        case 0x10FF: // 0x10FF String 1-14 Bytes DPT 16
            res = new EibDataString112Bit();
            break;
        // DPT 17 and 18 share the unsigned 8-bit container; only the stamped type code tells them
        // apart afterwards.
        case 0x11FF: // 0x11FF 8-bit DPT 17
        case 0x12FF: // 0x12FF 8-bit DPT 18
            res = new EibDataUnsigned8Bit();
            break;
        case 0x13FF: // 0x13FF Date time DPT 19
            res = new EibDataDateTime();
            break;
        case 0x14FF: // 0x14FF 8-bit DPT 20
            res = new EibDataUnsigned8Bit();
            break;
        case 0x15FF: // 0x15FF 8-bit DPT 21
            res = new EibDataUnsigned8Bit();
            break;
        // This class is built with the type code passed in, so one class serves both DPT 23 and
        // DPT 31.
        case 0x17FF: // 0x17FF Unsigned integer 2-bit DPT 23
            res = new EibDataUnsigned2Bit(0x17FF);
            break;
        // DPT 24 and DPT 28 reuse the 14-byte string container, so longer strings are bounded by
        // that class, not by the type code.
        case 0x18FF: // 0x18FF String DPT 24
            res = new EibDataString112Bit();
            break;
        case 0x1AFF: // 0x1AFF 8-bit DPT 26
            res = new EibDataUnsigned8Bit();
            break;
            
        case 0x1BFF: // 0x1BFF 32-bit DPT 27
            res = new EibDataUnsigned32Bit();
            break;

        case 0x1CFF: // 0x1CFF String DPT 28
            res = new EibDataString112Bit();
            break;
            
        case 0x1DFF: // 0x1DFF Signed integer 64-bit DPT 29
            res = new EibDataSigned64Bit();
            break;

        case 0x1EFF: // 0x1EFF Unsigned integer 24-bit DPT 30
            res = new EibDataUnsigned24Bit(eibType.getEibType());
            break;
            
        case 0x1FFF: // 0x1FFF Unsigned integer 2-bit DPT 31
            res = new EibDataUnsigned2Bit(eibType.getEibType());
            break;
            
        // The RGB type reuses the 24-bit unsigned container; only the type code passed in
        // distinguishes it from DPT 30.
        case 0xE8FF: // 0xE8FF RGB 3x8bit DPT 232.600
            res = new EibDataUnsigned24Bit(eibType.getEibType());
            break;
            
        // Unknown type codes return null before the stamp below, so res is never null when that
        // stamp runs.
        default:
            return null;

        }
        
        // The stamped code is the sub-type when one is set (greater than 0), otherwise the main
        // code, for example sub-type 0x614 overwrites 0x06FF; this overrides whatever type code
        // the constructor set.
        if (eibType.getEibSubType()>0) res.eibType=eibType.getEibSubType();
        else                           res.eibType=eibType.getEibType();
        
        return res;
    }
    
    /**
     * Static function to create a new EibDataRawTyped object based on EIS type, starting from an EibDataRaw. There are used the first bytes of the EibDataRaw Object, so if the data content doesn't fit the newly created object, data will be lost!
     * @param eibType the EIS type
     * @param data the raw data to be converted to typed data
     * @return a {@link EibDataRawTyped} object of type specified ot <b>null</b> if an error occurs
     */
    public static final EibDataRawTyped makeData(EibType eibType, EibDataRaw data) {
        // Either argument being null yields null, never an empty object.
        if (eibType == null || data == null) {
            return null;
        }
        // A typed object already of the requested type is returned as is, not copied, so changes
        // to the result also change the argument.
        if ((data instanceof EibDataRawTyped) && eibType.isEqualEibType((EibType)data)) {
            return (EibDataRawTyped)data;
        }
            
        EibDataRawTyped res = null;
        // Each constructor takes the leading bytes of data; bytes beyond the target width are
        // dropped and too-short input may leave the value zeroed.
        switch (eibType.getEibType()) {
        case 0x01FF: // Boolean 1-bit DPT 1
            res = new EibDataBoolean1Bit(data);
            break;
        case 0x02FF: // Controlled 1-bit DPT 2
            res = new EibDataControlled1Bit(data);
            break;
        case 0x03FF: // Controlled 3-bit DPT 3
            res = new EibDataControlled3Bit(data);
            break;
        case 0x04FF: // 8-bit character DPT 4
            res = new EibDataChar8Bit(data);
            break;
        case 0x05FF: // Unsigned integer 8-bit DPT 5
            res = new EibDataUnsigned8Bit(data);
            break;
        case 0x06FF: // Signed integer 8-bit DPT 6
            if (eibType.getEibSubType() == 0x614) // Status 8-bit
            {
                res = new EibDataStatusMode8Bit(data);
            } else {
                res = new EibDataSigned8Bit(data);
            }
            break;
        case 0x07FF: // Unsigned integer 16-bit DPT 7
            res = new EibDataUnsigned16Bit(data);
            break;
        case 0x08FF: // Signed integer 16-bit DPT 8
            res = new EibDataSigned16Bit(data);
            break;
        case 0x09FF: // Float 16-bit DPT 9
            res = new EibDataFloat16Bit(data);
            break;
        case 0x0AFF: // Time 24-bit DPT 10
            res = new EibDataTime(data);
            break;
        case 0x0BFF: // Date 24-bit DPT 11
            res = new EibDataDate(data);
            break;
        case 0x0CFF: // Unsigned integer 32-bit DPT 12
            res = new EibDataUnsigned32Bit(data);
            break;
        case 0x0DFF: // Signed integer 32-bit DPT 13
            res = new EibDataSigned32Bit(data);
            break;
        case 0x0EFF: // Float 32-bit DPT 14
            res = new EibDataFloat32Bit(data);
            break;
        case 0x0FFF: // Access data DPT 15
            res = new EibDataAccess(data);
            break;
        case 0x10FF: // 0x10FF String 1-14 Bytes DPT 16
            res = new EibDataString112Bit(data);
            break;
        case 0x11FF: // 0x11FF 8-bit DPT 17
        case 0x12FF: // 0x12FF 8-bit DPT 18
            res = new EibDataUnsigned8Bit(data);
            break;
        case 0x13FF: // 0x13FF Date time DPT 19
            res = new EibDataDateTime(data);
            break;
        case 0x14FF: // 0x14FF 8-bit DPT 20
            res = new EibDataUnsigned8Bit(data);
            break;
        case 0x15FF: // 0x15FF 8-bit DPT 21
            res = new EibDataUnsigned8Bit(data);
            break;
        case 0x17FF: // 0x17FF Unsigned integer 2-bit DPT 23
            res = new EibDataUnsigned2Bit(data);
            break;
        case 0x18FF: // 0x18FF String DPT 24
            res = new EibDataString112Bit(data);
            break;
        case 0x1AFF: // 0x1AFF 8-bit DPT 26
            res = new EibDataUnsigned8Bit(data);
            break;

        case 0x1BFF: // 0x1BFF 32-bit DPT 27
            res = new EibDataUnsigned32Bit(data);
            break;

        case 0x1CFF: // 0x1CFF String DPT 28
            res = new EibDataString112Bit(data);
            break;
            
        case 0x1DFF: // 0x1DFF Signed integer 64-bit DPT 29
            res = new EibDataSigned64Bit(data);
            break;

        case 0x1EFF: // 0x1EFF Unsigned integer 24-bit DPT 30
            // Unlike the no-data variant, the type code is not passed here; the stamp below is
            // what sets the final code.
            res = new EibDataUnsigned24Bit(data);
            break;
            
        case 0x1FFF: // 0x1FFF Unsigned integer 2-bit DPT 31
            res = new EibDataUnsigned2Bit(data);
            break;
            
        case 0xE8FF: // 0xE8FF RGB 3x8bit DPT 232.600
            res = new EibDataUnsigned24Bit(data);
            break;
        default:
            return null;

        }

        // Same stamping rule as the no-data variant: a positive sub-type wins over the main code.
        if (eibType.getEibSubType()>0) res.eibType=eibType.getEibSubType();
        else                           res.eibType=eibType.getEibType();
        return res;        
    }
    
    /**
     * Static function to create a new EibDataRawTyped object based on EIS type, starting from a generic Object. There are tried very hard to convert the generic Object to its correspondent EibDataRawTyped object.
     * @param eibType the EIS type
     * @param data the data to be converted
     * @return a {@link EibDataRawTyped} object of type specified or <b>null</b> if an error occurs
     */
    public static final EibDataRawTyped makeData(EibType eibType, Object data) {
        if (eibType == null || data == null) {
            return null;
        }
        // Same shortcut as the raw variant: a matching typed object is returned as the same
        // instance.
        if ((data instanceof EibDataRawTyped) && eibType.isEqualEibType((EibType)data)) {
            return (EibDataRawTyped)data;
        }
        
        EibDataRawTyped res = null;        
        switch (eibType.getEibType()) {
        case 0x01FF: // Boolean 1-bit DPT 1
            {
                // Each branch converts first and returns null if the converter cannot map the
                // object, so a failed conversion never produces a zero-valued result.
                Boolean conv = NativeTypeConverter.makeBoolean(data);
                if (conv == null) return null;
                res = new EibDataBoolean1Bit(conv);
                break;
            }
        case 0x02FF: // Controlled 1-bit DPT 2
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataControlled1Bit(conv);
                break;
            }
            
        case 0x03FF: // Controlled 3-bit DPT 3
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataControlled3Bit(conv);
                break;
            }
            
            
        case 0x04FF: // 8-bit character DPT 4
            {
                Character conv = NativeTypeConverter.makeCharacter(data);
                if (conv == null) return null;
                res = new EibDataChar8Bit(conv);
                break;
            }
            
        case 0x05FF: // Unsigned integer 8-bit DPT 5
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned8Bit(conv);
                break;
            }
            
        case 0x06FF: // Signed integer 8-bit DPT 6
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                if (eibType.getEibSubType() == 0x614) // Status 8-bit
                {
                    res = new EibDataStatusMode8Bit(conv);
                } else {
                    res = new EibDataSigned8Bit(conv);
                }
                break;
            }
            
        case 0x07FF: // Unsigned integer 16-bit DPT 7
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned16Bit(conv);
                break;
            }
            
        case 0x08FF: // Signed integer 16-bit DPT 8
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataSigned16Bit(conv);
                break;
            }
            
        case 0x09FF: // Float 16-bit DPT 9
            {
                Float conv = NativeTypeConverter.makeFloat(data);
                if (conv == null) return null;
                res = new EibDataFloat16Bit(conv);
                break;
            }
            
        case 0x0AFF: // Time 24-bit DPT 10
            {
                Calendar conv = NativeTypeConverter.makeCalendar(data);
                if (conv == null) return null;
                res = new EibDataTime(conv);
                break;
            }
            
        case 0x0BFF: // Date 24-bit DPT 11
            {
                Calendar conv = NativeTypeConverter.makeCalendar(data);
                if (conv == null) return null;
                res = new EibDataDate(conv);
                break;
            }
            
        // DPT 12 goes through a long so that unsigned 32-bit values above the int maximum survive
        // conversion.
        case 0x0CFF: // Unsigned integer 32-bit DPT 12
            {
                Long conv = NativeTypeConverter.makeLong(data);
                if (conv == null) return null;
                res = new EibDataUnsigned32Bit(conv);
                break;
            }
            
        case 0x0DFF: // Signed integer 32-bit DPT 13
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataSigned32Bit(conv);
                break;
            }
            
        case 0x0EFF: // Float 32-bit DPT 14
            {
                Float conv = NativeTypeConverter.makeFloat(data);
                if (conv == null) return null;
                res = new EibDataFloat32Bit(conv);
                break;
            }
            
        case 0x0FFF: // Access data DPT 15
            {
                Long conv = NativeTypeConverter.makeLong(data);
                if (conv == null) return null;
                res = new EibDataAccess(conv);
                break;
            }
            
        // DPT 16 uses toString directly instead of the string converter, so any non-null object is
        // accepted and this branch never returns null.
        case 0x10FF: // 0x10FF String 1-14 Bytes DPT 16
            res = new EibDataString112Bit(data.toString());
            break;
            
        case 0x11FF: // 0x11FF 8-bit DPT 17
        case 0x12FF: // 0x12FF 8-bit DPT 18
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned8Bit(conv);
                break;
            }

        case 0x13FF: // 0x13FF Date time DPT 19
            {
                Calendar conv = NativeTypeConverter.makeCalendar(data);
                if (conv == null) return null;
                res = new EibDataDateTime(conv);
                break;
            }

        case 0x14FF: // 0x14FF 8-bit DPT 20
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned8Bit(conv);
                break;
            }

        case 0x15FF: // 0x15FF 8-bit DPT 21
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned8Bit(conv);
                break;
            }

        case 0x17FF: // 0x17FF Unsigned integer 2-bit DPT 23
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned2Bit(eibType.getEibType(),conv);
                break;
            }
            
        case 0x18FF: // 0x18FF String DPT 24
            {
                String conv = NativeTypeConverter.makeString(data);
                if (conv == null) return null;
                res = new EibDataString112Bit(conv);
                break;
            }

        case 0x1AFF: // 0x1AFF 8-bit DPT 26
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned8Bit(conv);
                break;
            }
            
        case 0x1BFF: // 0x1BFF 32-bit DPT 27
            {
                Long conv = NativeTypeConverter.makeLong(data);
                if (conv == null) return null;
                res = new EibDataUnsigned32Bit(conv);
                break;
            }
        
        case 0x1CFF: // 0x1CFF String DPT 28
            {
                String conv = NativeTypeConverter.makeString(data);
                if (conv == null) return null;
                res = new EibDataString112Bit(conv);
                break;
            }
            
        case 0x1DFF: // 0x1DFF Signed integer 64-bit DPT 29
            {
                Long conv = NativeTypeConverter.makeLong(data);
                if (conv == null) return null;
                res = new EibDataSigned64Bit(conv);
                break;
            }

        case 0x1EFF: // 0x1EFF Unsigned integer 24-bit DPT 30
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned24Bit(eibType.getEibType(),conv);
                break;
            }
            
        case 0x1FFF: // 0x1FFF Unsigned integer 2-bit DPT 31
            {
                Integer conv = NativeTypeConverter.makeInteger(data);
                if (conv == null) return null;
                res = new EibDataUnsigned2Bit(eibType.getEibType(),conv);
                break;
            }
            
        case 0xE8FF: // 0xE8FF RGB 3x8bit DPT 232.600
            {
                Color conv = NativeTypeConverter.makeColor(data);
                if (conv == null) return null;
                // The mask keeps the low 24 bits of the colour, dropping alpha, for example
                // 0x80FF2010 becomes 0xFF2010.
                res = new EibDataUnsigned24Bit(eibType.getEibType(),conv.argb&0xFFFFFF);
                break;
            }
            
        default:
            return null;

        }
        
        // res is non-null here because every failing branch returned early.
        if (eibType.getEibSubType()>0) res.eibType=eibType.getEibSubType();
        else                           res.eibType=eibType.getEibType();
        
        return res;        
    }

    /**
     * Static function to create a new EibDataRaw object of the specified type, converting the given Object.
     * @param type the type to create
     * @param eibData the data to be converted
     * @return a new {@link EibDataRaw} object of type specified or <b>null</b> if an error occurs
     */
    public static final EibDataRaw makeRawData(int type, Object eibData) {
        // Only raw types 0 to 15 are accepted; anything else, or null data, yields null.
        if ((eibData == null) || (type < EibData.TYPE_1BIT) || (type > EibData.TYPE_VARDATA)) {
            return null;
        }
        // Raw input already of the requested type, or any raw input when type 15 is asked for, is
        // returned as the same instance without conversion.
        if (eibData instanceof EibDataRaw) {
            if (type==((EibDataRaw)eibData).getType()) return (EibDataRaw)eibData;
            
            if (type==EibData.TYPE_VARDATA) return (EibDataRaw)eibData;
        }
        
        switch (type){
        case EibData.TYPE_1BIT: // boolean 1-bit
            {
                Boolean conv = NativeTypeConverter.makeBoolean(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv?1:0);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_2BIT: // 2-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    // Small types keep only their bit width by masking, so out-of-range input
                    // wraps silently, for example 6 as 2-bit becomes 2.
                    res.setByte(0, conv & 0x03);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_3BIT: // 3-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv & 0x07);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_4BIT: // 4-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv & 0x0F);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_5BIT: // 5-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv & 0x1F);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_6BIT: // 6-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv & 0x3F);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_7BIT: // 7-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv & 0x7F);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_1BYTE: // 8-bit
            {
                Byte conv = NativeTypeConverter.makeByte(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setByte(0, conv);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_2BYTE: // 16-bit
            {
                Short conv = NativeTypeConverter.makeShort(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setShort(0, conv);
                    return res;
                }
                return null;
            }
            
        // Only the low 24 bits are written, most significant first, for example 0x123456 gives
        // bytes 0x12, 0x34, 0x56; higher bits are discarded.
        case EibData.TYPE_3BYTE: // 24-bit, big endian
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    int value = conv;
                    res.data[0]=(byte)(value >>> 16);
                    res.data[1]=(byte)(value >>>  8);
                    res.data[2]=(byte)(value >>>  0);
                    return res;
                }
                return null;
            }
            
        case EibData.TYPE_4BYTE: // 32-bit
            {
                Integer conv = NativeTypeConverter.makeInteger(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setInt(0, conv);
                    return res;
                }
                return null;
            }
            
        // Type 11 is recognised but always yields null.
        case EibData.TYPE_6BYTE:
            {
                return null;
            }
            
        case EibData.TYPE_8BYTE: // 64-bit
            {
                Long conv = NativeTypeConverter.makeLong(eibData);
                if (conv != null) {
                    EibDataRaw res = new EibDataRaw(type);
                    res.setLong(0, conv);
                    return res;
                }
                return null;
            }
            
        default:
            return null;
        }
    }
}
