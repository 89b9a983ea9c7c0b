/* Stand-in for the Widespace ad SDK. */
package com.widespace.exception;

public enum ExceptionTypes { NETWORK, UNKNOWN }
