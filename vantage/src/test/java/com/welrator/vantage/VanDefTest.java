/*
 * Tests that load the sample project from XML, point it at an in-process controller listening on a
 * free port, and drive it the way the host does. onCtrl with 1 starts the protocol and with 2
 * stops it; values are fed through named consumers and read back from named producers. Replies and
 * status reports arrive on the protocol's thread, so every check of a value polls through waitFor.
 * The last test drives VanProto directly and checks how error replies are routed and that replies
 * keep the order of their sends.
 */
package com.welrator.vantage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrator.stubs.VantageController;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the host drives it, with the controller stand-in as its peer.
 */
class VanDefTest {

    VantageController controller;
    VanDef vantage;
    /**
     * Raised before every onCtrl and put, so each call gets a fresh, increasing value.
     */
    long hint = 0;

    @BeforeEach
    void load() throws Exception {
        // Port 0 lets the controller pick a free port, which is then read back for setPort.
        controller = new VantageController(0);
        Thread t = new Thread(controller);
        t.setDaemon(true);
        t.start();
        // Path relative to the module's working directory.
        vantage = (VanDef) VanDef.configXStream(null).fromXML(new File("../stubs/vantage/sample-project.xml"));
        vantage.setPort(controller.getPort());
    }

    @AfterEach
    void stop() throws Exception {
        // Stops the protocol so its worker does not keep reconnecting after the controller is
        // closed.
        vantage.onCtrl(++hint, 2, null);
        controller.close();
    }

    Object output(String id) {
        return vantage.getProducer(id).getValue();
    }

    static void waitFor(Object expected, Supplier<Object> actual) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s, then asserts once more so a failure reports
        // the last value seen.
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++)
            Thread.sleep(20);
        assertEquals(expected, actual.get());
    }

    @Test
    void loadingRebuildsTheRegistryAndDumpsTheTrees() throws Exception {
        assertTrue(vantage.get(20) instanceof VanLoad);
        assertTrue(vantage.get(22) instanceof VanKeypad);
        assertEquals(13, vantage.getIODefsCount());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        vantage.dump(new PrintStream(out, true));
        String dump = out.toString();
        // The dump indents two spaces per tree level, with loads nested under their area.
        assertTrue(dump.contains("    Area[ vid=10 name='Ground Floor' ]\n      Area[ vid=11 name='Living Room' ]\n"
                + "        Load[ vid=20 name='Ceiling Light' ]\n        RelayBlind[ vid=21 name='Window Blind' ]\n"), dump);
        assertTrue(dump.contains("    Category[ vid=30 name='Scenes' ]\n      Task[ vid=40 name='Evening' ]"), dump);
    }

    @Test
    void startSyncsOutputsAndInputsReachTheController() throws Exception {
        // The state is set before start, so the values below can only come from the status reports
        // requested on connect.
        controller.execute("LOAD 20 55");
        controller.execute("BLIND 21 POS 25");
        vantage.onCtrl(++hint, 1, null);
        waitFor(55.0, () -> output("Load20.status"));
        waitFor(25.0, () -> output("Blind21.status"));
        waitFor(Boolean.FALSE, () -> output("Button23.led"));

        vantage.getConsumer("Load20.set").put(++hint, "40");
        waitFor(40.0, () -> controller.getLoad(20));
        waitFor(40.0, () -> output("Load20.status"));
        // 150 shows up as 100 on the output.
        vantage.getConsumer("Load20.set").put(++hint, "150");
        waitFor(100.0, () -> output("Load20.status"));
        vantage.getConsumer("Load20.onOff").put(++hint, "0");
        waitFor(Boolean.FALSE, () -> output("Load20.isOn"));

        // From 25, one step reads back as 35.
        vantage.getConsumer("Blind21.stepOpenClose").put(++hint, "1");
        waitFor(35.0, () -> output("Blind21.status"));
        vantage.getConsumer("Blind21.close").put(++hint, "1");
        waitFor(0.0, () -> controller.getBlind(21));
        vantage.getConsumer("Blind21.openClose").put(++hint, "1");
        waitFor(100.0, () -> output("Blind21.status"));
    }

    @Test
    void anotherClientsChangeComesBackAsStatus() throws Exception {
        vantage.onCtrl(++hint, 1, null);
        waitFor(0.0, () -> output("Load20.status"));
        // A change made by a second client reaches this project only as a status line, since it
        // sent nothing itself.
        try (Socket other = new Socket("127.0.0.1", controller.getPort())) {
            OutputStream out = other.getOutputStream();
            out.write("LOAD 20 70\r\n".getBytes("US-ASCII"));
            out.flush();
            waitFor(70.0, () -> output("Load20.status"));
        }
    }

    @Test
    void aStartRightAfterAStopLeavesTheProtocolRunning() throws Exception {
        vantage.onCtrl(++hint, 1, null);
        waitFor(true, () -> vantage.getProto().isConnected());
        // Stop then an immediate start; after the pause the new worker must still be connected.
        vantage.onCtrl(++hint, 2, null);
        vantage.onCtrl(++hint, 1, null);
        Thread.sleep(500);
        waitFor(true, () -> vantage.getProto().isConnected());
    }

    @Test
    void errorReplyReachesTheCallbackAndKeepsTheOrder() throws Exception {
        VanProto proto = new VanProto("127.0.0.1", controller.getPort());
        // send throws while not connected, so the test waits for onConnect first.
        CountDownLatch connected = new CountDownLatch(1);
        proto.setListener(new VanProto.ProtoListener() {
            public void onStart(VanProto p) { }
            public void onConnect(VanProto p, String version) { connected.countDown(); }
            public void onReceivedStatus(int vid, String[] args) { }
            public void onDisconnect(VanProto p) { }
            public void onStop(VanProto p) { }
        });
        proto.start();
        try {
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            AtomicReference<String> error = new AtomicReference<String>();
            AtomicReference<String> result = new AtomicReference<String>();
            CountDownLatch done = new CountDownLatch(2);
            // Both commands go out before either reply arrives. The error must reach the first
            // callback and the result the second, which shows FIFO matching.
            proto.send("FROB 1\n", callback(error, done));
            proto.send("GETLOAD 20\n", callback(result, done));
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals("1:Unknown command 'FROB 1'", error.get());
            assertEquals("GETLOAD,20,0.000", result.get());
        } finally {
            proto.stop();
        }
        assertTrue(!proto.isConnected());
    }

    /**
     * Records either the result fields joined by commas or "code:message", then counts down.
     */
    static VanProto.AsyncResult callback(AtomicReference<String> into, CountDownLatch done) {
        return new VanProto.AsyncResult() {
            public void onResult(String[] args) { into.set(String.join(",", args)); done.countDown(); }
            public void onOutput(CharSequence line) { }
            public void onError(int code, String error) { into.set(code + ":" + error); done.countDown(); }
        };
    }
}
