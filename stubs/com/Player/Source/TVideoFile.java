// Stand-in of the vendor's player SDK: one recording file found on a camera (month 1-based).
package com.Player.Source;

public class TVideoFile {
	public String FileName;
	public int Channel, nFileSize, nFileType, nParam1, nParam2;
	public int syear, smonth, sday, shour, sminute, ssecond;
	public int eyear, emonth, eday, ehour, eminute, esecond;
}
