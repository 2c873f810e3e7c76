/*
 * Small entry point that runs LoggerOld at info and debug levels: it logs around main, logs the
 * argument array, and creates an instance whose constructor also logs.
 */
package com.welrator.logger.spi;

import com.welrator.logger.LoggerOld;

public class TestLogger {

    static final LoggerOld log = LoggerOld.getLogger(TestLogger.class.getName());

    public TestLogger() {
        log.info("Constructor!");
    }

    public static void main(String[] args) {
        log.info("Enter in Main!");
        log.debug("Main Arguments are:");
        log.debug(args);

        new TestLogger();

        log.info("Leave Main!");
    }

}
