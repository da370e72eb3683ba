// A plain stand-in for ARCore's UnavailableApkTooOldException (com.google.ar.core.exceptions), which is not served.
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends Exception {
}
