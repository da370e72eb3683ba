// A plain stand-in for ARCore's CameraNotAvailableException (com.google.ar.core.exceptions), which is not served.
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
}
