// Stand-in of the vendor's cloud SDK: a server reply carrying only a header.
package com.Player.web.response;

public class ResponseCommon {
	public Header h;
}
