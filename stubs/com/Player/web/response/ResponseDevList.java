// Stand-in of the vendor's cloud SDK: the reply holding an account's device nodes.
package com.Player.web.response;

import java.util.List;

public class ResponseDevList extends ResponseCommon {
	public Body b;

	public static class Body {
		public List<DevItemInfo> nodes;
	}
}
