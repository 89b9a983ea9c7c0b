/* Stand-in for the Widespace ad SDK: ad kinds. */
package com.widespace;

public class AdInfo {
    public enum AdType { SPLASH, BANNER }
}
