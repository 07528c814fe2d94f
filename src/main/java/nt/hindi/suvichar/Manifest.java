/*
 * Declares the app's custom permission name for C2D push messages.
 */
package nt.hindi.suvichar;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "nt.hindi.suvichar.permission.C2D_MESSAGE";
	}
}
