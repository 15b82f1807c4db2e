// Stand-in of the vendor's player SDK: a date and time as the player takes it (month 1-based).
package com.Player.Source;

public class TDateTime {
	public int iYear, iMonth, iDay, iHour, iMinute, iSecond;
}
