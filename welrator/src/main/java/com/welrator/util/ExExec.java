/*
 * Static helpers that run an external command through Runtime.exec and collect its result. Each
 * run starts background threads that drain the process streams it does not read itself. It then
 * waits for the process to exit, closes the streams and destroys the process.
 * executeNoOutputCommand returns the exit code, executeOutputCommand returns standard output as
 * text, and extract pulls one regex group out of a string.
 */
package com.welrator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <br><br>Описание: Выполнение внешней команды<br><br>
 *
 */
public class ExExec {

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * methods.
     */
    private ExExec() {
        
    }

    
    /**
     * Turns each written byte into the char with the same code; for example, 0x41 becomes 'A'.
     */
    private static class StringBuilderOutputStream extends OutputStream {
        
        StringBuilder sb;
        
        StringBuilderOutputStream(StringBuilder sb) {
            this.sb = sb;
        }

        public void write(int b) throws IOException {
            sb.append((char)(b & 0xFF));
        }
        
    }
    
    /**
     * Copies an input stream to an optional output in 512-byte chunks. With a null output, the
     * data is read and discarded, which keeps the pipe from filling.
     */
    private static class StreamRedirector extends Thread {
        
        InputStream is;
        OutputStream os;
        
        StreamRedirector(InputStream is) {
            this(is, null);
        }
        
        StreamRedirector(InputStream is, OutputStream os) {
            this.is = is;
            this.os = os;
        }
        
        /**
         * An IOException silently ends the thread, for example when the stream is closed from
         * outside.
         */
        public void run() {
            try {
                byte buffer[] = new byte[512];
                int readed;
                while ((readed = is.read(buffer)) > 0) {
                    if (os != null)
                        os.write(buffer, 0, readed);
                }
                if (os != null)
                    os.flush();
            } catch (IOException ioe) {
            }
        }
        
    }
    
    /**
     * Выполнение внешней команды без обработки ее результатов
     * 
     * @param cmd Внешняя команда
     * @return Результат выполнения
     * @throws Exception исключение
     */
    public static int executeNoOutputCommand(String cmd) throws Exception {
        // Both stdout and stderr are drained on their own threads, so this thread only waits for
        // the exit.
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec(cmd);
        StreamRedirector errorRedirector = new StreamRedirector(proc.getErrorStream(), null);
        StreamRedirector outputRedirector = new StreamRedirector(proc.getInputStream(), null);
        errorRedirector.start();
        outputRedirector.start();
        // waitFor already returns the exit code, and exitValue reads the same value again after
        // the wait.
        int exitVal = proc.waitFor();
        exitVal = proc.exitValue();
        // Each clean-up step is wrapped on its own, so one failure does not skip the rest.
        try {
            proc.getInputStream().close();
        } catch (Throwable t) {}
        try {
            proc.getErrorStream().close();
        } catch (Throwable t) {}
        try {
            proc.destroy();
        } catch (Throwable t) {}
        return exitVal;
    }
    
    /**
     * Выполнение внешней команды
     * 
     * @param cmd Внешняя команда
     * @return Результат выполнения
     * @throws Exception исключение
     */
    public static String executeOutputCommand(String cmd) throws Exception {
        // Standard error is drained on a thread while standard output is read here byte by byte,
        // each byte becoming the char with the same code.
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec(cmd);    
        StreamRedirector errorRedirector = new StreamRedirector(proc.getErrorStream(), null);
        errorRedirector.start();
        StringBuilder outputBuf = new StringBuilder();
        IOException readError = null;
        try {
                InputStream is = proc.getInputStream();
                int b;
                while ((b = is.read()) >= 0) {
                    outputBuf.append((char)(b & 0xFF));
                }
        } catch (IOException ioe) {
                ioe.printStackTrace();
                readError = ioe;
        }
        // The wait happens only after standard output reaches end of stream, and the exit code is
        // not returned.
        proc.waitFor();
        try {
            proc.getInputStream().close();
        } catch (Throwable t) {}
        try {
            proc.getErrorStream().close();
        } catch (Throwable t) {}
        try {
            proc.destroy();
        } catch (Throwable t) {}
        // A broken read is reported after the clean-up, not returned as complete output.
        if (readError != null)
            throw readError;
        return outputBuf.toString();
    }

    /**
     * Извлечение данных.
     * 
     * @param str Вх. данные
     * @param regex Шаблон Регуляр. выр. для извлечения
     * @param group Группа для извлечения
     * @return Извлеченные данные
     */
    public static String extract(String str, String regex, int group) {
        // Uses only the first match. Returns null when nothing matches or the group number exceeds
        // the group count; for example, pattern (a)(b) on "ab" with group 2 gives "b".
        Matcher matcher = Pattern.compile(regex).matcher(str);
        if (matcher.find() && matcher.groupCount() >= group)
            return matcher.group(group);
        return null;
    }

}
