/*
 * Runs each console program of the library through its main method and checks what it prints.
 * capture swaps System.out for an in-memory UTF-8 buffer for the duration of one call and restores
 * it afterwards. The interactive consoles are given an empty System.in, so they reach end of input
 * and close instead of waiting for a user. Every check matches fragments or patterns of the output
 * rather than whole outputs.
 */
package com.welrator.eibbus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrator.eibbus.data.conv.TestTypes;
import com.welrator.eibbus.spi.TestBusmon;
import com.welrator.eibnet.Server;
import com.welrator.eibnet.Server2;
import com.welrator.logger.LoggerOld;
import com.welrator.logger.spi.TestLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/**
 * The console programs of the library, run through their main methods.
 */
class ConsoleProgramsTest {

    /**
     * Lets lambdas that throw checked exceptions be passed to capture.
     */
    interface Main {
        void run() throws Exception;
    }

    static String capture(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output printed by any thread during the call also lands in this buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            // Restored even when the program throws, so later tests print to the real stream.
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    void decodeDecodesTheGivenFramesAndRejectsNonHex() throws Exception {
        // The first argument is a valid frame and the second is not hex. The error names argument
        // #1, the zero-based index of the second.
        String out = capture(() -> Decode.main(new String[] {
                "00 08 00 0a 01 01 00 00 49 bc 14 66 30 08 b2 00 80 02", "zz" }));
        assertTrue(out.contains("Decode: 00 08 00 0a 01 01 00 00 49 bc 14 66 30 08 b2 00 80 02"), out);
        assertTrue(out.contains("L_Data.ind[ lpdu=LPDU[ ctrl=0xbc"), out);
        assertTrue(out.contains("src=Phy[1.4.102] dst=Grp[6/0/8]"), out);
        assertTrue(out.contains("Argument #1 is not hex byte array!"), out);
        // With no arguments only the usage text is printed.
        assertTrue(capture(() -> Decode.main(new String[0])).startsWith("Usage: Decode"));
    }

    @Test
    void versionPrintsTheShippedBuildData() throws Exception {
        String out = capture(() -> Version.main(new String[0]));
        // One line: number, build number and timestamp.
        assertTrue(out.matches("Version \\d+ Build#\\d+ from \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\s*"), out);
        // With -d only the date is printed.
        assertTrue(capture(() -> Version.main(new String[] { "-d" })).matches("\\d{4}-\\d\\d-\\d\\d\\s*"));
    }

    @Test
    void dataTypeCheckPrintsFloatAndDateEncodings() throws Exception {
        String out = capture(() -> com.welrator.eibbus.data.Test.main(new String[0]));
        assertTrue(out.startsWith("EIB.F16[-0.01]"), out);
        assertTrue(out.contains("EIB.F16[-20.48]"), out);
        assertTrue(out.contains("Current Date, Time, DateTime is EIB.DATE[ "), out);
    }

    @Test
    void typeListPrintsRootAndSubTypes() throws Exception {
        String out = capture(() -> TestTypes.main(new String[0]));
        // A main type is listed with "***" in place of a sub type, and its sub types are indented
        // four spaces below it.
        assertTrue(out.contains("EibTypeDef[ 1.*** 1Bit Bool"), out);
        assertTrue(out.contains("    EibTypeDef[ 1.001 Switch (1Bit Bool)"), out);
        assertTrue(out.contains("1.007 Step (1Bit Bool) [Increase/Decrease]"), out);
        assertTrue(out.contains("9.*** 16Bit Float"), out);
    }

    @Test
    void loggerShowsInfoButNotDebugLines() throws Exception {
        String out = capture(() -> TestLogger.main(new String[] { "arg" }));
        assertTrue(out.contains(" INFO Enter in Main!"), out);
        assertTrue(out.contains("TestLogger.<init>(TestLogger.java"), out);
        // The program's debug line stays hidden at the default level.
        assertFalse(out.contains("Main Arguments are:"), out);
        LoggerOld log = LoggerOld.getLogger(ConsoleProgramsTest.class);
        // At ASSERT level, a failing logAssert prints its message with the "ASSRT" tag.
        log.setLogLevel(LoggerOld.ASSERT);
        assertTrue(capture(() -> log.logAssert(false, "broken")).contains("ASSRT broken"));
    }

    @Test
    void consolesEndAtTheEndOfTheirInput() throws Exception {
        InputStream old = System.in;
        // Empty input gives each console end of input at once. assertTimeoutPreemptively fails
        // after 30 s instead of hanging if one keeps waiting.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                assertTrue(capture(() -> TestBusmon.main(new String[0])).contains("Close Connection!"));
                assertTrue(capture(() -> Server.main(new String[0])).contains("Close EIB Connection!"));
                assertTrue(capture(() -> Server2.main(new String[0])).contains("Close EIB Connection!"));
            });
        } finally {
            System.setIn(old);
        }
    }
}
