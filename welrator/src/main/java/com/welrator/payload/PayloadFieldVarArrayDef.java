/*
 * Describes one serialized array member whose element count is read from another public int field
 * of the same payload, plus a fixed delta. link resolves both fields by reflection on the payload
 * class. It has to run before any other method, because write, read, getSize and toString
 * dereference field and sizeField, and those stay null until link is called. Subclasses supply the
 * per-element size, the per-element text and the actual array encoding. This class reads the array
 * and its count and hands both to those methods.
 */
package com.welrator.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 
 * <br><br>Описание: Описание сериализуемого члена, представляющего собой массив с размером.<br><br>
 * Здесь только его размер. <br><br>
 *
 */
public abstract class PayloadFieldVarArrayDef extends PayloadMemberDef  {
    
    /**
     * Имя поля - массива
     */
    protected String fieldName;
    /**
     * Поле - экземпляр класса {@link Field}
     */
    protected Field field;
    /**
     * Наименование поля, определяющего размер массива
     */
    protected String sizeFieldName;
    /**
     * Поле - экземпляр класса {@link Field}
     */
    protected Field sizeField;
    /**
     * Смещение
     */
    protected int delta;

    /**
     * Конструктор
     * 
     * @param fieldName Имя поля - массива
     * @param sizeFieldName Наименование поля, определяющего размер массива
     */
    public PayloadFieldVarArrayDef(String fieldName, String sizeFieldName) {
        // Without a delta, the size field's value is used directly as the element count.
        this.fieldName = fieldName;
        this.sizeFieldName = sizeFieldName;
        this.delta = 0;
    }
    
    /**
     * Конструктор
     * 
     * @param fieldName Имя поля - массива
     * @param sizeFieldName Наименование поля, определяющего размер массива
     * @param delta Смещение
     */
    public PayloadFieldVarArrayDef(String fieldName, String sizeFieldName, int delta) {
        this.fieldName = fieldName;
        this.sizeFieldName = sizeFieldName;
        // delta is added to the size field's value on every lookup. For example, a size field
        // holding 4 with delta -1 gives 3 elements.
        this.delta = delta;
    }
    
    /**
     * Calls the base link first so that payloadDef is set for the error messages used later. Every
     * failed check logs and then throws NullPointerException, so a wrong name or modifier fails at
     * link time rather than on first use.
     */
    protected void link(PayloadDef def) {
        super.link(def);

        try {
            // getDeclaredField looks only at fields declared by the payload class itself, so a
            // field inherited from a superclass is not found here.
            field = def.getPayloadClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException nsfe) {
            log.error("BUG in PayloadDef="+def.getPayloadName()+"! No Such Field '"+fieldName+"' ... please Check Source!");
            throw new NullPointerException();
        }
        // Only public fields pass this check. The later field.get calls do not call setAccessible.
        if (!Modifier.isPublic(field.getModifiers())) {
            log.error("BUG in PayloadDef="+def.getPayloadName()+"! Field '"+fieldName+"' is not PUBLIC! ... please Check Source!");
            throw new NullPointerException();
        }
        // The field must have an array type because the length and element checks go through
        // java.lang.reflect.Array.
        if (!field.getType().isArray()) {
            log.error("BUG in PayloadDef="+def.getPayloadName()+"! Field '"+fieldName+"' is not Array! ... please Check Source!");
            throw new NullPointerException();
        }

        try {
            sizeField = def.getPayloadClass().getDeclaredField(sizeFieldName);
        } catch (NoSuchFieldException nsfe) {
            log.error("BUG in PayloadDef="+def.getPayloadName()+"! No Such Field '"+sizeFieldName+"' ... please Check Source!");
            throw new NullPointerException();
        }
        // The size field is checked only for being public, not for its type. getArraySize reads it
        // with getInt.
        if (!Modifier.isPublic(sizeField.getModifiers())) {
            log.error("BUG in PayloadDef="+def.getPayloadName()+"! Field '"+sizeFieldName+"' is not PUBLIC! ... please Check Source!");
            throw new NullPointerException();
        }
    }

    /**
     * A null payload yields -1, which getSize passes on as its own -1 result.
     */
    protected int getArraySize(Payload payload) {
        if (payload == null)
            return -1;
        try {
            // For example, a size field of 10 with delta 2 gives 12. The result is not checked
            // against zero or against the array length here.
            return sizeField.getInt(payload) + delta;
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+sizeFieldName+" Illegal Access!");
            throw new NullPointerException();            
        }
    }

    protected abstract int getAtomSize(Payload payload);

    protected abstract void writeArray(Object array, int size, DataOutput dos) throws IOException;
    protected abstract int readArray(DataInput dis, int available, Payload rootPayload, Object array, int size) throws IOException;

    /**
     * Takes the array and its count from the payload and leaves the encoding to writeArray. A
     * count larger than the array length is only logged, and writeArray still receives that count
     * unchanged.
     */
    protected void write(Payload payload, DataOutput dos) throws IOException {
        try {
            Object array = field.get(payload);
            int size = getArraySize(payload);
            if (size > Array.getLength(array)) {
                log.error("BUG int PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Array Size is invalid!");
            }
            writeArray(array, size, dos);
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
            throw new NullPointerException();            
        }
    }

    /**
     * Fills the array the payload already holds rather than creating a new one, so that array must
     * exist before reading. readArray's return value is passed back unchanged.
     */
    protected int read(DataInput dis, int available, Payload rootPayload, Payload payload) throws IOException {
        try {
            Object array = field.get(payload);
            int size = getArraySize(payload);
            if (size > Array.getLength(array)) {
                log.error("BUG int PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Array Size is invalid!");
            }
            return readArray(dis, available, rootPayload, array, size); 
        } catch (IllegalAccessException iae) {
            log.error("BUG in PayloadDef="+payloadDef.getPayloadName()+", field="+fieldName+" Illegal Access!");
            throw new NullPointerException();            
        }
    }

    /**
     * The encoded size is the count times the atom size; for example, 5 elements of atom size 2
     * give 10. The result is -1 when the atom size is not positive or the count is negative.
     */
    protected int getSize(Payload payload) {
        int atomsize = getAtomSize(payload);
        int size = getArraySize(payload);
        if (atomsize <= 0 || size < 0)
            return -1;
        return size * atomsize;
    }

    protected abstract String toStringAtom(Object array, int atom);
    
    /**
     * Produces text such as fieldName[count]={a; b}. If reading the field fails, the text ends
     * with the exception message in angle brackets. A null array or a null element prints <null>.
     */
    protected String toString(Payload payload) {
        StringBuilder res = new StringBuilder();
        int size = getArraySize(payload);
        res.append(fieldName);
        res.append('[');
        res.append(size);
        res.append("]=");
        Object val = null;
        try {
            val = field.get(payload);
        } catch (Exception e) {
            res.append('<');
            res.append(e.getMessage());
            res.append('>');
            return res.toString();
        }
        if (val != null) {
            res.append("{");
            // Loops up to the declared size, but not past the array length.
            for (int i = 0, isize = Math.min(size, Array.getLength(val)); i < isize; i++) {
                if (i != 0)
                    res.append("; ");
                Object atom = Array.get(val, i);
                if (atom != null) {
                    // toStringAtom receives the whole array and an index, so the subclass decides
                    // how the element at that index is rendered.
                    res.append(toStringAtom(val, i));
                } else {
                    res.append("<null>");
                }   
            }
            res.append('}');
        } else {
            res.append("<null>");
        }
        return res.toString();
    }
    
    /**
     * Names the member by its array field and its size field, for example data[length].
     */
    protected String getName() {
        return fieldName+"["+sizeFieldName+"]";
    }
    
}
