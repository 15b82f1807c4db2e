// Stand-in of the vendor's cloud SDK: one device node as the cloud server stores it.
package com.Player.web.response;

import java.io.Serializable;

public class DevItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String node_id, parent_node_id, node_name, conn_params, dev_umid, dev_addr;
	/** node_type: 1 = device (DVR) node, 2 = channel node (child of a device, dev_ch_no = its index). */
	public int node_type, id_type, conn_mode, vendor_id, dev_type, dev_ch_num, dev_ch_no, dev_port;
}
