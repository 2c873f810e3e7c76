package com.welrator.payload;

/**
 * Base of the unsigned integer payloads; the subclasses define how value is serialized.
 */
public abstract class PayloadUInt extends Payload {

    /**
     * Held as a signed int; subclasses decide how it is written.
     */
    public int value;

    public PayloadUInt() {
        super();
    }

    public PayloadUInt(int value) {
        super();
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
