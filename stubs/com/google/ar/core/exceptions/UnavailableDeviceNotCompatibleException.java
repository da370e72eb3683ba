// A plain stand-in for ARCore's UnavailableDeviceNotCompatibleException (com.google.ar.core.exceptions), which is not served.
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends Exception {
}
