/* Stand-in for the Widespace ad SDK. */
package com.widespace.adspace;

public enum MediaType { AUDIO, VIDEO }
