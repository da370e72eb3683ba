// A plain stand-in for ARCore's UnavailableUserDeclinedInstallationException (com.google.ar.core.exceptions), which is not served.
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends Exception {
}
