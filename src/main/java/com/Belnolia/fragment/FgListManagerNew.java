/*
 * Shows the user's devices in a list: tapping a row plays it, long-pressing offers deletion, and a
 * button opens the add-device screen. Every resume runs GetList, which rebuilds the shared
 * nodeList from the nodes held by AppMain, gives it to the adapter, then starts GetThumb to build
 * row thumbnails from image files on disk. After a device is added, reGetDevList fetches the
 * server list through ClientCore, stores the converted nodes in AppMain and triggers the same
 * refresh. Fisheye devices first go through GetChannelsThread, which asks the player client for a
 * channel count before opening the fisheye player.
 */
package com.Belnolia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.Belnolia.AcAddDevice;
import com.Belnolia.AcFishLive;
import com.Belnolia.AcLive;
import com.Belnolia.AcMain;
import com.Belnolia.AppMain;
import com.Belnolia.R;
import com.Belnolia.adapter.DeviceManagerAdapterNew;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.thread.DeleteNodeThread;
import com.Belnolia.utils.CommonData;
import com.Belnolia.utils.LocalFile;
import com.Belnolia.utils.ShowProgress;
import com.Belnolia.utils.Utility;
import com.Belnolia.view.MyDialog;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.DeviceTypeDef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgListManagerNew extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	

	private ImageButton btnMenu,btnAdd;
	public DeviceManagerAdapterNew deviceManagerAdapter;
	private ListView listView;
	private View view;
	private Activity con;
	private SlidingMenu sm;
	public AppMain appMain;
	/**
	 * Row positions from the ListView index straight into this list, so it must be the same list
	 * the adapter was last given; GetList replaces it on each refresh.
	 */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private ShowProgress pdLoading;
	/**
	 * Until this is set, the menu button does nothing.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("slide", "liveFragment-onCreateView");
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		// The view is inflated only once and reused when the fragment's view is created again.
		if (view == null) {
			initeView(inflater, container);
		}
		// A view can have only one parent, so it is detached from the old container before being
		// returned; otherwise attaching it again would throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onResume() {
		// Refreshing on every resume picks up node changes made while another screen was showing.
		RefreshListView();
		super.onResume();
	}

	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_list_manager, container, false);
		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnAdd = (ImageButton) view.findViewById(R.id.btn_add);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con,this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(deviceManagerAdapter);
	}

	public void RefreshListView() {
		// A new task is made for each call because an AsyncTask instance can run only once.
		new GetList().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "liveFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				// When AcMain.isChooseToPlay is set, the menu button switches AcMain to fragment 0
				// instead of opening the sliding menu.
				if(AcMain.isChooseToPlay){
					((AcMain) con).fragmentTransaction(0);
				}else{
					sm.showMenu();	
				}
			}
			
			
			break;
		case R.id.btn_add:
			Intent it1 = new Intent(con,AcAddDevice.class);
			// Request code 0 is the one onActivityResult checks to reload the device list.
			startActivityForResult(it1,0);		
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlayNode node = nodeList.get(position);
		if (node.devType == DeviceTypeDef.DEVICE_FISHEYE) {
			Log.i("NewLivePlayer-new", "play fish eye camrea connMode "
					+ node.node.iConnMode);
			TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(
					node.getDeviceId(), node.node.iConnMode);
			// Direct connections query the device by address, port and vendor; cloud connections
			// query by device id. A fisheye node with any other connection mode does nothing on
			// tap.
			if(node.node.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER ){
				new GetChannelsThread(node,node.getName(), info.pAddress,
						info.devport, info.dwVendorId, info.pDevUser,
						info.pDevPwd, info.streamtype).execute();
			}
			else if (node.node.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				new GetChannelsThread(node,node.getName(),info.pDevId,
						info.pDevUser, info.pDevPwd, info.streamtype)
						.execute();
			}
		} else {
			Log.i("NewLivePlayer-new", "play normal camrea");
			// Ordinary cameras skip the channel query and open AcLive with the node id under
			// "dvrID".
			startActivity(new Intent(getActivity(), AcLive.class).putExtra(
					"dvrID", node.node.dwNodeId));
		}
	}

	  @Override
	  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
	      long id) {
	    new MyDialog.Builder(con)
	        .setMessage(con.getString(R.string.Delete_selected2))
	        .setPositiveButton(R.string.positive,new DialogInterface.OnClickListener() {

	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            // The node is read from nodeList when the user confirms, using the position
	            // captured at the long press.
	            new DeleteNodeThread(con, nodeList.get(position),FgListManagerNew.this)
	                .execute();
	          }
	        })
	        .setNegativeButton(R.string.negative, null).create();
	    // Returning true consumes the long press, so onItemClick is not also called for it.
	    return true;
	  }
	  
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	Log.d("onActivityResult", "fgListonActivityResult: requestCode=" + requestCode
					+ ",resultCode=" + resultCode);
	      // Only a successful return from the add-device screen causes a reload from the server.
	      if (requestCode == 0  && resultCode == Activity.RESULT_OK) {
	        reGetDevList();
	      }
	      super.onActivityResult(requestCode, resultCode, data);
	  }
	  
	  @SuppressLint("HandlerLeak")
private Handler GetDevListhandler = new Handler() {	  
	  
	  @Override
	    public void handleMessage(Message msg) {
		  getDevList(msg);
	    }
	};

	  public void reGetDevList() {
		  ClientCore clientCore = ClientCore.getInstance();
		  // The reply arrives at GetDevListhandler with a ResponseDevList in msg.obj.
		  clientCore.getNodeList("", 0, 0, GetDevListhandler);
	  }
	  
	  void getDevList(Message msg){
		  ResponseDevList responseDevList = (ResponseDevList) msg.obj;
		  // A missing response or header is logged with msg.what; a header code other than 200 is
		  // logged with that code. In either case AppMain and the list are left unchanged.
		  if (responseDevList != null && responseDevList.h != null) {
			  if (responseDevList.h.e == 200) {
				  List<DevItemInfo> items = responseDevList.b.nodes;
				  // This local list shadows the field; the field is rebuilt from AppMain by
				  // RefreshListView.
				  List<PlayNode> nodeList =  new ArrayList<PlayNode>();
				  for(int i = 0 ;i < items.size() ; i++) {
					  DevItemInfo devItemInfo = items.get(i);
					  // Null entries from the server are skipped, so the stored list may be
					  // shorter than the reply.
					  if(devItemInfo != null) {
						  PlayNode node = PlayNode.ChangeData(devItemInfo);
						  nodeList.add(node);
					  }
				  }
				  
				  // GetChildrenRoute runs on the full converted list before it is stored in
				  // AppMain.
				  CommonData.GetChildrenRoute(nodeList);
				  appMain.setNodeList(nodeList);
				  RefreshListView();
			  } else {
				  Log.e("getNodeList", "获取设备列表失败!code=" + responseDevList.h.e);
			  }
		  } else {
			  Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
		  }
	  }
	  
	  /**
	   * Finds how many channels a fisheye device has, then opens the fisheye player. The
	   * constructor used sets isIp and so picks which overload of CameraGetDevChNum runs.
	   */
	  class GetChannelsThread extends AsyncTask<Void, Void, Integer> {
			private String deviceName;
			private String username;
			private PlayNode playNode;
			private String pass;
			private int stream;
			private String address;
			private int port;
			private int vendor;
			private boolean isIp;
			private String Umid;
			
			public GetChannelsThread(PlayNode playNode,String deviceName,String address, int port,
					int vendor, String username, String pass, int stream) {
				this.deviceName = deviceName;
				this.username = username;
				this.playNode = playNode;
				this.pass = pass;
				this.stream = stream;
				this.address = address;
				this.port = port;
				this.vendor = vendor;
				isIp = true;
			}

			public GetChannelsThread(PlayNode playNode,String deviceName,String umid,String username, String pass,
					int stream) {
				this.deviceName = deviceName;
				this.username = username;
				this.playNode = playNode;
				this.pass = pass;
				this.stream = stream;
				isIp = false;
				this.Umid = umid;
			}
			@Override
			protected void onPreExecute() {
				// The dialog is kept in a fragment field, so a second query started before this
				// one finishes replaces the reference.
				pdLoading = new ShowProgress(con);
				pdLoading.setMessage(R.string.preconnect_monitor);
				pdLoading.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer result) {
				pdLoading.dismiss();
				// Once the user has left the list, its fragment has no activity to open the view from.
				if (!isAdded())
					return;
				// For example, a result of 4 opens AcFishLive with channlSize 4. Results of -102
				// and -101 show the password and user-name messages, and 0 or any other value
				// shows the generic equipment message.
				if (result > 0) {
					Log.i("channl_size", result + "");
					Intent intent = new Intent(getActivity(),
							AcFishLive.class);
					intent.putExtra("playNode", playNode);
					intent.putExtra("channlSize", result);
					startActivity(intent);
				} else if (result == -102) {
					Show.toast(con, R.string.password_error3);
				} else if (result == -101) {
					Show.toast(con,
							R.string.Invaled_UserName);
				} else {
					Show.toast(con,
							R.string.alarminfo_equipment);
				}

				super.onPostExecute(result);
			}

			@Override
			protected Integer doInBackground(Void... params) {
				int ret = 0;
				if(isIp){
					Log.d("CameraGetDevChNum", "vendor:"+vendor+",address"+address+",port"+port+",username"+username);
					// This call runs on the background thread and blocks until the device answers.
					ret = appMain.playerclient.CameraGetDevChNum(
							vendor, address, port, username,
							pass);
				}else{
					Log.d("CameraGetDevChNum", "Umid:"+Umid+",username"+username);
					ret = appMain.playerclient.CameraGetDevChNum(
							Umid, username,
							pass);
				}

				Log.d("CameraGetDevChNum", "CameraGetDevChNum:" + ret);
	
				return ret;
			}

	  }
	  
	  
	  /**
	   * Both steps run on the main thread and doInBackground does nothing, so the field swap and
	   * the adapter update cannot interleave with row clicks.
	   */
	  class GetList extends AsyncTask<Void, Void, Void>{

		  @Override
		  protected void onPreExecute() {
			  nodeList = CommonData.GetAllDvr(appMain.getNodeList());
			  Log.d("GetList", "GetList:"+nodeList.size());
			  super.onPreExecute();
		  }

		  @Override
		  protected Void doInBackground(Void... params) {			 
			  return null;
		  }
		  
		  @Override
		  protected void onPostExecute(Void result) {
			  deviceManagerAdapter.setNodeList(nodeList);
			  // GetThumb is created after the adapter has the new list, so the snapshot it takes
			  // at construction is that same list.
			  new GetThumb().execute();
			  super.onPostExecute(result);
		  }
		  
	  }
	  
	  class GetThumb extends AsyncTask<Void, Void, Void>{
		  // The list that the adapter was given just before this task started; a refresh may
		  // replace the fragment's field while the loop runs.
		  private List<PlayNode> nodeList = FgListManagerNew.this.nodeList;
		  
		  
		  @Override
		  protected Void doInBackground(Void... params) {
			  if(nodeList != null){
				  for(int i=0;i<nodeList.size();i++){
					  // For node id 42, the images are read from ThumbDir + "42/" and the composed
					  // picture is named ThumbDir + "42/42.jpg".
					  String thumDir = Config.ThumbDir + nodeList.get(i).node.dwNodeId + "/";
					  String picName = thumDir + nodeList.get(i).node.dwNodeId+".jpg";
					  // The node's child count is passed to compoundBitmap as the number of
					  // snapshots to combine.
					  int snapCount = nodeList.get(i).getChildrenCount();
					  Log.w("GetThumb", "GetThumb:"+thumDir+",snapCount:"+snapCount);
					  File dir = new File(thumDir);
					  // Nodes without a thumbnail directory, or with an empty one, get no bitmap
					  // and keep whatever the adapter shows by default.
					  if(dir.exists()){
						  File[] listFile= dir.listFiles();
						  
						  if(listFile != null){
							  
							  // Files are sorted by name before composing, so the tiles follow a
							  // stable order.
							  listFile = LocalFile.SortedByName(listFile);
							  Bitmap bitmap = null;
							  if(listFile.length>0){
							  bitmap = Utility.compoundBitmap(listFile,picName,snapCount);
							  }
							  
							  if(bitmap != null){
								  // Index i is a valid adapter position because the snapshot is
								  // the list the adapter holds.
								  deviceManagerAdapter.addBitmap(i,bitmap);
								  // One progress update per bitmap lets rows redraw as each
								  // thumbnail is ready, rather than after the whole loop.
								  publishProgress();
							  }
						  }
					  }
						  
				  }
				  
			  }	
			  return null;
		  }
		  
		  @Override
		  protected void onProgressUpdate(Void... values) {
			  Log.w("listFile", "listFile:");
			  // onProgressUpdate runs on the main thread, where notifying the adapter is allowed.
			  deviceManagerAdapter.notifyDataSetChanged();
			  super.onProgressUpdate(values);
		  }
		  
	  }
	  
}
