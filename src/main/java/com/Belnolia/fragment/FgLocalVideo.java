package com.Belnolia.fragment;

/** Set when a recording is made, so the local video list knows to reload. */
public class FgLocalVideo {
	public static boolean isRecord;
}
