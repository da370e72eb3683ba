/*
 * Holds the app's connection check and the mapping from error codes to user messages. isConnected
 * asks ConnectivityManager for the active network. checkNetworkError turns an HTTP status or a
 * WebViewClient error code into a localized string. Both methods can show a toast, and CallTask
 * passes the status of every unsuccessful response to checkNetworkError with the toast switched
 * on.
 */
package com.zenvetia.asteroom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.retrofit.RestfulClient;

public class NetworkUtil {

    /**
     * Same as isConnected(context, true): toasts Com_connect_error when there is no connection.
     */
    public static boolean isConnected(Context context) {
        return isConnected(context, true);
    }

    public static boolean isConnected(Context context, boolean showError) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which counts as not connected; so does a network that
        // exists but is still connecting.
        boolean connected = info != null && info.isConnected();
        if (!connected && showError) {
            Toast.makeText(context, R.string.Com_connect_error, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * Message for an HTTP status (RestfulClient.ERROR_CODE_*) or a WebViewClient.ERROR_* code;
     * toasted when showToast is true.
     */
    public static String checkNetworkError(Context context, int code, boolean showToast) {
        String message;
        // Java requires distinct constant case labels, so each listed RestfulClient code differs
        // from the WebViewClient codes here; any other code falls to the default.
        switch (code) {
            case RestfulClient.ERROR_CODE_TIME_EXCEED:
            case WebViewClient.ERROR_TIMEOUT:
                message = context.getString(R.string.Com_time_exceed);
                break;
            case RestfulClient.ERROR_CODE_UNAUTHORIZED:
            case RestfulClient.ERROR_AUTHENTICATION:
                message = context.getString(R.string.Com_unauthorized);
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_IO:
            case RestfulClient.ERROR_CODE_BAD_GATEWAY:
                message = context.getString(R.string.Com_connect_error);
                break;
            default:
                // Unknown codes keep their number: for example, 418 yields Com_error's text, a
                // space, then "418".
                message = context.getString(R.string.Com_error) + " " + code;
        }
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return message;
    }
}
