package com.Belnolia.utils;

import com.Belnolia.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class CommonData {
	/** Device id of the last recording search. */
	public static String VideoDeviceId;

	/** Sets each node's route ("<parent name>/<name>") and its count of child nodes. */
	public static void GetChildrenRoute(List<PlayNode> nodes) {
		for (PlayNode n : nodes) {
			String route = n.getName();
			for (PlayNode p = find(nodes, n.node.dwParentNodeId); p != null; p = find(nodes, p.node.dwParentNodeId))
				route = p.getName() + "/" + route;
			n.route = route;
			n.childrenCount = 0;
			for (PlayNode c : nodes)
				if (n.node.dwNodeId != null && n.node.dwNodeId.equals(c.node.dwParentNodeId))
					n.childrenCount++;
		}
	}

	private static PlayNode find(List<PlayNode> nodes, String nodeId) {
		for (PlayNode n : nodes)
			if (n.node.dwNodeId != null && n.node.dwNodeId.equals(nodeId))
				return n;
		return null;
	}

	/** The device (DVR) nodes, node type 1. */
	public static List<PlayNode> GetAllDvr(List<PlayNode> nodes) {
		List<PlayNode> dvrs = new ArrayList<PlayNode>();
		for (PlayNode n : nodes)
			if (n.node.iNodeType == 1)
				dvrs.add(n);
		return dvrs;
	}

	/** The first node whose device id (connection string) or node id is id, or null. */
	public static PlayNode getNodeByID(List<PlayNode> nodes, String id) {
		for (PlayNode n : nodes)
			if (id != null && (id.equals(n.getDeviceId()) || id.equals(n.node.dwNodeId)))
				return n;
		return null;
	}
}
