// A plain stand-in for ARCore's UnavailableArcoreNotInstalledException (com.google.ar.core.exceptions), which is not served.
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends Exception {
}
