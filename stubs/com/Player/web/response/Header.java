// Stand-in of the vendor's cloud SDK: the header of a server reply.
package com.Player.web.response;

public class Header {
	/** Reply code, 200 = ok. */
	public int e;
}
