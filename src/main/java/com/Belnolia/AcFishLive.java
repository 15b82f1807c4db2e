/*
 * Shows live video from one multi-channel device in a FishPlayLayout and offers the controls for
 * it. It builds one PlayNode per channel by cloning the node passed in the intent and rewriting
 * its DevChNo parameter. The controls sit on four swipeable pages: general functions, PTZ buttons,
 * presets and cruise, and UTC buttons. Touch listeners map a pressed button's index to the same
 * index in a command array, send the command on press and a stop on release. UTC commands run on
 * worker threads that share a volatile busy flag and a lock on the activity. The play layout
 * reports state back through StateChange, which updates the button icons.
 */
package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnolia.adapter.ViewPagerAdapter;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.FishPlayLayout;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.entity.StateChangeListener;
import com.Belnolia.permission.PermissionCallback;
import com.Belnolia.permission.PermissonUtils;
import com.Belnolia.utils.Utils;
import com.Belnolia.view.PageIndicatorView;
import com.Player.Source.TDevNodeInfor;

import java.util.ArrayList;
import java.util.List;

public class AcFishLive extends Activity implements View.OnClickListener {

	/*****************************外部公用变量**************************/

	public AppMain appMain;

	/*****************************界面相关组件**************************/
	private FishPlayLayout playLayout;

	ViewPager viewPager;

	PageIndicatorView pageIndicatorView;

	/**
	 * One dot per pager page; MyPageChangeListener keeps exactly one of them highlighted.
	 */
	private LinearLayout layoutDots;
	private ImageView[] mDots;
	private ViewPagerAdapter mViewPagerAdp;
	/** 当前通道名称*/
	private TextView tvName;
	/*底部工具按钮*/
	private ImageButton btnHome, btnStop, btnSound, btnRecord, btnSnap;

	/**
	 * These four views live on pager page 0 and are bound in initeViewPager, so they stay null
	 * until that runs.
	 */
	private ImageView btnRefresh, btnTalk, btnStream, btnPlayBack;// 功能按钮

	/**
	 * Bound from pager page 2, the preset page, together with spPreset.
	 */
	private TextView btnJump, btnAdd, btnReduce, btnCruise;// 预置位功能按钮

	/**
	 * Holds labels "0" to "255", so the selected position is itself the preset number sent by
	 * FuncClickListener.
	 */
	private Spinner spPreset;// 定义Spinner控件

	/**
	 * Index-aligned with btnPtzID, since PtzClickListener pairs btnPtz[i] with cloudPTZCmd[i]. For
	 * example, index 4 (ptz_add_zoom) sends ACTION_ZOOMADD, 6. Reordering one array requires
	 * reordering the other; both hold 10 entries.
	 */
	private byte[] cloudPTZCmd = {MD_UP, MD_DOWN, MD_LEFT, MD_RIGHT,
			ACTION_ZOOMADD, ACTION_ZOOMReduce, ACTION_FOCUSADD,
			ACTION_FOCUSReduce, ACTION_Circle_Add, ACTION_Circle_Reduce };
	/**
	 * Index-aligned with btnUTCID (9 entries each), so the last button, utc_center, sends the SET
	 * code 0x66. Every value here is below 0x7F, so each fits in a byte without changing.
	 */
	private byte[] cloudUTCCmd = {HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_UP,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_DOWN,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_LEFT,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_RIGHT,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_ZOOM_TELE,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_ZOOM_WIDE,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_FOCUS_FAR,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_FOCUS_NEER,
									HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_SET,					
									};
	// 定义需要显示的页数可显示的页数
	private int[] pageNumId = { R.id.btnWndSelect1, R.id.btnWndSelect4,
			R.id.btnWndSelect9, R.id.btnWndSelect16 };

	/**
	 * Page order is fixed by this array. Index 0 holds the function buttons, 1 the PTZ pad, 2 the
	 * presets and 3 the UTC pad; initeViewPager looks up views by these indices.
	 */
	private int[] pageContentsId = new int[] { R.layout.layout3,
			R.layout.layout2, R.layout.layout4, R.layout.layout5 };

	/**
	 * Filled in initeViewPager and handed to ViewPagerAdapter; same length as pageContentsId,
	 * which also sizes mDots.
	 */
	private View[] pageContents = new View[pageContentsId.length];

	/*******************************数据********************************/
	private PlayNode playNode;//当前播放的节点数据

	/**
	 * Built in onCreate so that the list index equals the device channel number.
	 */
	public List<PlayNode> childList = new ArrayList<>();//当前设备所有通道信息

	/**
	 * Comes from the intent with a default of 0; zero or a negative value leaves childList empty,
	 * and onCreate then finishes.
	 */
	public int channlSize = 0;

	/**
	 * Byte codes passed to playLayout.setPTZ; MD_STOP is the release command for every PTZ button.
	 */
	public static final byte MD_STOP = 0, MD_UP = 9, MD_DOWN = 10,
			MD_LEFT = 11, MD_RIGHT = 12, ACTION_ZOOMReduce = 5,
			ACTION_ZOOMADD = 6, ACTION_FOCUSADD = 7, ACTION_FOCUSReduce = 8,
			ACTION_Circle_Add = 13, ACTION_Circle_Reduce = 14;

	/**
	 * Int codes sent through setPTZEx with three zero arguments by UtcRunnable.
	 */
	public static final int HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_DETECT = 0x65, 
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_SET  = 0x66,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_UP   = 0x67,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_DOWN = 0x68,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_LEFT = 0x69,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_RIGHT = 0x6A,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_ZOOM_TELE = 0x6E,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_ZOOM_WIDE = 0x6D,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_FOCUS_FAR = 0x6C,
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_FOCUS_NEER = 0x6B,		
							HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_STOP = 0x6F;
	/**
	 * Diagonal moves; ExcutePTZCommand treats them like the four direction codes and sends them
	 * with the configured step length.
	 */
	public static final byte CORE_UP_LEFT = 0x23, CORE_UP_RIGHT = 0x24,
			CORE_DOWN_LEFT = 0x25, CORE_DOWN_RIGHT = 0x26;
	/**
	 * Preset and tour codes. CORE_Circle_PREEST, SET_PRESET and CLE_PRESET go out with the preset
	 * spinner's position; RUN_SEQ, STOP_SEQ and CLEAR_TOUR go out with the cruise route.
	 */
	public static final int CORE_Circle_PREEST = 0x27, NPC_D_MON_PTZ_CMD_CLEAR_TOUR = 0x28,
			NPC_D_MON_PTZ_CMD_RUN_SEQ = 0x25, NPC_D_MON_PTZ_CMD_STOP_SEQ = 0x26,
			NPC_D_MON_PTZ_CMD_SET_PRESET = 0x0f,
			NPC_D_MON_PTZ_CMD_CLE_PRESET = 0x10;

	/**
	 * Per-slot cruise codes, each sent by PtzControlLisenter as (route, slot, value).
	 */
	private static final int NPC_D_MON_PTZ_CMD_FILL_PRE_SEQ = 0x1e,
			NPC_D_MON_PTZ_CMD_SET_SEQ_DWELL = 0x1f,
			NPC_D_MON_PTZ_CMD_SET_SEQ_SPEED = 0x20,
			NPC_D_MON_PTZ_CMD_CLE_PRE_SEQ = 0x21;

	/**
	 * Ten PTZ button ids on page 1; the count must match cloudPTZCmd.
	 */
	private int[] btnPtzID = {R.id.ptz_up,R.id.ptz_down,R.id.ptz_left,R.id.ptz_right,
			R.id.ptz_add_zoom,R.id.ptz_addn_zoom,R.id.ptz_add_focus,R.id.ptz_addn_focus,
			R.id.ptz_add_aperture, R.id.ptz_addn_aperture};
	/**
	 * Nine UTC button ids on page 3; the count must match cloudUTCCmd.
	 */
	private int[] btnUTCID = {R.id.utc_up,R.id.utc_down,R.id.utc_left,R.id.utc_right,
			R.id.utc_add_zoom,R.id.utc_addn_zoom,R.id.utc_add_focus,R.id.utc_addn_focus,R.id.utc_center};

	private ImageButton[] btnPtz = new ImageButton[btnPtzID.length];

	private ImageButton[] btnUTC = new ImageButton[btnUTCID.length];
	/**
	 * Rewritten on every UtcRunnable run from the result of setPTZEx, STOP runs included.
	 */
	boolean isSupportUTC = false;
	/**
	 * Volatile because the UI thread sets it on press and a worker thread clears it when its
	 * command ends.
	 */
	volatile boolean isUTCRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_fish_live);
		// The options are loaded once into static Config and kept for later activities;
		// ExcutePTZCommand reads ptzLength from them.
		if (Config.optionInfos == null)
			Config.optionInfos = Utils.readOption("/sdcard/Belnolia/setting.dat");
		appMain = (AppMain) getApplication();
		// The intent must carry a PlayNode; without it, reading connecParams below throws.
		playNode = (PlayNode) getIntent().getSerializableExtra("playNode");
		channlSize = getIntent().getIntExtra("channlSize", 0);
		// Must run before initePlayLayout, because it looks up pageIndicatorView, which
		// initePlayLayout hands to the play layout.
		initeView();
		String connParm = playNode.connecParams;
		TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParm,playNode.node.iConnMode);
		// The exact substring that each clone replaces with its own channel number.
		String currentChanlInfo = "DevChNo="+info.iChNo;
		// Example: channlSize 4 and the node on channel 1. Index 1 keeps the original node, and
		// indices 0, 2 and 3 get clones whose "DevChNo=1" becomes "DevChNo=0", "DevChNo=2" and
		// "DevChNo=3". If iChNo is not below channlSize, the original node is not added at all.
		for (int i = 0; i < channlSize; i++) {
			if(i==info.iChNo){
				childList.add(playNode);
			}else{
				PlayNode copyNode = (PlayNode)playNode.clone();
				copyNode.connecParams = playNode.connecParams.replace(currentChanlInfo, "DevChNo="+i);
				childList.add(copyNode);
			}
			
		}
		if (childList.size() <= 0) {
			Show.toast(this, R.string.No_device);
			this.finish();
		} else {
			// The play layout gets the full per-channel list and the opened node's id; the pager
			// and its buttons are built afterwards.
			initePlayLayout(childList);
			initeViewPager();
		}
	}

	/**
	 * Binds the bottom toolbar and the back button; all of them route to this activity's onClick.
	 */
	void initeView() {
		btnHome = (ImageButton) findViewById(R.id.btn_menu);
		btnStop = (ImageButton) findViewById(R.id.btn_play);
		btnSound = (ImageButton) findViewById(R.id.btn_voice);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		btnSnap = (ImageButton) findViewById(R.id.btn_capture);
		findViewById(R.id.back_btn).setOnClickListener(this);
		pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageindicator);

		btnHome.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
	}

	/** viewPager功能设置 */
	void initeViewPager() {
		/*初始化页面*/
		viewPager = (ViewPager) findViewById(R.id.banner);
		layoutDots = (LinearLayout) findViewById(R.id.banner_ll);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		tvName = (TextView) findViewById(R.id.wndno_title);
		// One dot per page, added to layoutDots in page order.
		mDots = new ImageView[pageContents.length];
		for (int i = 0; i < pageContents.length; i++) {
			pageContents[i] = layoutInflater.inflate(pageContentsId[i], null);
			// 添加dotView小圆点(动态创建)
			ImageView iv = new ImageView(this);
			// The LayoutParams constructor takes pixels, so each dot is 10 by 10 px with a 10 px
			// margin on every side.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 10;
			lp.bottomMargin = 10;
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.page_dian_3); // 设置小圆点默认图片
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		mViewPagerAdp = new ViewPagerAdapter(pageContents);
		viewPager.setAdapter(mViewPagerAdp);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// 3.初始页面
		mDots[0].setImageResource(R.drawable.page_dian_1);

		/** 功能按钮 */
		btnRefresh = (ImageView) pageContents[0].findViewById(R.id.refresh);
		// The talk icon is later switched by StateChange.isTalk, so this lookup must happen before
		// any talk state is reported.
		btnTalk = (ImageView) pageContents[0].findViewById(R.id.intercom);
		btnStream = (ImageView) pageContents[0].findViewById(R.id.stream);
		btnPlayBack = (ImageView) pageContents[0].findViewById(R.id.playback);

		// One listener serves both the page 0 function buttons and the page 2 preset buttons,
		// telling them apart by view id.
		FuncClickListener funcClickListener = new FuncClickListener();
		btnRefresh.setOnClickListener(funcClickListener);
		btnTalk.setOnClickListener(funcClickListener);
		btnStream.setOnClickListener(funcClickListener);
		btnPlayBack.setOnClickListener(funcClickListener);
		PtzClickListener ptzClickListener = new PtzClickListener();
		// PTZ buttons use a touch listener rather than a click listener, so that press and release
		// can send start and stop separately.
		for (int i = 0; i < btnPtz.length; i++) {
			btnPtz[i] = (ImageButton) pageContents[1].findViewById(btnPtzID[i]);
			btnPtz[i].setOnTouchListener(ptzClickListener);
		}
		/** 预置位功能按钮 */
		btnJump = (TextView) pageContents[2].findViewById(R.id.action);
		btnAdd = (TextView) pageContents[2].findViewById(R.id.add);
		btnReduce = (TextView) pageContents[2].findViewById(R.id.clear);
		btnCruise = (TextView) pageContents[2].findViewById(R.id.auto);
		spPreset = (Spinner) pageContents[2].findViewById(R.id.Sppreset);
		// 设置预置位
		String presetArray[] = new String[256];
		// Labels equal their positions, 0 to 255, which lets FuncClickListener use the position
		// directly as the preset number.
		for (int i = 0; i < presetArray.length; i++)
			presetArray[i] = String.valueOf(i);
		ArrayAdapter<String> adpterPreset = new ArrayAdapter<String>(this,
				R.layout.style_spinner_item, presetArray);
		adpterPreset
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPreset.setAdapter(adpterPreset);
		spPreset.setSelection(0);

		btnJump.setOnClickListener(funcClickListener);
		btnAdd.setOnClickListener(funcClickListener);
		btnReduce.setOnClickListener(funcClickListener);
		btnCruise.setOnClickListener(funcClickListener);
		UTCClickListener utcClickListener = new UTCClickListener();
		// Same pairing as the PTZ pad: btnUTC[i] sends cloudUTCCmd[i].
		for (int i = 0; i < btnUTC.length; i++) {
			btnUTC[i] = (ImageButton) pageContents[3].findViewById(btnUTCID[i]);
			btnUTC[i].setOnTouchListener(utcClickListener);
		}
	}

	public void initePlayLayout(List<PlayNode> deviceInfo) {
		playLayout = (FishPlayLayout) findViewById(R.id.play_layout);
		// StateChange writes to views bound in initeView and initeViewPager.
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeData(this, deviceInfo, false, playNode.node.dwNodeId);
		playLayout.setPageIndicatorView(pageIndicatorView);
	}

	/**横竖屏监听*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		configuration(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**监听横竖屏变化执行的动作*/
	public void configuration(Configuration newConfig) {
		// Landscape turns on full screen and hides the title and bottom bar; any other orientation
		// reverses all of it. Only the landscape branch calls setScreenScale(false).
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playLayout.setScreenScale(false);
			// 设置无标题
			fullScreenChange(true);
			playLayout.setLand(true);
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			Log.i("configuration", "configuration: ORIENTATION_LANDSCAPE-->");
		} else {
			// 设置有标题
			fullScreenChange(false);
			playLayout.setLand(false);
			Log.i("configuration", "configuration: ORIENTATION_PORTRAIT-->");
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by UTCClickListener with the pressed button's code; touch actions other than down and
	 * up are ignored.
	 */
	private void ExcuteUtCCommand(int action, byte Command) {
		if (action == MotionEvent.ACTION_DOWN) {
			if(!isUTCRunning){
				// A press made while an earlier UTC command is still being sent is dropped, not
				// queued. The flag is set here, before the thread starts, so a quick second press
				// sees it.
				isUTCRunning = true;
				new Thread(new UtcRunnable(Command)).start();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Only zoom and focus get an explicit STOP on release; direction and SET commands send
			// nothing here. The STOP thread neither reads nor clears isUTCRunning, and the
			// synchronized block in UtcRunnable keeps it from overlapping a running command.
			if(Command==HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_FOCUS_NEER ||
					Command==HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_FOCUS_FAR ||
					Command==HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_ZOOM_WIDE ||Command==HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_ZOOM_TELE){
				new Thread(new UtcRunnable(HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_STOP)).start();
			}
			
		}
	}

	/**按住停住*/
	private void ExcutePTZCommand(int action, byte Command) {
		// Direction and diagonal codes use the step length from Config.optionInfos, which must
		// already be loaded. Every other code uses a fixed 2; for example ptz_add_zoom sends
		// setPTZ(6, 2). The log line still prints 0 as the step for these.
		if (action == MotionEvent.ACTION_DOWN) {
			if (Command == MD_DOWN || Command == MD_UP || Command == MD_LEFT
					|| Command == MD_RIGHT || Command == CORE_UP_LEFT
					|| Command == CORE_UP_RIGHT || Command == CORE_DOWN_LEFT
					|| Command == CORE_DOWN_RIGHT) {
				System.out.println("发送云台命令：" + Command + ",云台步长："
						+ Config.optionInfos.ptzLength);
				playLayout.setPTZ(Command, Config.optionInfos.ptzLength);// 根据设置的步长转动
			} else {
				System.out.println("发送云台命令：" + Command + ",云台步长：" + 0);
				playLayout.setPTZ(Command, (byte) 2);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// MD_STOP is sent for every button on release.
			playLayout.setPTZ(MD_STOP, (byte) 0);// 停止转动
		}
	}

	/** 定义巡航设置 */
	int cruiseRoute = 1;
	/**
	 * The cruise dialog spinners write these fields. Their ranges are route 1 to 8, preset 0 to
	 * 255, dwell 1 to 255 seconds and speed 1 to 7. The values persist between dialog openings,
	 * but each opening resets the spinners to their defaults.
	 */
	int cruisePreset = 0;
	int cruiseTime = 1;
	int cruiseSpeed = 3;
	/**
	 * Counts how many preset slots have been added to each route, with index route - 1. It lives
	 * only in memory and starts at zero for each activity instance.
	 */
	int cruiseNumArray[] = new int[8];

	/**
	 * Builds a new dialog on each call. Its buttons send their commands at once through
	 * PtzControlLisenter, and the dialog offers only a cancel button.
	 */
	void showCruiseSettings() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_cruise, null);
		Spinner spRoute = (Spinner) view.findViewById(R.id.sp_cruise_route);
		// This local spinner shadows the spPreset field; FuncClickListener reads the field on page
		// 2, not this one.
		Spinner spPreset = (Spinner) view.findViewById(R.id.sp_cruise_preset);
		Spinner spTime = (Spinner) view.findViewById(R.id.sp_cruise_time);
		Spinner spSpeed = (Spinner) view.findViewById(R.id.sp_cruise_speed);

		Button btnPreset_cruise_start = (Button) view.findViewById(R.id.Preset_cruise_start);
		Button btnPreset_cruise_stop = (Button) view.findViewById(R.id.Preset_cruise_stop);
		Button btnPreset_cruise_add_preset = (Button) view.findViewById(R.id.Preset_cruise_add_preset);
		Button btnPreset_cruise_del_preset = (Button) view.findViewById(R.id.Preset_cruise_del_preset);
		Button btnPreset_cruise_delete = (Button) view.findViewById(R.id.Preset_cruise_delete);

		PtzControlLisenter ptzControlLisenter = new PtzControlLisenter();

		btnPreset_cruise_start.setOnClickListener(ptzControlLisenter);
		btnPreset_cruise_stop.setOnClickListener(ptzControlLisenter);
		btnPreset_cruise_add_preset.setOnClickListener(ptzControlLisenter);
		btnPreset_cruise_del_preset.setOnClickListener(ptzControlLisenter);
		btnPreset_cruise_delete.setOnClickListener(ptzControlLisenter);
		// ---设置巡航线---------------------------------------------------------
		String routeArray[] = new String[8];
		for (int i = 0; i < routeArray.length; i++)
			routeArray[i] = String.valueOf(i + 1);
		ArrayAdapter<String> adpterRouter = new ArrayAdapter<String>(this,
				R.layout.style_spinner_item, routeArray);
		adpterRouter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRoute.setAdapter(adpterRouter);
		spRoute.setSelection(0);
		spRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is labeled "1", so route = position + 1.
				cruiseRoute = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ---设置预置位---------------------------------------------------------
		String presetArray[] = new String[256];
		for (int i = 0; i < presetArray.length; i++)
			presetArray[i] = String.valueOf(i);
		ArrayAdapter<String> adpterPreset = new ArrayAdapter<String>(this,
				R.layout.style_spinner_item, presetArray);
		adpterPreset
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPreset.setAdapter(adpterPreset);
		spPreset.setSelection(0);
		spPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Labels start at 0, so the position is the preset number itself.
				cruisePreset = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ---设置预置位间隔时间---------------------------------------------------------
		String timeArray[] = new String[255];
		for (int i = 0; i < timeArray.length; i++)
			timeArray[i] = String.valueOf(i + 1) + " s";
		ArrayAdapter<String> adpterTime = new ArrayAdapter<String>(this,
				R.layout.style_spinner_item, timeArray);
		adpterTime
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTime.setAdapter(adpterTime);
		spTime.setSelection(0);
		spTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is "1 s", so the dwell time in seconds is position + 1.
				cruiseTime = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ---设置预置位速度---------------------------------------------------------
		String speedArray[] = new String[7];
		for (int i = 0; i < speedArray.length; i++)
			speedArray[i] = String.valueOf(i + 1);
		ArrayAdapter<String> adpterSpeed = new ArrayAdapter<String>(this,
				R.layout.style_spinner_item, speedArray);
		adpterSpeed
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSpeed.setAdapter(adpterSpeed);
		// Index 3 shows the label "4"; when the listener reports that position, cruiseSpeed
		// becomes 4.
		spSpeed.setSelection(3);
		spSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cruiseSpeed = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ab.setView(view);
		ab.setNegativeButton(R.string.negative, null);// 显示取消按钮
		ab.show();

	}

	@Override
	protected void onResume() {
		// onCreate finishing early skips onResume, so playLayout is set here.
		playLayout.startGetState();// 重新获取状态
		playLayout.resume();
		Log.d("AcLive", "onResume()");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Playback stops whenever the activity leaves the foreground, and onResume resumes it.
		playLayout.stopDelayed(true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// playLayout is null when onCreate finished early for want of channels.
		if (playLayout != null)
			playLayout.stopDelayed(true);
		super.onDestroy();
	}

	/**
	 * 设置是否全屏
	 * */
	public void fullScreenChange(boolean fullScreen) {
		// FLAG_FULLSCREEN is toggled by editing the attribute bits and writing them back.
		// FLAG_LAYOUT_NO_LIMITS is toggled through addFlags and clearFlags.
		Window window = getWindow();
		android.view.WindowManager.LayoutParams attrs = window.getAttributes();
		if (!fullScreen) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the playback screen launched by FuncClickListener, which stopped the
		// video first, so all channels are refreshed on return. Request code 2 from the menu only
		// reaches super.
		if (requestCode == 1) {// 回放
			Log.d("onActivityResult", "onActivityResult---------->refresh");
			Log.d("AcLive", "onResume()");
			playLayout.RefreshAll();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 切换返回图标
			this.finish();
			break;
		case R.id.btn_menu:// 设备选择
			// Video is stopped before the menu opens; onResume resumes it on return.
			playLayout.stopDelayed(true);
			startActivityForResult(
					new Intent(this, AcMenu.class).putExtra("currentId",
							playNode.node.dwNodeId), 2);
			break;
		case R.id.btn_play:// 直播停止按钮
			playLayout.playAndStop();
			break;
		case R.id.btn_voice:
			playLayout.setAudio();
			break;
		case R.id.btn_record:// 录像
			// Permission results arrive later through this callback. The record icon switches only
			// when record() returns true; StateChange.isRecord switches it back.
			PermissionCallback permissionCallbackRecord = new PermissionCallback() {
				@Override
				public void PermissionResult(boolean result) {
					if (result) {
						try {
							if (playLayout.record())
								btnRecord
										.setImageResource(R.drawable.btn_recording);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Show.toast(AcFishLive.this, R.string.permission_write);
					}
				}
			};
			PermissonUtils.getInstance().requestPermissions(AcFishLive.this,
					permissionCallbackRecord,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" });
			break;
		case R.id.btn_capture:// 拍照
			PermissionCallback permissionCallbackSnap = new PermissionCallback() {
				@Override
				public void PermissionResult(boolean result) {

					if (result) {
						try {
							playLayout.snap();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Show.toast(AcFishLive.this, R.string.permission_write);
					}
				}
			};
			PermissonUtils.getInstance().requestPermissions(AcFishLive.this,
					permissionCallbackSnap,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" });
			break;
		}
	}

	/**
	 * Each button acts on the route chosen in the dialog at the moment of the click.
	 */
	class PtzControlLisenter implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Preset_cruise_start:// 巡航开始
				playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_RUN_SEQ, cruiseRoute);
				break;
			case R.id.Preset_cruise_stop:// 巡航停止
				playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_STOP_SEQ, cruiseRoute);
				break;
			case R.id.Preset_cruise_add_preset:// 添加预置位
				// Slot numbers start at 1. For example, the first add on route 2 makes
				// cruiseNumArray[1] = 1 and then sends fill, dwell and speed for (route 2, slot 1)
				// in that order.
				cruiseNumArray[cruiseRoute - 1]++;// 数组中记录的预置位数量加一
				playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_FILL_PRE_SEQ, cruiseRoute,
						cruiseNumArray[cruiseRoute - 1], cruisePreset);
				playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_SET_SEQ_DWELL, cruiseRoute,
						cruiseNumArray[cruiseRoute - 1], cruiseTime);
				playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_SET_SEQ_SPEED, cruiseRoute,
						cruiseNumArray[cruiseRoute - 1], cruiseSpeed);
				break;
			case R.id.Preset_cruise_del_preset:// 删除预置位
				// Removes the highest slot, which is the last one added, and then lowers the
				// count; at zero nothing is sent.
				if (cruiseNumArray[cruiseRoute - 1] > 0) {
					playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_CLE_PRE_SEQ, cruiseRoute,
							cruiseNumArray[cruiseRoute - 1], 0);
					cruiseNumArray[cruiseRoute - 1]--;// 删除预置位要对已设置的数量减1
				}
				break;
			case R.id.Preset_cruise_delete:// 删除巡航线
				// Clears the whole route on the device and resets its local slot count to match.
				playLayout.setPTZEx(NPC_D_MON_PTZ_CMD_CLEAR_TOUR, cruiseRoute);
				cruiseNumArray[cruiseRoute - 1] = 0;// 数组重置为0,对应线路预置位数量为0
				break;
			}
		}

	}

	/**
	 * 云台控制监听（复位，添加预置位，删除预置位，自动）
	 * */
	class FuncClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the three preset cases use the position, which comes from the page 2 spinner
			// field, not from the cruise dialog.
			int position=1;
			try {
				position = spPreset.getSelectedItemPosition();
			} catch (NumberFormatException e) {
			}
			switch (v.getId()) {
			case R.id.refresh:// 刷新
				playLayout.RefreshAll();
				break;
			case R.id.playback:// 回放
				// Video stops before playback opens and is refreshed in onActivityResult under
				// request code 1.
				playLayout.stopDelayed(true);// 停止按钮
				Intent intent = new Intent(AcFishLive.this, AcRemotePlay.class);
				// Here "currentId" carries the connection parameter string, whereas the menu
				// receives the numeric node id under the same key.
				intent.putExtra("currentId", playNode.connecParams);
				intent.putExtra("fromFishEye", true);
				AcFishLive.this.startActivityForResult(intent, 1);
				break;
			case R.id.stream:// 码流
				playLayout.setStream();
				break;
			case R.id.intercom:// 对讲
				PermissionCallback permissionCallbackTalk = new PermissionCallback() {
					@Override
					public void PermissionResult(boolean result) {
						if (result)
							playLayout.setPPT();
						else
							Show.toast(AcFishLive.this,
									R.string.permission_write);
					}
				};
				PermissonUtils.getInstance().requestPermissions(
						AcFishLive.this, permissionCallbackTalk,
						new String[] { "android.permission.RECORD_AUDIO" });
				break;
			case R.id.action:// 复位
				// All three preset buttons send the spinner position as the second argument, for
				// example preset 5 with CORE_Circle_PREEST.
				playLayout.setPTZ(CORE_Circle_PREEST, position);
				break;
			case R.id.add:// 设置预置位
				playLayout.setPTZ(NPC_D_MON_PTZ_CMD_SET_PRESET, position);
				break;
			case R.id.clear:// 删除预置位
				playLayout.setPTZ(NPC_D_MON_PTZ_CMD_CLE_PRESET, position);
				break;
			case R.id.auto:// 自动
				showCruiseSettings();
				break;
			default:
				break;
			}
		}
	};

	/**云台转动功能实现*/
	class PtzClickListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Scans the ten PTZ buttons for the touched view's id and sends the command at the
			// same index.
			int action = event.getAction();
			for(int i=0;i<btnPtz.length;i++){
				if(v.getId() == btnPtz[i].getId()){
					ExcutePTZCommand(action, cloudPTZCmd[i]);
				}
			}
			// Returning false leaves the event unconsumed, so the clickable ImageButton's own
			// onTouchEvent takes the DOWN event. That is what keeps the later UP event arriving at
			// this listener.
			return false;
		}
	}

	class UTCClickListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same id scan over the nine UTC buttons, handing the matching code and the raw action
			// to ExcuteUtCCommand.
			int action = event.getAction();
			for(int i=0;i<btnUTC.length;i++){
				if(v.getId() == btnUTC[i].getId()){
					ExcuteUtCCommand(action, cloudUTCCmd[i]);
				}
			}
			return false;
		}
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	/**
	 * 界面滑动事件监听
	 * */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		// 小圆点背景设置
		private void setCurrentDot(int currentPosition) {
			// Highlights only the dot at currentPosition and resets all the others to the default
			// image.
			for (int i = 0; i < mDots.length; i++) {
				if (i == currentPosition) {
					mDots[i].setImageResource(R.drawable.page_dian_1);
				} else {
					mDots[i].setImageResource(R.drawable.page_dian_3);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentDot(position);
		}

	}

	class StateChange implements StateChangeListener {

		@Override
		public void selectChannle(int index, String channelName) {
			// An empty or null channel name falls back to the help_monitor string.
			if (TextUtils.isEmpty(channelName))
				tvName.setText(getString(R.string.help_monitor));
			else
				tvName.setText(channelName);
		}

		@Override
		public void stateChange(int channel, int state, String desp) {
		}

		@Override
		public void isPlaying(int channel, boolean isplaying) {
			// While the channel plays, the play/stop button shows the pause image.
			if (isplaying)
				btnStop.setImageResource(R.drawable.pause_sel);
			else
				btnStop.setImageResource(R.drawable.play_sel);
		}

		@Override
		public void isRecord(int channel, boolean isRecord) {
			btnRecord
					.setImageResource(isRecord ? R.drawable.btn_recording
							: R.drawable.record_selector);
		}

		@Override
		public void isAudio(int channel, boolean isAudio) {
			if (isAudio)
				btnSound
						.setImageResource(R.drawable.btn_voice_selected);
			else
				btnSound.setImageResource(R.drawable.voice_selector);
		}

		@Override
		public void isTalk(int channel, boolean isTalk) {
			if (isTalk)
				btnTalk.setImageResource(R.drawable.btn_talk_normal);
			else
				btnTalk.setImageResource(R.drawable.btn_talk_disabled);
		}

		@Override
		public void showControlBtn(int channel, boolean isShow) {
			if (playLayout.isPrepared()) {
				
			}	
		}

		@Override
		public void isMainStream(int channel, int stream) {
			// Stream value 1 shows the HD icon; any other value shows SD.
			if (stream == 1) {
				btnStream.setImageResource(R.drawable.btn_hd);
			} else {
				btnStream
						.setImageResource(R.drawable.btn_sd);
			}

		}

	}

	/**
	 * Runs a single UTC command on a worker thread. ExcuteUtCCommand starts it on press, and again
	 * with STOP on release of zoom and focus buttons.
	 */
	class UtcRunnable implements Runnable {
		int command;

		public UtcRunnable(int command) {
			this.command = command;
		}

		public void run() {
			// Locking the activity makes command and STOP threads reach playLayout one at a time,
			// in lock order rather than strictly in press order.
			synchronized (AcFishLive.this) {
				// Only a return of 1 counts as support; any other value marks the device as
				// unsupported.
				isSupportUTC = playLayout.setPTZEx(command, 0, 0, 0) == 1;
				Log.d("ExcuteCommand", "是否支持UTC控制：" + isSupportUTC);
				if(command != HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_STOP && !isSupportUTC){
					// The toast must run on the UI thread, so it is posted through a view; STOP
					// runs never show it.
					btnAdd.post(new Runnable() {	
						@Override
						public void run() {
							Show.toast(AcFishLive.this, R.string.unsupport_device);
						} 
					});
					
					}
			}
			// Only the thread started from a press clears the busy flag, after the lock is
			// released; STOP threads never set it, so they leave it alone.
			if (command != HKS_NPC_D_MON_CSD_PTZ_CMD_UTC_STOP)
				isUTCRunning=false;
		}

	};

}
