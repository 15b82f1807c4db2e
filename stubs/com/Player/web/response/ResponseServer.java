// Stand-in of the vendor's cloud SDK: the reply to the best-server request.
package com.Player.web.response;

public class ResponseServer extends ResponseCommon {
}
