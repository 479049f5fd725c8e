/*
 * Appends one message as a line to the given file: the current time in brackets, formatted
 * yyyy-MM-dd HH:mm:ss, then the text and a CRLF terminator. The file is opened in append mode and
 * closed again on every call, so each task writes on its own.
 */
package com.selmelin.push.sdk.client.task;

import com.selmelin.push.sdk.device.DateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogTask implements Runnable {

    private String message;
    private File file;

    public FileLogTask(String message, File file){
        this.message = message;
        this.file = file;
    }

    public void writeLine(String msg) {
        BufferedWriter out = null;
        try {
            msg = "[" + DateUtil.formatNow("yyyy-MM-dd HH:mm:ss") + "] " + msg + "\r\n";
            out = new BufferedWriter(new FileWriter(file, true));
            out.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors here and in the write above go to the standard error stream, not to the SDK
            // logger.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        writeLine(message);
    }
}
