// Stand-in of the vendor's SDK: a node of the device tree as the player side keeps it.
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dwNodeId, dwParentNodeId, sNodeName;
	public int iNodeType, id_type, usVendorId, iConnMode, iDevType;
}
