/*
 * Empty checked exception; callers must declare or catch it when thrown.
 */
package com.library.vyom.location.exceptions;

public class LocationTurnedOffException extends Exception {

}
