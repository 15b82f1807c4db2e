package com.Belnolia.entity;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;

/**
 * One node of the device list (a device or one of its channels) as the screens use it.
 */
public class PlayNode implements Serializable, Cloneable {
	public TFileListNode node;
	public int devType;
	public String umid;
	public String ip;
	/** The connection string; it is the node's device id. */
	public String connecParams;
	/** Set by CommonData.GetChildrenRoute. */
	public String route;
	public int childrenCount;

	public static PlayNode ChangeData(DevItemInfo item) {
		PlayNode p = new PlayNode();
		TFileListNode n = new TFileListNode();
		n.dwNodeId = item.node_id;
		n.dwParentNodeId = item.parent_node_id;
		n.sNodeName = item.node_name;
		n.iNodeType = item.node_type;
		n.id_type = item.id_type;
		n.usVendorId = item.vendor_id;
		n.iConnMode = item.conn_mode;
		n.iDevType = item.dev_type;
		p.node = n;
		p.devType = item.dev_type;
		p.umid = item.dev_umid;
		p.ip = item.dev_addr;
		p.connecParams = item.conn_params;
		return p;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return connecParams;
	}

	public TFileListNode getNode() {
		return node;
	}

	/** "<parent name>/<name>", or the name alone for a top node. */
	public String getRoute() {
		return route == null ? getName() : route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	@Override
	public PlayNode clone() {
		try {
			return (PlayNode) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
