/*
 * Decodes each command-line hex string as a frame by trying a fixed series of payload layouts and
 * printing every one that reads. main turns each argument into bytes, and the array form of decode
 * runs them through eleven payload definitions (five USB, five EMI1, one cEMI) via the
 * two-argument decode, collecting each success. The attempts are independent, so one frame can
 * print several interpretations, or none.
 */
package com.welrator.eibbus;

import com.welrator.eibbus.spi.Util;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.Emi1AMPayload;
import com.welrator.eibbus.spi.emi.Emi1BMPayload;
import com.welrator.eibbus.spi.emi.Emi1LMPayload;
import com.welrator.eibbus.spi.emi.Emi1TMPayload;
import com.welrator.eibbus.spi.emi.Emi1XXPayload;
import com.welrator.eibbus.spi.usb.KnxUsbAMPayload;
import com.welrator.eibbus.spi.usb.KnxUsbBMPayload;
import com.welrator.eibbus.spi.usb.KnxUsbLMPayload;
import com.welrator.eibbus.spi.usb.KnxUsbTMPayload;
import com.welrator.eibbus.spi.usb.KnxUsbXXPayload;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;

import java.io.IOException;
import java.util.ArrayList;

public class Decode {

    /**
     * Simple test and utility of this class.
     *
     * @param arg command line arguments, each a frame in hex digits.
     */
    public static void main(String arg[]) {
        // Set first, before any decoding runs, so that log4j, which reads this property when it
        // initialises, finds the bundled configuration.
        System.setProperty("log4j.configuration", "com/welrator/log4j.properties");

        // With no arguments only the usage line prints; the loop below then does nothing.
        if (arg.length == 0) {
            System.out.println("Usage: Decode \"<hex digits to decode>\" ... ");
        }

        for (int i = 0; i < arg.length; ++i) {
            byte[] ba;
            try {
                ba = Util.fromHexString(arg[i]);
            } catch (java.lang.NumberFormatException nfe) {
                System.out.println("Argument #" + i + " is not hex byte array!");
                continue;
            }

            Payload[] p = decode(ba);
            if (p != null) {
                System.out.println("Decode: " + Util.toHexString(ba));
                for (int j = 0; j < p.length; ++j) {
                    System.out.println("  " + p[j].toString());
                }
            } else {
                System.out.println("Unable to decode #" + i + " argument.");
            }
        }

    }

    /**
     * Turns an IOException into null, so a layout that cannot parse the bytes simply drops out;
     * the whole array from offset 0 is offered to the definition.
     */
    private static Payload decode(byte[] ba, PayloadDef def) {
        try {
            return def.read(ba, 0, ba.length);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The order of the attempts fixes the order of the printed results. Returns null rather than
     * an empty array when no definition produced a payload, which main relies on for its failure
     * message.
     */
    private static Payload[] decode(byte[] ba) {
        ArrayList<Payload> res = new ArrayList<Payload>();
        Payload p;

        p = decode(ba, KnxUsbBMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, KnxUsbLMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, KnxUsbTMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, KnxUsbAMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, KnxUsbXXPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, Emi1BMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, Emi1LMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, Emi1TMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, Emi1AMPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, Emi1XXPayload.def);
        if (p != null) {
            res.add(p);
        }

        p = decode(ba, CEmiPayload.def);
        if (p != null) {
            res.add(p);
        }

        if (res.isEmpty()) {
            return null;
        } else {
            return res.toArray(new Payload[res.size()]);
        }
    }

}
