/*
 * Holds the app's custom permission names as string constants: two for reading and writing a
 * provider database, and two under the package's permission namespace.
 */
package com.talviren.radio.lemouv.android;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String A4S_READ_DATABASE="com.talviren.radio.lemouv.android.provider.A4S_READ_DATABASE";
		public static final java.lang.String A4S_SEND="com.talviren.radio.lemouv.android.permission.A4S_SEND";
		public static final java.lang.String A4S_WRITE_DATABASE="com.talviren.radio.lemouv.android.provider.A4S_WRITE_DATABASE";
		public static final java.lang.String C2D_MESSAGE="com.talviren.radio.lemouv.android.permission.C2D_MESSAGE";
	}
}
