package com.sydarix.appitise.models.downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Background file writer. scheduleWrite hands the contents to the thread, which writes the latest
 * contents of each path as soon as it can; writeNow writes at once on the caller's thread,
 * replacing any pending write of that path.
 */
public class ScheduleWriteThread extends Thread {

    private final Map<String, String> pending = new LinkedHashMap<String, String>();

    public ScheduleWriteThread() {
        super("ScheduleWriteThread");
        setDaemon(true);
    }

    public synchronized void writeNow(String absPath, String contents) throws IOException {
        pending.remove(absPath);
        write(absPath, contents);
    }

    public synchronized void scheduleWrite(String absPath, String contents) {
        pending.put(absPath, contents);
        notifyAll();
    }

    @Override
    public synchronized void run() {
        try {
            while (true) {
                while (pending.isEmpty())
                    wait();
                Map<String, String> toWrite = new LinkedHashMap<String, String>(pending);
                pending.clear();
                for (Map.Entry<String, String> entry : toWrite.entrySet()) {
                    try {
                        write(entry.getKey(), entry.getValue());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException e) {
            // stops the thread
        }
    }

    private static void write(String absPath, String contents) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(absPath));
        try {
            out.write(contents.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
