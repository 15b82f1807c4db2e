/*
 * Callbacks a play layout makes about its channels; AcLive's StateChange implements them to show
 * the selected channel's name and its play, record and audio states.
 */
package com.Belnolia.entity;

/** What a play layout reports about its selected channel. */
public interface StateChangeListener {
	void selectChannle(int index, String channelName);

	void stateChange(int channel, int state, String desp);

	void isPlaying(int channel, boolean isplaying);

	void isRecord(int channel, boolean isRecord);

	void isAudio(int channel, boolean isAudio);

	void isTalk(int channel, boolean isTalk);

	void showControlBtn(int channel, boolean isShow);

	void isMainStream(int channel, int stream);
}
