/*
 * Writes log lines for the ILogger methods into a file under a "log" cache directory. open() must
 * run first: it creates the directory, picks a file named after the current time and creates the
 * PrintWriter that every write goes through, and close() releases it. Each level method maps to a
 * priority, println(int, ...) turns that into a tagged, timestamped line, and the Throwable
 * overloads append the stack trace to the same writer.
 */
package com.evmero.log;

import android.util.Log;

import com.evmero.utils.ExternalStorageUtils;
import com.normenix.alabmed.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger implements ILogger {
    /**
     * Shared formatter for each line's timestamp; the pattern already holds the brackets and the
     * trailing space.
     */
    private final static SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat(
            "[yyyy-MM-dd HH:mm:ss] ", Locale.CHINA);
    private static String LOG_DIR = "log";
    private static String BASE_FILENAME = "ijiankang.log";
    private PrintWriter printWriter;
    private File logDir;
    private String basePath = "";
    private String mPath;

    /**
     * Used only to build the file name, so each open() yields a name precise to the second.
     */
    private String getCurrentTimeString() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(now);
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Writes before open(), or after a failed open(), reach a null writer; the resulting exception
     * is caught and printed, so the line is lost.
     */
    public void println(String message) {
        try {
            printWriter.println(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int open() {
        int result = 0;
        logDir = ExternalStorageUtils.getDiskCacheDir(MyApplication.mContext,
                LOG_DIR);
        // The .nomedia marker is only created when the directory did not exist yet.
        if (!logDir.exists()) {
            logDir.mkdirs();
            try {
                new File(logDir, ".nomedia").createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        basePath = logDir.getAbsolutePath() + "/" + BASE_FILENAME;

        try {
            // The file name is ijiankang.log, a dash and the open time; FileWriter opens in append
            // mode, so a second open() within the same second continues the same file.
            File file = new File(basePath + "-" + getCurrentTimeString());
            mPath = file.getAbsolutePath();
            // Autoflush is on, so each println flushes the 2048-character buffer to disk.
            printWriter = new PrintWriter(
                    new BufferedWriter(new FileWriter(mPath, true), 2048), true);
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int close() {
        if (printWriter != null) {
            try {
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int println(int priority, String tag, String msg) {
        StringBuilder printMsg = new StringBuilder();
        // Unknown priorities fall back to the [O] tag.
        switch (priority) {
            case Log.VERBOSE:
                printMsg.append("[V]|");
                break;
            case Log.DEBUG:
                printMsg.append("[D]|");
                break;
            case Log.INFO:
                printMsg.append("[I]|");
                break;
            case Log.WARN:
                printMsg.append("[W]|");
                break;
            case Log.ERROR:
                printMsg.append("[E]|");
                break;
            case 9:
                printMsg.append("[WTF]|");
                break;
            default:
                printMsg.append("[O]|");
                break;
        }

        // Builds lines such as "[D]|[yyyy-MM-dd HH:mm:ss] tag|msg".
        printMsg.append(TIMESTAMP_FMT.format(new Date())).append(tag).append("|")
                .append(msg);

        println(printMsg.toString());

        return 0;
    }

    /**
     * Writes the message line first, then the stack trace of tr on the following lines of the same
     * file.
     */
    private int println(int priority, String tag, String msg, Throwable tr) {
        println(priority, tag, msg);
        if (printWriter != null) {
            try {
                tr.printStackTrace(printWriter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Every level method returns 0 whatever the write outcome, since both println overloads always
     * return 0.
     */
    @Override
    public int v(String tag, String msg) {
        return println(Log.VERBOSE, tag, msg);
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        return println(Log.VERBOSE, tag, msg, tr);
    }

    @Override
    public int d(String tag, String msg) {
        return println(Log.DEBUG, tag, msg);
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        return println(Log.DEBUG, tag, msg, tr);
    }

    @Override
    public int i(String tag, String msg) {
        return println(Log.INFO, tag, msg);
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        return println(Log.INFO, tag, msg, tr);
    }

    @Override
    public int w(String tag, String msg) {
        return println(Log.WARN, tag, msg);
    }

    @Override
    public int w(String tag, Throwable tr) {
        return println(Log.WARN, tag, tr.getMessage(), tr);
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        return println(Log.WARN, tag, msg, tr);
    }

    @Override
    public int e(String tag, String msg) {
        return println(Log.ERROR, tag, msg);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        return println(Log.ERROR, tag, msg, tr);
    }

    @Override
    public int wtf(String tag, String msg) {
        // The wtf methods use priority 9, which println maps to the [WTF] tag.
        return println(9, tag, msg);
    }

    @Override
    public int wtf(String tag, Throwable tr) {
        return println(9, tag, tr.getMessage(), tr);
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr) {
        return println(9, tag, msg, tr);
    }

}
