package com.Belnolia.fragment;

/** Set when a snapshot is taken, so the local photo list knows to reload. */
public class FgLocalPhoto {
	public static boolean isSnap;
}
