/*
 * Shows live video channels as swipeable pages of `onePageNums` cells (6 by default, 1 in single
 * view), with one VideoCanvas per cell. `initeData` prepares a canvas per PlayNode and calls
 * `initeCanvas`, which registers a pre-draw listener through `setLand`; once the view has a new
 * measured size, that listener sizes the pager, builds the pages and selects `index`. Only cells
 * on the current page are played, and cells on other pages are stopped, both on resume and on page
 * change. `startGetState` runs a background poll that feeds `reconnetex` and posts STATE messages
 * to `handler` on the view's thread, which updates cell overlays and reports the selected cell to
 * the StateChangeListener. `canvas`, `index`, `currentPage`, `onePageNums` and `total` are shared
 * by the poll thread and the UI thread.
 */
package com.Belnolia.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Belnolia.R;
import com.Belnolia.adapter.PlayViewPagerAdapter;
import com.Belnolia.utils.ApplicationUtils;
import com.Belnolia.utils.Utils;
import com.Belnolia.view.PageIndicatorView;

import java.util.List;

public class FishPlayLayout extends ViewPager implements Runnable {
	PlayViewPagerAdapter playViewPagerAdapter;
	int pageNums=0;
	/**
	 * Cells per page; page count, page ranges and the grid in `canvas(...)` are all derived from
	 * it.
	 */
	int onePageNums=6;
	int currentPage=0;
	public RelativeLayout[] contentViews;
	/**
	 * Starts empty because `pageNums` is 0 when fields are initialized; `initeData` replaces it
	 * with `pageNums*onePageNums` canvases.
	 */
	public VideoCanvas[] canvas = new VideoCanvas[pageNums];
	private boolean isRun = false;
	/**
	 * Index of the selected cell, counted across all pages rather than within the current page.
	 */
	public int index = 0;
	/**
	 * Tap count for double-tap detection, reset by `run()` once the 500 ms window posted in
	 * `isDoubleClick` ends.
	 */
	private int count = 0;
	private long fTime = 0;
	float cx = 0;
	float cy = 0;
	boolean isMoved = false;
	/**
	 * True while the double-tap single-cell layout is active, and also set when `initeCanvas`
	 * receives a style of 1.
	 */
	private boolean isSinglePlayView=false;
	/**
	 * Last style passed to `initeCanvas`.
	 */
	public int viewsNum;
	// 显示状态
	public static final int STATE = 0x00;
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;
	public static final byte BUFFING = 0x0A;
	/**
	 * Negative codes can arrive as the state value from `getState()`; `reconnetex` treats the user
	 * ID and password errors as final and does not retry them.
	 */
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
	// 4画面
	public static final int ROW_TOTAL_4 = 0x04;
	// 8画面
	public static final int ROW_TOTAL_8 = 0x08;
	// 9画面
	public static final int ROW_TOTAL_9 = 0x09;
	// 12画面
	public static final int ROW_TOTAL_12 = 0x0c;
	// 16画面
	public static final int ROW_TOTAL_16 = 0x10;
	// 25画面
	public static final int ROW_TOTAL_25 = 0x19;
	// 单画面
	public static final int ROW_TOTAL_1 = 0x1;
	public Handler stopHandler = new Handler();
	StopRunable stopRunble = new StopRunable();
	public Handler clickHandler = new Handler();
	private Context con;
	// 播放区域宽高
	int playWidth = 0;
	int playHight = 0;
	public boolean isLand = false;
	int row = 0;
	List<PlayNode> nodeList;
	/**
	 * Number of channels; only indices below it are played or polled, and `initeCanvas` may
	 * overwrite it.
	 */
	public int total = 0;
	public boolean fragmentIsStop = false;
	private boolean isScreenScale;
	/** 是否显示视频状态按钮 */
	private boolean isShowContorlBtn = false;

	public FishPlayLayout(Context context) {
		super(context);
		this.setOnPageChangeListener(new ViewOnPageListener());
	}
	public FishPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnPageChangeListener(new ViewOnPageListener());
	}

	// 画面状态提示
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the canvas index and arg2 the state value, as set by the poll thread in
			// `startGetState`.
			switch (msg.what) {
			case STATE:
				// The progress indicator stays visible only while the cell is connecting.
				if(msg.arg2!=CONNECTTING){
					canvas[msg.arg1].setProgressVisible(false);
				}
				if (msg.arg2 == PLAYING) {
					// 播放的时候隐藏状态提示文本
					canvas[msg.arg1].setStateVisible(false, "");
				} else {
					canvas[msg.arg1].setStateVisible(true, showState(msg.arg2, msg.arg1));
				}
				
				// Only the selected cell pushes its state to the StateChangeListener, so that
				// listener must be set before polling starts.
				if (index == msg.arg1) {
					sendSateMessage(msg.arg1, msg.arg2);
				}
			default:
				break;
			}
		}
	};

	/**
	 * Maps a state code to display text and falls back to the connect-fail text for any unlisted
	 * code; `con` must already be set by `initeData`. Buffering text is prefixed with the player's
	 * connected type and a dash.
	 */
	String showState(int state, int i) {
		String ret = "";
		if (state == CONNECTTING_FAIL) {
			ret = con.getString(R.string.connect_fail);
		} else if (state == CONNECTTING) {
			ret = con.getString(R.string.connecting);
		} else if (state == PLAYING) {
			ret = con.getString(R.string.playing);
		} else if (state == READY) {
			ret = con.getString(R.string.ready);
		} else if (state == STOP) {
			ret = con.getString(R.string.stop);
		}else if (state == BUFFING) {
			ret = canvas[i].player.GetConnectedType()+"-"+con.getString(R.string.buffering);
		}else if (state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
			ret = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
		}else if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR) {
			ret = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
		}else if (state==NPC_D_MPI_MON_ERROR_REJECT_ACCESS) {
			ret = con.getString(R.string.connect_fail);
		}else if (state==-112) {
			ret = con.getString(R.string.alarminfo_equipment);
		} else if (state == 10) {
			ret = con.getString(R.string.buffering);
		} else if (state == 7) {
			ret = con.getString(R.string.stop);
		} else {
			ret = con.getString(R.string.connect_fail);
		}
		return ret;
	}
	/**
	 * 改变视频状态时调用监听发送视频状态
	 */
	public void sendSateMessage(int index,int state){
		Log.i("handleMessage",index+ "画面状态是："+state);
		// 触发视频状态监听
		stateChangeListener.stateChange(index, state,state == PLAYING ? canvas[index].getPlayFrameRate() : "");
		// 是否对讲
		stateChangeListener.isTalk(index, canvas[index].IsPPt());
		// 是否正在播放
		stateChangeListener.isPlaying(index, state == PLAYING);
		// 是否正在录像
		stateChangeListener.isRecord(index, canvas[index].getVideoRecordState());
		// 是否开启 声音
		stateChangeListener.isAudio(index, canvas[index].IsAudio());
		// 是否为主码流
		stateChangeListener.isMainStream(index, canvas[index].stream);
	}
	/** 画面切换页指示器 */
	private PageIndicatorView pageIndicatorView;

	public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
		this.pageIndicatorView = pageIndicatorView;
	}
	/**
	 * 初始化参数
	 * @param con	上下文
	 * @param nodeList	播放对象集合
	 * @param isScreenScale  支持大小屏
	 * @param clientID	传给 Prepare 的父级ID
	 */
	public void initeData(Activity con, List<PlayNode> nodeList,boolean isScreenScale,String clientID) {
		// A null list finishes the activity and returns before any other fields are changed.
		this.isScreenScale=isScreenScale;
		this.con = con;
		if (nodeList==null) {
			Log.i("initeData", "nodeList 为空");
			con.finish();
			return;
		}
		this.nodeList = nodeList;
		total = nodeList.size();
		// Options are read from the settings file only the first time, while the shared field is
		// still null.
		if (Config.optionInfos == null) {
			Config.optionInfos = Utils.readOption("/sdcard/Belnolia/setting.dat");
		}
		//计算页数
		pageNums=(total-1)/onePageNums+1;
		currentPage=0;
		index=0;
		contentViews=new RelativeLayout[pageNums];
		//初始化播放控件
		canvas =new VideoCanvas[pageNums*onePageNums];
		for (int i = 0; i < pageNums*onePageNums; i++) {
			canvas[i] = new VideoCanvas(0, 0, con,this.isScreenScale);
		}
		//准备每个通道的播放
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			canvas[i].Prepare(clientID, node.getName(), node.getDeviceId(),node.getRoute(), true);
		}
		// Passes the channel count as the style; counts that match a grid constant reset `row` and
		// `total`, and other counts leave them unchanged.
		initeCanvas(total);

	}
	/**
	 * 初始化ViewPagerContents
	 */
	public void initeViewPagerContents(){
		// Detaches the canvas views from the old pages so they can be added to the new
		// RelativeLayouts; an Android view can have only one parent.
		if(contentViews!=null){
			for (int i = 0; i < contentViews.length; i++) {
				if(contentViews[i]!=null){
					contentViews[i].removeAllViews();
				}
			}
		}
		
		//初始一页视频
		VideoCanvas[] tempCanvas =new VideoCanvas[onePageNums*pageNums];
		for (int i = 0; i < tempCanvas.length; i++) {
			if(i<canvas.length){
				tempCanvas[i]=canvas[i];
			}else{
				tempCanvas[i] = new VideoCanvas(0, 0, con,isScreenScale);
				tempCanvas[i].reconnectTime = 0;
			}

		}
		canvas=tempCanvas;
		for (int i = 0; i < canvas.length; i++) {
			int page=i/onePageNums;
			// Each page gets one RelativeLayout, built when the loop reaches the first cell of
			// that page, and `canvas(...)` fills it with that page's cells.
			if(i%onePageNums==0){
				RelativeLayout v=new RelativeLayout(con);
				canvas(v,page,onePageNums);
				contentViews[page]=v;
			}
			canvas[i].ci = new CanvasInfo();
		}
		playViewPagerAdapter=new PlayViewPagerAdapter(contentViews);
		// Clamps the selection if the array shrank.
		if(index>=canvas.length){
			index=canvas.length-1;
		}
		this.setAdapter(playViewPagerAdapter);
		// Opens the page that holds the selection; for example index 8 at 6 per page opens page 1.
		currentPage=index/onePageNums;
		this.setCurrentItem(currentPage);
		
		// `setPageIndicatorView` must have been called first.
		pageIndicatorView.setData(currentPage, pageNums);
	}
	
	/**
	 * 重新连接
	 */
	public void resume() {
		// Plays prepared, not yet played cells on the current page unless `tempbCleanLastView` is
		// set, and stops played cells on other pages; indices at or above `total` are left alone.
		for (int index = 0; index < canvas.length; index++) {
			if (index < total) {
				if (index >= currentPage*onePageNums && index < currentPage*onePageNums+onePageNums) {
					if (!canvas[index].isPlayed()) {
						if(canvas[index].isPrepared()&&!canvas[index].tempbCleanLastView){
							canvas[index].iPlayFlowState = CONNECTTING;
							canvas[index].Play();
						}
					}
				}
				else {
					if (canvas[index].isPlayed()) {
						try {
							canvas[index].SetbCleanLastView(false);
							canvas[index].Stop();								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				}
			}
		}
		
	}

	/**动态设置每页画面数
	 * @param style
	 */
	public void setOnePageNum(int style){
		// Rebuilds only when the count changes, then restarts playback for the new current page
		// and reselects `index`.
		if(style!=onePageNums){
			onePageNums=style;
			pageNums=(total-1)/onePageNums+1;
			for (int i = 0; i < contentViews.length; i++) {
				contentViews[i].removeAllViews();

			}
			contentViews=new RelativeLayout[pageNums];
			initeViewPagerContents();
			resume();
			selectCanvas(index);
		}
	}
	/**
	 * Layout to restore when leaving single view; set by `setOnePageOneNum`.
	 */
	private int preOnePageNums=1;
	/**单页面
	 * @param index
	 */
	private void setOnePageOneNum(int index) {
		// Saves the current layout, then uses one cell per page, so there are `total` pages and
		// the page shown equals the tapped index.
		preOnePageNums=onePageNums;
		onePageNums=1;
		pageNums=(total-1)/onePageNums+1;
		this.index=index;
		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews=new RelativeLayout[pageNums];
		initeViewPagerContents();
		resume();
		selectCanvas(index);
	}

	/**
	 * 重连
	 * @param index
	 * @param state
	 */
	private void reconnetex(int index,int state){
		// Does nothing for cells in STOP state, so a stream that was stopped is not reconnected
		// here. Called from the poll thread.
		if (canvas[index].iPlayFlowState != STOP) {
			if(state == NPC_D_MPI_MON_ERROR_USERID_ERROR|| state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR){
				canvas[index].iPlayFlowState = state;
			}else{
				// 断线后设置重新连接时间
				long current = System.currentTimeMillis();
				// The first failure seen sets the timestamp; later failures keep the original one.
				if (state < 0 || state == CONNECTTING_FAIL) {
					if (canvas[index].reconnectTime == 0) {
						canvas[index].reconnectTime = current;
					}
				}

				// Once a timestamp is set, the reconnect is posted on the first poll more than
				// 6000 ms later; for example a failure first seen at t=0 is retried at the poll
				// near t=6100.
				if ((current - canvas[index].reconnectTime) > 1000 * 6
						&& canvas[index].reconnectTime != 0) {
					canvas[index].reconnectTime = 0;
					// Posts to `handler`, so the reconnect runs on the view's thread rather than
					// on the poll thread.
					handler.post(new PlayRunnble(index));
					Log.e("playState", "连接失败，重连设备1111111111.");
					canvas[index].iPlayFlowState = CONNECTTING;
				}
			}		
			
		}
	}
	/**
	 * Clears the play size and registers the pre-draw listener, which rebuilds the pages when it
	 * next sees a changed measured size.
	 */
	public void setLand(boolean isLand) {
		this.isLand = isLand;
		ViewTreeObserver vto = this.getViewTreeObserver();
		playHight = 0;
		playWidth = 0;
		vto.addOnPreDrawListener(OnPreDrawListener);
	}

	int tempHight = 0;
	int tempWidth = 0;
	/**
	 * 布局
	 */
	ViewTreeObserver.OnPreDrawListener OnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			int hight = getMeasuredHeight();
			int width = getMeasuredWidth();
			// Acts only when the measured size differs from the last seen size; unchanged frames
			// just return true so drawing continues.
			if (hight != tempHight || width != tempWidth) {
				tempHight = hight;
				tempWidth = width;
				WindowManager wm = (WindowManager) con
						.getSystemService(Context.WINDOW_SERVICE);
				int screenwidth = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				// 根据屏幕宽度设置播放区域的宽度
				playWidth = screenwidth;
				// The cast assumes the parent is a FrameLayout.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				// Landscape uses the full display height, while portrait keeps the measured
				// height; the width always comes from the display width.
				if (isLand) {
					params.height = height;
					playHight = params.height;
				} else {
					params.height = getMeasuredHeight();
					playHight = params.height;
				}

				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.CENTER_VERTICAL;
				setLayoutParams(params);
				
				initeViewPagerContents();
				selectCanvas(index);
			}
			return true;
		}
	};
	public boolean isRun() {
		return isRun;
	}
	/**
	 * PTZ
	 * @param command
	 * @param getPTZParam
	 */
	public void setPTZ(int command,int getPTZParam) {
		// PTZ commands go only to the selected cell and only while it is played.
		if (canvas[index].isPlayed()) {
			canvas[index].player.SetPtz(command,getPTZParam);
		}
	}
	/**
	 * PTZ 扩展命令
	 * @param command
	 * @param ptzData
	 * @return 未播放时返回 -1
	 */
	public int setPTZEx(int command,int ptzData,int in_dwPtzExtParam1,int in_dwPtzExtParam2) {
		if (canvas[index].isPlayed()) {
			return canvas[index].player.SetPtzEx(command,ptzData,in_dwPtzExtParam1,in_dwPtzExtParam2);
		}
		return -1;
	}
	/**
	 * PTZ 扩展命令情况
	 * @param command
	 * @param ptzData
	 */
	public void setPTZEx(int command,int ptzData) {
		if (canvas[index].isPlayed()) {
			canvas[index].player.SetPtzEx(command,ptzData);
		}
	}
	/**
	 * 开启播放状态
	 */
	public void startGetState() {
		// Only one poll thread is started while `isRun` is true; `stopDelayed(true)` clears the
		// flag and ends the loop.
		if (!isRun) {
			isRun = true;
			new Thread() {
				public void run() {
					try {
						synchronized (canvas) {
							while (isRun) {
								if (ApplicationUtils.netOK) {
										// Waits 5000 ms and checks again while there is no canvas
										// array.
										if (canvas == null) {
											Thread.sleep(5000);
											continue;
										}
										// Scans only the current page and stops at the first null
										// canvas or at `total`, so padding cells are never polled.
										for (int i = currentPage*onePageNums; i < currentPage*onePageNums+onePageNums; i++) {
											if (canvas[i] == null) {
												break;
											}
											if (i>= total) {
												break;
											}
											int state = canvas[i].getState();
											reconnetex(i, state);
											Message message = new Message();
											message.what = STATE;
											message.arg1 = i;
											message.arg2=state;
											handler.sendMessage(message);
											// One cell per page polls every 500 ms, and other
											// layouts pause 100 ms between cells.
											if(onePageNums==1){
												 Thread.sleep(500);
											}else if(onePageNums==4){
												Thread.sleep(100);
											}else{
												Thread.sleep(100);
											}
											   										
										}	
								} else {
									// While the network flag is off, polls nothing and checks
									// again every 1000 ms.
									Thread.sleep(1000);
								}
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	/**
	 * 播放
	 */
	public void play(int index) {
		// Clears the reconnect timestamp so a stale failure time does not trigger `reconnetex`
		// right after a manual play.
		canvas[index].SetbCleanLastView(false);
		canvas[index].iPlayFlowState = CONNECTTING;
		// 断线后设置重连次数
		canvas[index].reconnectTime = 0;
		canvas[index].Play();
	}
	/**
	 * 单个画面控制播放
	 */
	public void playAndStop() {
		// Toggles the selected cell; stopping sets STOP first, so `reconnetex` will not restart
		// it, and then calls `SetbCleanLastView(true)`.
		if (canvas[index].getState() == STOP) {
			play(index);
		} else {
			try {
				canvas[index].iPlayFlowState = STOP;
				canvas[index].Stop();
				canvas[index].SetbCleanLastView(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public int setStream() {
		// A playing stream is stopped before switching; the return value comes from the canvas's
		// `setStream()`.
		if (canvas[index].getState() == PLAYING) {
			canvas[index].iPlayFlowState = STOP;
			canvas[index].stop();
		}
		canvas[index].iPlayFlowState = CONNECTTING;
		// 断线后设置重新连接时间
		canvas[index].reconnectTime = 0;
		return canvas[index].setStream();
	}

	public void snap() throws Exception {
		// Unprepared cells do nothing; a prepared cell that is not played shows a toast instead.
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setSnap();
			}else{
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT)
				.show();
			}
		}

	}
	
	public boolean record() throws Exception {
		if (canvas[index].isPrepared()) {
			// Returns true only when the recording call was made on a played cell.
			if (canvas[index].isPlayed()) {
				canvas[index].setVideo();
				return true;
			}else{
				Toast.makeText(con, R.string.only_play_record, Toast.LENGTH_SHORT)
				.show();
			}
		}
		return false;
	}
	/**
	 * 获取当前选中的设备ID
	 * @return
	 */
	public String getCurrentSelectId() {
		return canvas[index].DevId;
	}

	public void stop(int index) {
		canvas[index].iPlayFlowState = STOP;
		Log.e("Stop()", "Stop()---->");
		canvas[index].Stop();
	}
	
	public void RefreshAll() {
		// The range stays inside the array because it is sized to whole pages, and
		// `RefreshChannel` skips the unprepared padding cells.
		for (int i = currentPage*onePageNums; i < currentPage*onePageNums+onePageNums; i++) {
			RefreshChannel(i);
		}
	}

	/**
	 * 刷新通道
	 * @param index
	 */
	private void RefreshChannel(int index) {
		// Cells that are already connecting are skipped so a reconnect is not restarted.
		if (canvas[index].isPrepared() && canvas[index].getState() != CONNECTTING) {
			try {
				if (canvas[index].isPrepared()) {
					canvas[index].iPlayFlowState = CONNECTTING;
					// 断线后设置重新连接时间
					canvas[index].reconnectTime = 0;
					
					canvas[index].Reconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void initeCanvas(int style) {
		viewsNum=style;
		// Maps the style to grid rows and a cell total; unlisted values, including ROW_TOTAL_25,
		// leave both unchanged.
		switch (style) {
		case ROW_TOTAL_4:
			row = 2;
			total = 4;
			break;
		case ROW_TOTAL_8:
			row = 2;
			total = 8;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = 9;
			break;
		case ROW_TOTAL_12:
			row = 3;
			total = 12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = 16;
			break;
		case ROW_TOTAL_1:
			row = 1;
			total = 1;
			isSinglePlayView=true;
			break;
		default:
			break;
		}
		
		// Triggers a relayout on the next pre-draw, then cancels any pending stop.
		setLand(isLand);
		stopDelayed(false);
		Log.w("isShow", "播放" + total + "个画面");
	}

	public void stopDelayed(boolean fragmentIsStop) {
		this.fragmentIsStop = fragmentIsStop;
		// Removes any pending stop first; passing true also ends the poll loop and posts the stop
		// with no delay.
		stopHandler.removeCallbacks(stopRunble);
		if(fragmentIsStop){
			// 停止播放
			isRun=false;
			stopHandler.postDelayed(stopRunble, 0);
		}
	}

	public void canvas(RelativeLayout view,int currentPage,int onePageNum) {
		int width = playWidth;
		int height = playHight;
		int cellWidth;
		int cellHeight;
		int perRow;
		if (isLand) {
			// Six cells form 3 columns by 2 rows in landscape and 2 by 3 in portrait; for example
			// a 1080x1500 portrait area gives 540x500 cells.
			if (onePageNum == 6) {
				perRow=3;
				cellHeight=height/2;
				cellWidth = width / perRow;
			}else{
				perRow=(int)Math.sqrt(onePageNum);
				cellHeight=height;
				cellWidth = width;
			}
		} else {
			if (onePageNum == 6) {
				perRow = 2;
				cellHeight = height / 3 ;
				cellWidth = width / 2 ;
			}else{
				// For any other count, `perRow` is the floor of the square root and each cell gets
				// the full area size, so a single cell fills the page.
				perRow=(int)Math.sqrt(onePageNum);
				cellHeight=height;
				cellWidth = width;
			}
		}
		int x=0,y=0;
		// Lays out the cells of one page, stopping early at the array end or at a null canvas.
		for (int i = currentPage*onePageNum; i < currentPage*onePageNum+onePageNum; i++) {
			if(i>=canvas.length){
				break;
			}
			if (canvas[i] == null) {
				break;
			}

			view.addView(layout(canvas[i], x * cellWidth, y * cellHeight, cellWidth, cellHeight).getView());
			
			canvas[i].setOnTouchListener(new CanvasTouchListenser(i));

			x++;
			// Wraps to the next row by the global index, which lines up with the page because each
			// page starts at a multiple of `onePageNum`.
			if((i+1)%perRow==0){
				y++;
				x=0;
			}

		}
	}

	/**
	 * 画面布局
	 * @param vc
	 *            画布
	 * @param left
	 *            左坐标
	 * @param top
	 *            上坐标
	 * @param w
	 *            画布宽度
	 * @param h
	 *            画布高度
	 * @return 配置好位置的画布
	 */
	private VideoCanvas layout(VideoCanvas vc, int left, int top, int w, int h) {
		// Besides positioning and sizing the canvas, records its bounds in `ci`.
		vc.setPosition(left, top);
		vc.setSize(w, h);
		vc.ci.left = left;
		vc.ci.right = left + w;
		vc.ci.top = top;
		vc.ci.bottom = top + h;
		return vc;
	}

	ShowStopLayoutListener showListener;

	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	public interface ShowStopLayoutListener {
		public void isStop(boolean isStop);

		public void isMoveVisibleListener(boolean isMove);

		public void showStateListener(boolean isShow);
	}

	StateChangeListener stateChangeListener;

	public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}
	/**
	 * 选择当前播放页面
	 * @param index	
	 */
	public void selectCanvas(int index) {
		// Notifies the listener, clears every highlight, then highlights and raises the chosen
		// cell; the listener must already be set.
		this.index = index;
		stateChangeListener.selectChannle(index, canvas[index].Name);
		ResetCanvasBackground();
		canvas[index].setHightLight(true);
		canvas[index].getView().bringToFront();
	}

	public void ResetCanvasBackground() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i] != null) {
				canvas[i].setHightLight(false);
			}
		}
	}

	class CanvasTouchListenser implements OnTouchListener {
		int i;

		public CanvasTouchListenser(int i) {
			this.i = i;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// On press, a double-tap check runs first (except with a single channel), then the
			// cell is selected if it differs from the current one.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				if(total!=1){
					isDoubleClick(i,preOnePageNums);
				}
				if(index!=i) {
					selectCanvas(i);
				}
			}
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 手势ACTION_MOVE,
			case MotionEvent.ACTION_MOVE:
				Log.d("onTouchEvent", "PreView  ACTION_MOVE");
				break;
			case MotionEvent.ACTION_UP:
				Log.d("onTouchEvent", "PreView  ACTION_UP");
				break;
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouchEvent", "PreView  ACTION_DOWN");
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d("onTouchEvent", "ScaleableImageview ACTION_POINTER_UP");
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 多点触控
				// A second finger switches the selected cell to matrix scaling, but only in
				// one-cell-per-page layout.
				if(onePageNums==1){
					canvas[index].imgVideo.setScaleType(ImageView.ScaleType.MATRIX);
				}
				break;
			}
			// While in matrix mode each event goes to `deal.set`; when it returns true the image
			// goes back to FIT_XY.
			if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX
					&& canvas[index].deal.set(canvas[index].imgVideo,
							event) ){
				canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			// Always consumes the event.
			return true;
		}

	}

	public boolean isDoubleClick(int i,int preOnePageViews) {
		int windows=500;
		// Counts only taps on the already selected cell; because `onTouch` selects after this
		// check, an unselected cell needs one tap to select and then two more to toggle.
		if (count == 0 && index == i) {
			count++;
			fTime = System.currentTimeMillis();
			// Posts `this`, so `run()` clears the count after 500 ms.
			clickHandler.postDelayed(this, windows);
		} else if (count == 1&&index==i) {
				if (System.currentTimeMillis() - fTime < windows) {
					Log.i("count", "click~~~~~~!!!count is " + count);
					// Toggles between single view of the tapped cell and the layout saved in
					// `preOnePageNums`.
					if(!isSinglePlayView){
						setOnePageOneNum(i);
						isSinglePlayView=true;
					}else{
						isSinglePlayView=false;
						setOnePageNum(preOnePageViews);
					}
					return false;
				}else{
					count=0;
				}
		}
		
		return true;

	}

	@Override
	public void run() {
		// Ends the double-tap window opened in `isDoubleClick`.
		count = 0;
	}

	public void setScreenScale(boolean isScreenScale){
		canvas[index].setScreenScale(isScreenScale);
	}

	public void setAudio() {
		// Only the selected cell can have audio on; its audio is toggled and every other cell is
		// muted.
		for (int j = 0; j < canvas.length; j++) {
			if(index!=j){
				canvas[j].setIsAudio(false);
			}else{
				if(canvas[j].IsAudio()){
					canvas[j].setIsAudio(false);
				}else{
					canvas[j].setIsAudio(true);
				}
			}
		}
	}

	public void setPPT() {
		// Same toggle as `setAudio`, for talk: only the selected cell can have it on.
		for (int j = 0; j < canvas.length; j++) {
			if(index!=j){
				canvas[j].setPPT(false);
			}else{
				if(canvas[j].IsPPt()){
					canvas[j].setPPT(false);
				}else{
					canvas[j].setPPT(true);
				}
			}
		}
		
	}

	public boolean isPrepared() {
		
		return canvas[index].isPrepared();
	}
	
	

	class StopRunable implements Runnable {
		@Override
		public void run() {
			// Reports STOP and stops every prepared canvas; an exception also clears `isRun`,
			// ending the poll loop.
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].isPrepared()) {
					// 停止播放
					try {
						stateChangeListener.stateChange(i, STOP,"");
						canvas[i].Stop();
					} catch (Exception e) {
						e.printStackTrace();
						isRun=false;
					}
				}
			}

		}
	}

	class PlayRunnble implements Runnable {
		int index;
		public PlayRunnble(int index) {
			this.index=index;
		}
		@Override
		public void run() {
			Reconnect(index);
		}
		/**
		 * 重连
		 * @param index
		 */
		public synchronized void Reconnect(int index) {
			// Unprepared cells are skipped; the timestamp is cleared so the next failure starts a
			// new 6-second wait.
			if (canvas[index].isPrepared()) {
				canvas[index].iPlayFlowState = CONNECTTING;
				// 断线后设置重新连接时间
				canvas[index].reconnectTime = 0;
				canvas[index].Reconnect();
			}
		}
	}
	class ViewOnPageListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			//当前画面页数
			currentPage=position;
			// Unlike `resume`, this also stops buffering cells off the page, and the off-page
			// check covers every index, not just those below `total`.
			for (int index = 0; index < canvas.length; index++) {
				//重连当前页面，关闭其他页面
				if (index >= currentPage*onePageNums && index < currentPage*onePageNums+onePageNums) {
					if(index<total){
						if (!canvas[index].isPlayed()) {
							if(canvas[index].isPrepared()&&!canvas[index].tempbCleanLastView){
								canvas[index].iPlayFlowState = CONNECTTING;
								canvas[index].Play();
							}
						}
					}
				}
				else {
					if (canvas[index].isPlayed() || canvas[index].isBuffing()) {
						try {
							canvas[index].SetbCleanLastView(false);
							canvas[index].Stop();								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				}
			}
			// Selects the first cell of the new page; for example page 1 at 6 per page selects
			// index 6.
			selectCanvas(currentPage*onePageNums);
			
			pageIndicatorView.setData(currentPage, pageNums);
		}
		
	}
}
