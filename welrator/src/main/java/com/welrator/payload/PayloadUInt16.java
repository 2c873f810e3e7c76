/*
 * Unsigned 16-bit payload whose only listed member is a FieldUInt16 for the field named value. A
 * single static Definition describes this layout under the name PayloadUInt16, and its newPayload
 * creates empty instances. getDef returns that same shared definition for every instance.
 */
package com.welrator.payload;

/**
 * 
 * <br><br>Описание: Беззнаковое целое 16-битное число<br><br>
 *
 */
public class PayloadUInt16 extends PayloadUInt {
    
    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("PayloadUInt16", PayloadUInt16.class, new PayloadMemberDef[] {
                    new FieldUInt16("value") });
        }
        /**
         * Creates an empty instance through the default constructor.
         */
        public Payload newPayload() {
            return new PayloadUInt16();
        }
    }

    public static final PayloadDef def = new Definition();
    public PayloadDef getDef() {
        return def;
    }

    /**
     * Конструктор по умолчанию
     */
    public PayloadUInt16() {
        super();
    }
    /**
     * Конструктор
     * 
     * @param value
     */
    public PayloadUInt16(int value) {
        super(value);
    }
}
