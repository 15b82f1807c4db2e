// Stand-in of the vendor's player SDK: a date and time as the recording search takes it (month 1-based).
package com.Player.Source;

public class Date_Time {
	public short year, month;
	public byte day, hour, minute, second;
}
