/*
 * Dumps logcat into a list kept on the instance and sends it, with device details, as an email
 * attachment through a share chooser. collect() fills that list and sendLogFile() reads it, so
 * collect must run first or nothing is sent. The class extends FileProvider so the written file
 * can be shared as a content URI under the package name plus ".fileprovider". Only the Context
 * constructor sets the fields the collecting and sending methods use; the no-argument one leaves
 * them null.
 */
package com.zenvetia.asteroom.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LogCollector extends FileProvider {
    /**
     * Platform line separator placed between every part of the sent log.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String LOG_TAG = LogCollector.class.getSimpleName();

    private Pattern mPattern;
    private String mPackageName;
    private Context mContext;
    private SharedPreferences mPrefs;
    private ArrayList<String> mLastLogs;

    public LogCollector() {
    }

    public LogCollector(Context context) {
        mContext = context;
        mPackageName = mContext.getPackageName();
        // Matches AndroidRuntime error lines whose "at" frame starts with this app's package; the
        // dots are escaped so they match only literal dots.
        mPattern = Pattern.compile(String.format(
                "(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", mPackageName.replace(".", "\\.")));
        mPrefs = mContext.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
        mLastLogs = new ArrayList<String>();
    }

    /**
     * Builds the logcat arguments: "-v" with the format (default "time"), an optional "-b" buffer,
     * then any filter specs, and runs logcat -d so it dumps the current log and exits instead of
     * streaming. The list is cleared first, then each output line is appended; on IOException the
     * error is logged and the list stays empty or partial.
     */
    private void collectLog(List<String> outLogList, String format, String buffer, String[] filterSpecs) {
        outLogList.clear();

        ArrayList<String> commandLine = new ArrayList<String>();
        if (format == null) {
            format = "time";
        }
        commandLine.add("-v");
        commandLine.add(format);
        if (buffer != null) {
            commandLine.add("-b");
            commandLine.add(buffer);
        }
        if (filterSpecs != null) {
            for (String filterSpec : filterSpecs) {
                commandLine.add(filterSpec);
            }
        }

        try {
            ArrayList<String> commands = new ArrayList<String>();
            commands.add("logcat");
            commands.add("-d");
            commands.addAll(commandLine);

            // exec with an array passes each argument as-is, without shell splitting.
            Process process = Runtime.getRuntime().exec(commands.toArray(new String[0]));
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    outLogList.add(line);
                }
            } finally {
                // destroy in finally ends the child process even when reading fails.
                process.destroy();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, String.format(
                    "collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", format, buffer, filterSpecs), e);
        }
    }

    /**
     * Three newline-ended lines: the Carrier label holds Build.BRAND, followed by the model and
     * the Android release string.
     */
    private String collectPhoneInfo() {
        return String.format("Carrier:%s\nModel:%s\nFirmware:%s\n", Build.BRAND, Build.MODEL,
                Build.VERSION.RELEASE);
    }

    /**
     * Refills mLastLogs using the default "time" format, default buffers and no filters; returns
     * false when logcat produced nothing or failed.
     */
    public boolean collect() {
        ArrayList<String> logList = mLastLogs;
        collectLog(logList, null, null, null);

        return logList.size() > 0;
    }

    /**
     * Returns false without doing anything when collect has not filled the buffer. The text is the
     * header, a blank line, the phone info, then each log line, all joined with the system line
     * separator.
     */
    public boolean sendLogFile(String address, String subject, String body, String header, String fileName) {
        ArrayList<String> logList = mLastLogs;
        int n = logList.size();
        if (n > 0) {
            StringBuilder sb = new StringBuilder(header);
            sb.append(LINE_SEPARATOR);
            String phoneInfo = collectPhoneInfo();
            sb.append(LINE_SEPARATOR);
            sb.append(phoneInfo);
            for (String s : logList) {
                sb.append(LINE_SEPARATOR);
                sb.append(s);
            }
            String log = sb.toString();
            File file = null;
            try {
                // fileName is used as a path as given; a write failure is only printed, and the
                // email still goes out with no attachment if no file exists.
                FileWriter fileWriter = new FileWriter(fileName);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(log);
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String[] email = {address};
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            file = new File(fileName);
            // The authority must match a provider declared for this class whose paths cover
            // fileName's directory, or getUriForFile throws IllegalArgumentException.
            if (file.exists())
                intent.putExtra(android.content.Intent.EXTRA_STREAM, getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
            // Prefer Gmail, fall back to any app that handles ACTION_SEND
            intent.setPackage("com.google.android.gm");
            intent.setType("*/*");
            if (isIntentAvailable(mContext, intent)) {
                mContext.startActivity(Intent.createChooser(intent, null));
                return true;
            } else {
                // If nothing resolves even without the package, no chooser starts and false is
                // returned.
                intent.setPackage(null);
                if (isIntentAvailable(mContext, intent)) {
                    mContext.startActivity(Intent.createChooser(intent, null));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when at least one activity resolves the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return resInfo.size() > 0;
    }

    /**
     * Linear scan of installed applications for an exact package-name match; the boxed Boolean
     * returned is never null.
     */
    public Boolean isPackageExists(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(0);
        for (ApplicationInfo info : infos) {
            if (info.packageName.equals(packageName))
                return true;
        }
        return false;
    }
}
