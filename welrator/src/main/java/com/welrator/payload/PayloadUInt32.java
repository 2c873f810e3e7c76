/*
 * Unsigned 32-bit payload whose only listed member is a FieldUInt32 for the field named value. A
 * single static Definition describes this layout under the name PayloadUInt32, and its newPayload
 * creates empty instances. getDef returns that same shared definition for every instance.
 */
package com.welrator.payload;

/**
 * 
 * <br><br>Описание: Беззнаковое целое 32-битное число<br><br>
 *
 */
public class PayloadUInt32 extends PayloadUInt {
    
    protected static class Definition extends PayloadDef {
        protected Definition() {
            super("PayloadUInt32", PayloadUInt32.class, new PayloadMemberDef[] {
                    new FieldUInt32("value") });
        }
        /**
         * Creates an empty instance through the default constructor.
         */
        public Payload newPayload() {
            return new PayloadUInt32();
        }
    }

    public static final PayloadDef def = new Definition();
    public PayloadDef getDef() {
        return def;
    }

    /**
     * Конструктор по умолчанию
     */
    public PayloadUInt32() {
        super();
    }
    /**
     * Конструктор
     * 
     * @param value
     */
    public PayloadUInt32(int value) {
        super(value);
    }
}
