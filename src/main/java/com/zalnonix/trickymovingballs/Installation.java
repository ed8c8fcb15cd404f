package com.zalnonix.trickymovingballs;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * This class creates a unique id when the app is installed.
 * The id will persist as long as the app is not uninstalled.
 */
class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static final String RUN_COUNTER = "RUN_COUNTER";

    private static String sID;
    private static String sRunCounter;

    /**
     * The id is created once, stored in the files directory and cached in sID; later calls return
     * the cache. Read or write failures are rethrown unchecked.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    // Read the unique Installation ID from the user's file system.
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];

        f.readFully(bytes);
        f.close();

        return new String(bytes);
    }

    // Write a new Unique Installation ID to the user's file system.
    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * The stored counter is incremented only on the first call per process, so repeated calls
     * return the same value; a new file starts at 0.
     */
    public synchronized static int runCounter(Context context) {
        if (sRunCounter == null) {
            File runCounter = new File(context.getFilesDir(), RUN_COUNTER);
            sRunCounter = "0";
            try {
                if (!runCounter.exists()) {
                    writeRunCounterFile(runCounter, sRunCounter);
                }
                else {
                    sRunCounter = readRunCounterFile(runCounter);
                    // Non-numeric file content throws and is rethrown unchecked.
                    int value = Integer.parseInt(sRunCounter);
                    sRunCounter = Integer.toString(++value);
                    writeRunCounterFile(runCounter, sRunCounter);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return Integer.parseInt(sRunCounter);
    }

    // Read the Run Counter from the user's file system.
    private static String readRunCounterFile(File runCounter) throws IOException {
        RandomAccessFile f = new RandomAccessFile(runCounter, "r");
        byte[] bytes = new byte[(int) f.length()];

        f.readFully(bytes);
        f.close();

        return new String(bytes);
    }

    // Write the Run Counter to the user's file system.
    private static void writeRunCounterFile(File runCounter, String counter) throws IOException {
        FileOutputStream out = new FileOutputStream(runCounter);
        out.write(counter.getBytes());
        out.close();
    }
}
