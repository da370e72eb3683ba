/*
 * Shared helpers for reading a build date out of the installed package, showing alert dialogs, and
 * turning bytes into readable hex. The three dialog builders store the Dialog they create in one
 * static field, and dismiss() closes and clears whatever that field holds, so only the most recent
 * dialog can be closed through it. show() builds a subscribe prompt whose OK button opens a
 * pricing page, either in the app's web view activity or in a Custom Tab, depending on
 * Global.PAY_WEBVIEW.
 */
package com.zenvetia.asteroom.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtility {
    private static final String TAG = "Utility";
    private static final boolean DEBUG = true;

    // Build date taken from the timestamp of classes.dex inside the installed APK
    public static String getBuildTime(Context context) {
        // Stays empty when the package info, the APK zip or the dex entry can't be read, since any
        // exception below is swallowed; a missing entry gives a null ze, whose
        // NullPointerException is caught the same way.
        String buildTime = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // try-with-resources closes the zip even when reading the entry fails.
            try (ZipFile zf = new ZipFile(ai.sourceDir)) {
                ZipEntry ze = zf.getEntry("classes.dex");
                long time = ze.getTime();
                // Pattern gives eight digits, year then month then day, with no separators, in the
                // device's default time zone.
                buildTime = (String) DateFormat.format("yyyyMMdd", new Date(time));
            }
        } catch (Exception ignored) {
        }
        return buildTime;
    }

    /**
     * Single slot shared by every dialog helper here; each new call overwrites it, and dismiss()
     * sets it back to null.
     */
    private static Dialog dialog;

    /**
     * Shows a non-cancelable two-button prompt with fixed cancel and subscribe texts. token must
     * be at least 7 characters, because substring(7) drops its first 7 characters when OK is
     * tapped; a shorter token throws StringIndexOutOfBoundsException at that point.
     */
    public static void show(final Context context, final String token) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        // Transparent window background so only what the dialog_alert layout draws is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setText(context.getString(R.string.Com_cancel));
        ((TextView) dialog.findViewById(R.id.tv_ok)).setText(context.getString(R.string.Com_subscribe));
        dialog.findViewById(R.id.frame_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog through the shared field.
                dismiss();
            }
        });
        dialog.findViewById(R.id.frame_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before navigating, in both branches.
                dismiss();
                // Both branches load baseUrl plus the language-code string plus
                // "/MobilePricing?jwt_token=" plus the trimmed token; this flag only picks the
                // in-app web view activity or a Custom Tab.
                if (Global.PAY_WEBVIEW) {
                    // No extras go on the Intent; the URL and flags are left in these Global
                    // fields, so they are set before the activity starts.
                    Global.Payment = true;
                    Global.WebViewURL = Global.baseUrl + context.getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" + token.substring(7);
                    Global.ShowExit = true;
                    Intent intent = new Intent(context, SampleWebViewActivity.class);
                    context.startActivity(intent);
                } else {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = builder.build();
                    builder.setToolbarColor(context.getResources().getColor(R.color.status));
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_back_n));
                    // The tab is then started with request code 20 on the context cast to
                    // Activity, so this branch needs an Activity context or it throws
                    // ClassCastException.
                    customTabsIntent.intent.setData(Uri.parse(Global.baseUrl + context.getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" + token.substring(7)));
                    ((Activity) context).startActivityForResult(customTabsIntent.intent, 20);
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_info)).setText(context.getString(R.string.Com_unauthorized));
        // Info text is set last and the dialog shown; it is not cancelable, so it stays up until a
        // button calls dismiss().
        dialog.show();

    }

    /**
     * Closes the dialog stored by the last helper and clears the field; calling it when nothing is
     * stored, including a second call in a row, throws NullPointerException.
     */
    public static void dismiss() {
        dialog.dismiss();
        dialog = null;
    }


    /**
     * Two-button version in which the caller supplies both texts and both listeners; those
     * listeners must call dismiss() themselves if the dialog should close, since nothing else here
     * closes it.
     */
    public static void showAlertDialog(Context context, String message, String ok_text, String cancel_text, View.OnClickListener ok_OnClickListener, View.OnClickListener cancel_OnClickListener) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setText(cancel_text);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setText(ok_text);
        dialog.findViewById(R.id.frame_cancel).setOnClickListener(cancel_OnClickListener);
        dialog.findViewById(R.id.frame_ok).setOnClickListener(ok_OnClickListener);
        ((TextView) dialog.findViewById(R.id.tv_info)).setText(message);
        dialog.show();
    }

    /**
     * One-button version using the dialog_alert_exit layout; only the OK view is wired, and its
     * listener is responsible for dismissing.
     */
    public static void showAlertDialog(Context context, String message, String ok_text, View.OnClickListener ok_OnClickListener) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_alert_exit);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.tv_ok)).setText(ok_text);
        dialog.findViewById(R.id.frame_ok).setOnClickListener(ok_OnClickListener);
        ((TextView) dialog.findViewById(R.id.tv_info)).setText(message);
        dialog.show();
    }

    /**
     * Output is exactly twice the input length in uppercase hex; an empty array gives an empty
     * string.
     */
    private static String toHexString(byte[] array) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hex = new char[array.length * 2];
        int index = 0;

        for (byte b : array) {
            // Masking with 0xFF undoes sign extension so v is 0 to 255; for example (byte)-1 gives
            // 255, so the high nibble 15 and the low nibble 15 produce "FF".
            int v = b & 0xFF;
            hex[index++] = hexDigits[v >>> 4];
            hex[index++] = hexDigits[v & 0xF];
        }

        return new String(hex);
    }

    /**
     * Splits the hex string into two-character chunks and returns the list's toString, so bytes
     * {0x0A, -1} become "[0A, FF]" and an empty array gives "[]".
     */
    public static String getReadableHexValue(byte[] valueArray) {
        String value = CommonUtility.toHexString(valueArray);
        List<String> matches = new ArrayList<String>();
        int charLen = 2;
        for (int i = 0; i < value.length(); i += charLen) {
            // Math.min guards a short last chunk, though the hex length is always even, so every
            // chunk has two characters.
            matches.add(value.substring(i, Math.min(i + charLen, value.length())));
        }
        return matches.toString();
    }
}
