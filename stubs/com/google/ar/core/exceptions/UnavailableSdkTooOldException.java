// A plain stand-in for ARCore's UnavailableSdkTooOldException (com.google.ar.core.exceptions), which is not served.
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends Exception {
}
