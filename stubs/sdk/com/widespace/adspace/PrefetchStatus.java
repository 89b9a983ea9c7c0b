/* Stand-in for the Widespace ad SDK. */
package com.widespace.adspace;

public enum PrefetchStatus { SUCCESS, NO_AD }
