/* Stand-in for the Widespace ad SDK. */
package com.widespace.adspace;

public enum AnimationDirection { UP, DOWN, LEFT, RIGHT }
