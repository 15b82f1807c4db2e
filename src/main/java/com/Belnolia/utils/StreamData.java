package com.Belnolia.utils;

/** Where the app's server is and where its login is kept. */
public class StreamData {
	public static String CustomName = "";
	public static String WebAddress = "localhost";
	public static String ServerAddress = "localhost";
	public static int Port = 8300;
	public static String ConfigXmlname = "";
}
