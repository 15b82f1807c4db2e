package com.Belnolia.entity;

/** A view's place in the play area, in pixels. */
public class CanvasInfo {
	public int left, right, top, bottom;
}
