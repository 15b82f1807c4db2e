// Stand-in of the vendor's cloud SDK: an in-process cloud server keeping accounts and their device
// nodes in memory. Every reply goes to the given Handler as a Message (what = code, obj = response).
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.Header;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientCore {
	static final int OK = 200, BAD_REQUEST = 400, NOT_LOGGED_IN = 401, NOT_FOUND = 404, WRONG_LOGIN = 406,
			EXISTS = 409, NO_SERVER = 503;

	private static ClientCore instance;

	private static class Account {
		String pwd, email, pushToken;
		final List<DevItemInfo> nodes = new ArrayList<DevItemInfo>();
		final Map<String, Integer> alarms = new HashMap<String, Integer>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Account local = new Account();
	private Account current;
	private boolean localMode, hostSet;
	private int nextId;

	public static synchronized ClientCore getInstance() {
		if (instance == null)
			instance = new ClientCore();
		return instance;
	}

	private static <T extends ResponseCommon> void reply(Handler handler, T response, int code) {
		response.h = new Header();
		response.h.e = code;
		handler.sendMessage(handler.obtainMessage(code, response));
	}

	/** The account the node calls act on: the local one in local mode, else the logged-in one (null: none). */
	private Account target() {
		return localMode ? local : current;
	}

	public synchronized boolean IsLogin() {
		return current != null;
	}

	public synchronized void setupHost(Context context, String address, int port, String imsi, int language,
			String customName, String version, String s1, String s2) {
		hostSet = true;
	}

	public synchronized void getCurrentBestServer(Context context, Handler handler) {
		reply(handler, new ResponseServer(), hostSet ? OK : NO_SERVER);
	}

	public synchronized void loginServerAtUserId(Context context, String user, String pwd, Handler handler) {
		Account a = accounts.get(user);
		if (a == null || !a.pwd.equals(pwd)) {
			reply(handler, new ResponseCommon(), WRONG_LOGIN);
			return;
		}
		current = a;
		localMode = false;
		reply(handler, new ResponseCommon(), OK);
	}

	public synchronized void logoutServer(int flag, Handler handler) {
		current = null;
		localMode = false;
		reply(handler, new ResponseCommon(), OK);
	}

	/** Drops the session: login, local mode and host. */
	public synchronized void RelaseClient() {
		current = null;
		localMode = false;
		hostSet = false;
	}

	public synchronized void registerUser(String user, String pwd, String email, Handler handler) {
		if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
			reply(handler, new ResponseCommon(), BAD_REQUEST);
			return;
		}
		if (accounts.containsKey(user)) {
			reply(handler, new ResponseCommon(), EXISTS);
			return;
		}
		Account a = new Account();
		a.pwd = pwd;
		a.email = email;
		accounts.put(user, a);
		reply(handler, new ResponseCommon(), OK);
	}

	public synchronized void modifyUserPassword(String user, String oldPwd, String newPwd, Handler handler) {
		Account a = accounts.get(user);
		if (a == null || !a.pwd.equals(oldPwd)) {
			reply(handler, new ResponseCommon(), WRONG_LOGIN);
			return;
		}
		a.pwd = newPwd;
		reply(handler, new ResponseCommon(), OK);
	}

	public synchronized void resetUserPassword(String user, String email, String newPwd, Handler handler) {
		Account a = accounts.get(user);
		if (a == null || a.email == null || !a.email.equals(email)) {
			reply(handler, new ResponseCommon(), WRONG_LOGIN);
			return;
		}
		a.pwd = newPwd;
		reply(handler, new ResponseCommon(), OK);
	}

	public synchronized void setUserPush(int enable, int language, String token, int type, int flag, Handler handler) {
		if (current == null) {
			reply(handler, new ResponseCommon(), NOT_LOGGED_IN);
			return;
		}
		current.pushToken = token;
		reply(handler, new ResponseCommon(), OK);
	}

	/** local: switches to the local list (no login needed); otherwise to the logged-in account's list. */
	public synchronized void getNodeList(boolean local, String id, int start, int count, Handler handler) {
		localMode = local;
		getNodeList(id, start, count, handler);
	}

	/** All nodes of the current list, devices and their channels. */
	public synchronized void getNodeList(String id, int start, int count, Handler handler) {
		Account a = target();
		ResponseDevList res = new ResponseDevList();
		if (a == null) {
			reply(handler, res, NOT_LOGGED_IN);
			return;
		}
		res.b = new ResponseDevList.Body();
		res.b.nodes = new ArrayList<DevItemInfo>(a.nodes);
		reply(handler, res, OK);
	}

	/** Nothing to connect ahead in-process: the stand-in cameras answer on demand. */
	public void preConnectDev(List<DevItemInfo> nodes, int count) {
	}

	/** Stores a device node and one channel node (node_type 2) per channel. */
	public synchronized void addNodeInfoEx(String name, String parentId, int nodeType, int connMode, int vendorId,
			String umid, String address, int port, String user, String pwd, int chNum, int maxChNum, int stream,
			int devType, List<String> extra, int flag, Handler handler) {
		Account a = target();
		if (a == null) {
			reply(handler, new ResponseCommon(), NOT_LOGGED_IN);
			return;
		}
		DevItemInfo dev = new DevItemInfo();
		dev.node_id = String.valueOf(++nextId);
		dev.parent_node_id = find(a, parentId) != null ? parentId : "";
		dev.node_name = name;
		dev.node_type = nodeType;
		dev.conn_mode = connMode;
		dev.vendor_id = vendorId;
		dev.dev_type = devType;
		dev.dev_ch_num = chNum;
		dev.dev_ch_no = 0;
		setConnection(dev, name, umid, address, port, user, pwd, stream);
		a.nodes.add(dev);
		for (int i = 0; i < chNum; i++) {
			DevItemInfo ch = new DevItemInfo();
			ch.node_id = String.valueOf(++nextId);
			ch.parent_node_id = dev.node_id;
			ch.node_name = "CH" + (i + 1);
			ch.node_type = 2;
			ch.conn_mode = connMode;
			ch.vendor_id = vendorId;
			ch.dev_type = devType;
			ch.dev_ch_num = chNum;
			ch.dev_ch_no = i;
			setConnection(ch, name, umid, address, port, user, pwd, stream);
			a.nodes.add(ch);
		}
		reply(handler, new ResponseCommon(), OK);
	}

	/** Renames the node and rewrites its connection (channel chNo) and its children's (their own channel). */
	public synchronized void modifyNodeInfo(String nodeId, String name, int nodeType, int idType, int vendorId,
			String umid, String address, int port, String user, String pwd, int chNo, int stream, Handler handler) {
		Account a = target();
		if (a == null) {
			reply(handler, new ResponseCommon(), NOT_LOGGED_IN);
			return;
		}
		DevItemInfo node = find(a, nodeId);
		if (node == null) {
			reply(handler, new ResponseCommon(), NOT_FOUND);
			return;
		}
		node.node_name = name;
		node.vendor_id = vendorId;
		node.dev_ch_no = chNo;
		setConnection(node, name, umid, address, port, user, pwd, stream);
		for (DevItemInfo ch : a.nodes)
			if (nodeId.equals(ch.parent_node_id)) {
				ch.vendor_id = vendorId;
				setConnection(ch, name, umid, address, port, user, pwd, stream);
			}
		reply(handler, new ResponseCommon(), OK);
	}

	/** Removes the node and everything below it. */
	public synchronized void deleteNodeInfo(String nodeId, int nodeType, int idType, Handler handler) {
		Account a = target();
		if (a == null) {
			reply(handler, new ResponseCommon(), NOT_LOGGED_IN);
			return;
		}
		if (find(a, nodeId) == null) {
			reply(handler, new ResponseCommon(), NOT_FOUND);
			return;
		}
		List<String> gone = new ArrayList<String>();
		gone.add(nodeId);
		for (int i = 0; i < gone.size(); i++)
			for (DevItemInfo n : a.nodes)
				if (gone.get(i).equals(n.parent_node_id))
					gone.add(n.node_id);
		for (int i = a.nodes.size() - 1; i >= 0; i--)
			if (gone.contains(a.nodes.get(i).node_id))
				a.nodes.remove(i);
		reply(handler, new ResponseCommon(), OK);
	}

	/** Stores the alarm push mode (1 on, 2 off) for each device id. */
	public synchronized void alarmSettings(int mode, String params, int[] types, Handler handler, String[] devIds) {
		Account a = target();
		if (a == null) {
			reply(handler, new ResponseCommon(), NOT_LOGGED_IN);
			return;
		}
		if (devIds == null || devIds.length == 0) {
			reply(handler, new ResponseCommon(), BAD_REQUEST);
			return;
		}
		for (String id : devIds)
			a.alarms.put(id, mode);
		reply(handler, new ResponseCommon(), OK);
	}

	private static DevItemInfo find(Account a, String nodeId) {
		for (DevItemInfo n : a.nodes)
			if (n.node_id.equals(nodeId))
				return n;
		return null;
	}

	/** Sets the connection fields and the connection string; the node's dev_ch_no and dev_ch_num go into it. */
	private static void setConnection(DevItemInfo n, String devName, String umid, String address, int port,
			String user, String pwd, int stream) {
		n.dev_umid = umid == null ? "" : umid;
		n.dev_addr = address == null ? "" : address;
		n.dev_port = port;
		n.conn_params = "DevName=" + devName + ",DevId=" + n.dev_umid + ",DevIp=" + n.dev_addr + ",DevPort=" + port
				+ ",DevUser=" + user + ",DevPwd=" + pwd + ",DevChNo=" + n.dev_ch_no + ",DevStream=" + stream
				+ ",DevVendor=" + n.vendor_id + ",DevType=" + n.dev_type + ",DevChNum=" + n.dev_ch_num;
	}
}
