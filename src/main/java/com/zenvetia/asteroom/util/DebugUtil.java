/*
 * Debug-only logging: both methods do nothing unless AppDef.IS_DEBUG is true. LogV sends a verbose
 * line to logcat under AppDef.DEBUG_TAG, and WriteLog appends a timestamped line to log.txt at the
 * root of external storage.
 */
package com.zenvetia.asteroom.util;

import android.os.Environment;
import android.util.Log;

import com.zenvetia.asteroom.def.AppDef;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugUtil {
	public static void LogV(String message) {
		if (AppDef.IS_DEBUG==true) {
            Log.v(AppDef.DEBUG_TAG, message);
		}
	}
	
	public static void WriteLog(String logString) {
		if (AppDef.IS_DEBUG==true) {
            // I/O errors are printed and swallowed, so logging never throws to the caller.
            try {
                File checkFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/log.txt");
                if (!checkFile.exists())
                    new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/log.txt").createNewFile();


                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = sdf.format(new Date());

                // The true flag opens the file in append mode, so each call adds one line and
                // earlier entries are kept.
                FileOutputStream fOut = new FileOutputStream(checkFile, true);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                // Each line is a yyyyMMdd_HHmmss timestamp, a space, the message, then a newline.
                myOutWriter.write(currentDateandTime + " " + logString + "\n");

                myOutWriter.close();

                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
	}
}
