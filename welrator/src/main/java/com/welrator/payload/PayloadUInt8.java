/*
 * Unsigned 8-bit payload whose only listed member is a FieldUInt8 for the field named value. A
 * single static Definition describes this layout under the name PayloadUInt8, and its newPayload
 * creates empty instances. getDef returns that same shared definition for every instance.
 */
package com.welrator.payload;

/**
 * 
 * <br><br>Описание: Беззнаковое целое 8-битное число<br><br>
 *
 */
public class PayloadUInt8 extends PayloadUInt {
    
    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("PayloadUInt8", PayloadUInt8.class, new PayloadMemberDef[] {
                    new FieldUInt8("value") });
        }
        /**
         * Creates an empty instance through the default constructor.
         */
        public Payload newPayload() {
            return new PayloadUInt8();
        }
    }

    public static final PayloadDef def = new Definition();
    public PayloadDef getDef() {
        return def;
    }

    /**
     * Конструктор
     */
    public PayloadUInt8() {
        super();
    }
    /**
     * Конструктор
     * 
     * @param value
     */
    public PayloadUInt8(int value) {
        super(value);
    }
}
