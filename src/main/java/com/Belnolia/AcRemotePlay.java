/*
 * Plays back a device's recordings for one day, chosen in a date dialog. onCreate finds the
 * device's node, binds a PlayerCore to the image view and calls startSearch. startSearch runs
 * Search on a worker thread, which fills data and reports through handler on the main thread. On
 * success viewUpdate calls Play, gives the file list to the time bar and starts a thread that
 * every 500 ms posts a UI refresh of the player state. The fast and slow buttons call
 * SetPlayBackSpeed on worker threads and report back through speedHandler. The shared isRun flag
 * stops the polling loop, and onDestroy clears it before stopping the player.
 */
package com.Belnolia;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.fragment.FgLocalPhoto;
import com.Belnolia.fragment.FgLocalVideo;
import com.Belnolia.permission.PermissionCallback;
import com.Belnolia.permission.PermissonUtils;
import com.Belnolia.utils.CommonData;
import com.Belnolia.utils.Imagedeal;
import com.Belnolia.utils.LocalFile;
import com.Belnolia.utils.ShowProgress;
import com.Belnolia.utils.Utility;
import com.Belnolia.view.MyTimePickerDialog;
import com.Belnolia.view.SeekTimeBar;
import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcRemotePlay extends Activity implements View.OnClickListener {
    /**
     * These values are compared with both GetPlayerState and PlayCoreGetCameraPlayerState in Play,
     * onClick and the polling loop, so the same numbers stand for states of both calls.
     */
    public static final byte READY = 0;
    public static final byte CONNECTTING = 1;
    public static final byte PLAYING = 2;
    public static final byte CONNECTTING_FAIL = 3;
    public static final byte STOP = 4;
    /**
     * Passed as the type argument to both setPlayCoreAndParameters and PlayTimeFile, so the time
     * bar and the player get the same value.
     */
    public static final int playType = 0;
    /**
     * Search sends exactly one of these to handler per run: SEARCH_FAILED when the search call
     * returns zero or less, SEARCH_NODATA when it succeeds with no files, and SEARCH_FINISH
     * otherwise.
     */
    private static final int SEARCH_FINISH = 2;
    private static final int SEARCH_FAILED = 3;
    private static final int SEARCH_NODATA = 4;
    /**
     * speedHandler codes. On success arg1 is the new speed index; on failure it is the player's
     * nonzero return code.
     */
    private static int SPEED_HANDLER_SUCCESS = 153;
    private static int SPEED_HANDLER_FAIL = 152;
    /**
     * True from a fast or slow tap until speedHandler gets the result, so taps made while a
     * request is running are ignored. Being static, it is shared by every instance of this
     * activity.
     */
    private static boolean isSendSpeedControl = false;
    private AppMain appMain;
    ImageButton btnPlay;
    SeekTimeBar timeBar;
    ImageButton btnSnap;
    private ImageButton btnRecord, btnSound;
    private TextView time_pick, tvTitle;
    private MyTimePickerDialog endMtd;
    private TDateTime startTime, endTime;
    private PlayerCore player;
    private ImageView imgLive;
    public Imagedeal deal;
    private List<TVideoFile> data;
    private static boolean isFromFish = false;
    private String deviceId;
    private ShowProgress showProgress;
    private ShowProgress showProgress1;
    /**
     * Keeps the polling loop of viewUpdate running. viewUpdate sets it, while onDestroy and a
     * failed or empty search clear it.
     */
    private boolean isRun = true;
    /** The newest polling thread of viewUpdate. */
    private volatile Thread poller;
    /**
     * Set by initeDate to the milliseconds of today at 00:00:00 local time.
     */
    public static long timeMills;
    public ImageView fast;
    public ImageView slow;
    /**
     * speedTexts and speedValues are parallel arrays indexed by currentSpeedPostion, which starts
     * at 2 ("x1"). Index 0 shows "-x4" and sends value 2 in direction -1; index 5 shows "x8" and
     * sends value 3 in direction 1.
     */
    private String[] speedTexts = {"-x4", "-x2", "x1", "x2", "x4", "x8", "x16", "x32"};
    private int[] speedValues = {2, 1, 0, 1, 2, 3, 4, 5};
    private int currentSpeedPostion = 2;
    private int fileTime;
    public TextView speedText;
    private String videoDir;
    private String imageDir;
    /**
     * This Handler is created while the activity object is constructed, so its messages run on the
     * main thread, where the label can be changed.
     */
    private Handler speedHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // By now the worker thread has already stored the new index, or rolled it back on
            // failure. In both branches the in-flight flag is cleared so the next tap is accepted.
            if (msg.what == SPEED_HANDLER_SUCCESS) {
                isSendSpeedControl = false;
                currentSpeedPostion = msg.arg1;
                speedText.setText(speedTexts[currentSpeedPostion]);
            } else if (msg.what == SPEED_HANDLER_FAIL) {
                isSendSpeedControl = false;
                Show.toast(AcRemotePlay.this, R.string.speed_control_fail);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_remote_play);
        appMain = (AppMain) getApplicationContext();
        // declare view-object
        timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        btnSound = (ImageButton) findViewById(R.id.btn_voice);
        btnRecord = (ImageButton) findViewById(R.id.btn_record);
        btnSnap = (ImageButton) findViewById(R.id.btn_snap);
        time_pick = (TextView) findViewById(R.id.time_pick);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The id both finds the node in appMain's list and is passed to the player and the search.
        deviceId = getIntent().getStringExtra("currentId");
        isFromFish = getIntent().getBooleanExtra("fromFishEye", false);
        imgLive = (ImageView) findViewById(R.id.imgLive);
        fast = (ImageView) findViewById(R.id.btn_fast);
        slow = (ImageView) findViewById(R.id.btn_slow);
        fast.setOnClickListener(this);
        slow.setOnClickListener(this);
        speedText = (TextView) findViewById(R.id.speed_text);
        speedText.setText(speedTexts[currentSpeedPostion]);
        deal = Imagedeal.getdeal(imgLive);
        imgLive.setOnTouchListener(new CanvasTouchListenser());
        btnRecord.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnSnap.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        time_pick.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // Must come after time_pick is found, because it writes the date label, and before any
        // search, because it creates startTime and endTime.
        initeDate();
        player = new PlayerCore(this);
        // With no matching node, the activity finishes and the return skips player setup and the
        // search.
        PlayNode node = CommonData.getNodeByID(appMain.getNodeList(), deviceId);
        if (node == null) {
            finish();
            return;
        }
        // For the fish-eye entry, the "DevChNo=<n>" part of the id becomes "DevChNo=0". For
        // example, an id holding "DevChNo=3" is searched and played as channel 0. The node found
        // above is still the one used for the folder paths.
        if (isFromFish) {
            TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(node.connecParams, node.node.iConnMode);
            String currentChanlInfo = "DevChNo=" + info.iChNo;
            deviceId = deviceId.replace(currentChanlInfo, "DevChNo=0");
        }


        // Both folders come from the node's route, with "###" turned into path separators by the
        // helpers below.
        imageDir = getCurrentImageDir(node.getRoute());
        videoDir = getCurrentVideoDir(node.getRoute());
        Log.w("getCurrentVideoDir", "getCurrentVideoDir:" + videoDir);
        // The player is bound to the id and draws into imgLive. Audio is closed right away, so
        // playback starts muted until the sound button is tapped.
        player.InitParam(deviceId, -1, imgLive);
        player.CloseAudio();
        // Playback does not begin here: Play is first called from viewUpdate, after a search that
        // found files.
        startSearch();
    }

    public void Play() {

        // A player state of 6 takes the resume path and does not restart the time range.
        if (player.GetPlayerState() == 6)// 暂停后继续
        {
            player.Resume();
            Log.d("btn_play", "重新开始播放");
        } else {
            // A camera-player state of CONNECTTING or PLAYING is stopped first, so the new range
            // does not start over a running stream.
            if (player.PlayCoreGetCameraPlayerState() == CONNECTTING || player.PlayCoreGetCameraPlayerState() == PLAYING) {
                Log.d("btn_play", "已经在播放中");
                player.Stop();
            }

            // Checked after the possible stop above. If the state is none of these four values,
            // nothing is started and the button icon is left unchanged here.
            if (player.GetPlayerState() == PLAYING || player.GetPlayerState() == READY || player.GetPlayerState() == CONNECTTING_FAIL || player.GetPlayerState() == -10) {
                Log.d("TDateTime", "开始：" + startTime.toString());
                Log.d("TDateTime", "结束：" + endTime.toString());

                // The time bar gets the date as "year-month-day" and the same range, player and
                // type as PlayTimeFile, so its display and the stream use one range.
                timeBar.setDate(TDateTimeToData(startTime));
                timeBar.setPlayCoreAndParameters(player, startTime, endTime, playType);
                player.PlayTimeFile(startTime, endTime, playType);
                btnPlay.setImageResource(R.drawable.btn_pause);
                System.out.println("-------------播放-----------------");
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {// 在newConfig中将会包含手机横竖屏的状态信息
        // Landscape hides the title and bottom bars and goes full screen, and portrait brings them
        // back. The polling loop allows rotation only while playing, so landscape is reached only
        // then.
        imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.findViewById(R.id.title_layout).setVisibility(View.GONE);
            this.findViewById(R.id.bottom_view).setVisibility(View.GONE);
            fullScreenChange(true);
        } else {
            this.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
            fullScreenChange(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    // 切换屏幕状态
    public void fullScreenChange(boolean fullScreen) {
        Window window = this.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullScreen) {
            // Full screen sets FLAG_FULLSCREEN through the window attributes and adds
            // FLAG_LAYOUT_NO_LIMITS. The false branch removes both, so the two calls undo each
            // other.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_play:

                // Camera state PLAYING is what counts as playing here, so it pauses. Any other state
                // goes through Play().
                if (player.PlayCoreGetCameraPlayerState() == PLAYING) {
                    player.Pause();
                    btnPlay.setImageResource(R.drawable.btn_play_normal);
                    Log.d("btn_play", "暂停播放");
                } else {
                    Play();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                }
                break;
            // Recording and the snapshot both ask for write access to external storage first. The
            // work runs only in the callback when access is granted, and any exception it throws
            // is printed, not passed on.
            case R.id.btn_record: {
                PermissionCallback permissionCallback = new PermissionCallback() {
                    @Override
                    public void PermissionResult(boolean _isSuccess) {
                        if (_isSuccess) {// 成功才录像
                            try {
                                setVideo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Show.toast(AcRemotePlay.this, R.string.permission_write);
                        }
                    }
                };
                PermissonUtils.getInstance().requestPermissions(this, permissionCallback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            break;

            case R.id.btn_voice:
                try {
                    // The player's pause flag picks the action, and the icon is set to match, so
                    // the button toggles sound on each tap.
                    if (player.GetIsVoicePause()) {
                        player.OpenAudio();
                        btnSound.setImageResource(R.drawable.btn_voice_selected);
                    } else {
                        player.CloseAudio();
                        btnSound.setImageResource(R.drawable.btn_voice_normal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.time_pick: // 点击选择日期触发事件
                // The dialog is built once and reused, and its range of years is 2015 to this year. Its
                // listener writes into the same startTime and endTime objects that Search and Play
                // read.
                if (endMtd == null) {
                    endMtd = new MyTimePickerDialog(this, R.style.MMTheme_DataSheet, 2015, Calendar.getInstance().get(Calendar.YEAR), getString(R.string.select_date),
                            new MyTimePickerDialog.OnDateTimeSetListener() {
                                public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {

                                    // The picked day is turned into a whole-day range, from
                                    // 00:00:01 to 23:59:59, the same shape initeDate sets for
                                    // today. Then a new search runs, and a successful search
                                    // replays from the start of that range.
                                    time_pick.setText(year + "-" + String.format("%02d", monthOfYear) + "-" + String.format("%02d", dayOfMonth));
                                    endTime.iYear = year;
                                    endTime.iMonth = monthOfYear;
                                    endTime.iDay = dayOfMonth;
                                    endTime.iHour = 23;
                                    endTime.iMinute = 59;
                                    endTime.iSecond = 59;

                                    startTime.iYear = year;
                                    startTime.iMonth = monthOfYear;
                                    startTime.iDay = dayOfMonth;
                                    startTime.iHour = 0;
                                    startTime.iMinute = 0;
                                    startTime.iSecond = 1;
                                    startSearch();
                                }
                            });
                }
                endMtd.show();
                break;

            case R.id.btn_slow:// 慢进
                if (player.PlayCoreGetCameraPlayerState() == PLAYING) {
                    // Three gates in order: the camera must be PLAYING, no speed request may be in
                    // flight, and the index must be above 0. Otherwise the minimum-speed toast is
                    // shown.
                    if (!isSendSpeedControl) {
                        if (currentSpeedPostion > 0) {
                            isSendSpeedControl = true;
                            Thread slow = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    int ret;
                                    // The index is changed before the call and restored if the
                                    // call returns nonzero, so on failure it keeps its old value.
                                    // For example, from 2 ("x1") a slow tap moves to 1 and sends
                                    // SetPlayBackSpeed(-1, 1), shown as "-x2".
                                    currentSpeedPostion--;
                                    // Indexes 2 and up pass direction 1 and those below pass -1,
                                    // each with the magnitude from speedValues.
                                    if (currentSpeedPostion >= 2) {
                                        ret = player.SetPlayBackSpeed(1, speedValues[currentSpeedPostion]);
                                        Log.i("frame kind->", "control success");
                                    } else {
                                        ret = player.SetPlayBackSpeed(-1, speedValues[currentSpeedPostion]);
                                    }
                                    Log.i("play back speed->", ret + "");
                                    if (ret == 0) {
                                        msg.what = SPEED_HANDLER_SUCCESS;
                                        msg.arg1 = currentSpeedPostion;
                                    } else {
                                        currentSpeedPostion++;
                                        msg.what = SPEED_HANDLER_FAIL;
                                        msg.arg1 = ret;
                                    }
                                    speedHandler.sendMessage(msg);
                                }
                            });
                            slow.start();
                        } else {
                            Show.toast(AcRemotePlay.this, R.string.min_speed);
                        }
                    }
                } else {
                    Show.toast(AcRemotePlay.this, R.string.wait_for_play);
                }
                break;
            case R.id.btn_fast:// 快进
                if (player.PlayCoreGetCameraPlayerState() == PLAYING) {
                    if (!isSendSpeedControl) {
                        // The upper limit is the last index, 7 ("x32"). For example, from 2 a fast
                        // tap moves to 3, sends SetPlayBackSpeed(1, 1) and shows "x2". From 1 it
                        // moves to 2 and sends SetPlayBackSpeed(1, 0).
                        if (currentSpeedPostion < speedValues.length - 1) {
                            isSendSpeedControl = true;
                            Thread fast = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    int ret;
                                    currentSpeedPostion++;
                                    if (currentSpeedPostion >= 2) {
                                        ret = player.SetPlayBackSpeed(1, speedValues[currentSpeedPostion]);
                                        Log.i("frame kind->", "control success");
                                    } else {
                                        ret = player.SetPlayBackSpeed(-1, speedValues[currentSpeedPostion]);
                                    }

                                    // As on the slow path, a nonzero return undoes the increment
                                    // before the failure is reported.
                                    if (ret == 0) {
                                        msg.what = SPEED_HANDLER_SUCCESS;
                                        msg.arg1 = currentSpeedPostion;
                                    } else {
                                        currentSpeedPostion--;
                                        msg.what = SPEED_HANDLER_FAIL;
                                        msg.arg1 = ret;
                                    }
                                    speedHandler.sendMessage(msg);
                                }
                            });
                            fast.start();
                        } else {
                            Show.toast(AcRemotePlay.this, R.string.max_speed);
                        }
                    }
                } else {
                    Show.toast(AcRemotePlay.this, R.string.wait_for_play);
                }
                break;
            case R.id.btn_snap: {
                PermissionCallback permissionCallbackSnap = new PermissionCallback() {
                    @Override
                    public void PermissionResult(boolean _isSuccess) {
                        if (_isSuccess) {// 成功才抓拍
                            try {
                                setSnap();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Show.toast(AcRemotePlay.this, R.string.permission_write);
                        }
                    }
                };
                PermissonUtils.getInstance().requestPermissions(this, permissionCallbackSnap, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
            break;
        }
    }

    /**
     * 返回影像文件地址
     *
     * @param sub id的地址
     * @return 用户视频地址
     */
    public String getCurrentVideoDir(String sub) {
        // Every "###" in sub becomes "/" and a trailing "/" is added, so a route "a###b" gives
        // UserVideoDir + "a/b/". sub must not be null.
        String s = Config.UserVideoDir + (sub.replace("###", "/")) + "/";
        System.out.println("录像地址：" + s);
        return s;
    }

    /**
     * 返回图片地址
     *
     * @param sub id地址
     * @return 用户图片地址
     */
    public String getCurrentImageDir(String sub) {
        // Same conversion as getCurrentVideoDir, but under the user image folder.
        String s = Config.UserImageDir + (sub.replace("###", "/")) + "/";
        System.out.println("图片地址：" + s);
        return s;
    }

    /**
     * 开始或停止录像
     *
     * @return true表示已切换录像状态
     * @throws Exception
     */
    public boolean setVideo() throws Exception {
        // Returns true whenever the SD card is present and the folder exists or was created,
        // whether recording was started or stopped. It returns false after either failure toast.
        boolean flag = false;
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(AcRemotePlay.this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
        } else if (!LocalFile.CreateDirectory(videoDir)) {
            Toast.makeText(AcRemotePlay.this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
        } else {
            // Recording toggles on the player's own flag. When starting, the folder is set before
            // recording is switched on. When stopping, the toast shows where the file went.
            if (player.GetIsSnapVideo()) {
                player.SetSnapVideo(false);
                btnRecord.setImageResource(R.drawable.btn_record);
                Toast.makeText(AcRemotePlay.this, getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
            } else {
                player.SetVideoPath(videoDir);
                player.SetSnapVideo(true);
                btnRecord.setImageResource(R.drawable.btn_recording);
            }
            flag = true;
            // Set in both directions of the toggle.
            FgLocalVideo.isRecord = true;
        }
        return flag;

    }

    public void setSnap() throws Exception {
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(AcRemotePlay.this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
        } else if (!LocalFile.CreateDirectory(imageDir)) {
            Toast.makeText(AcRemotePlay.this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
        } else {
            // The album folder is set before the snapshot is requested, so the picture goes into
            // the device's image folder.
            player.SetAlbumPath(imageDir);
            player.SetSnapPicture(true);
            Show.toast(AcRemotePlay.this, getString(R.string.image_save_in) + imageDir);
            FgLocalPhoto.isSnap = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing isRun ends the polling loop at its next check. The player is stopped on a new
        // thread, so onDestroy does not wait for Stop.
        isRun = false;
        new Thread() {
            public void run() {

                player.Stop();
            }

            ;
        }.start();
        super.onDestroy();
    }

    /**
     * 初始化时间
     */

    void initeDate() {
        // 初始化时间
        Calendar mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12 in TDateTime.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        time_pick.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
        startTime = new TDateTime();
        endTime = new TDateTime();

        endTime.iYear = year;
        endTime.iMonth = month;
        endTime.iDay = day;
        endTime.iHour = 23;
        endTime.iMinute = 59;
        endTime.iSecond = 59;

        startTime.iYear = year;
        startTime.iMonth = month;
        startTime.iDay = day;
        startTime.iHour = 0;
        startTime.iMinute = 0;
        startTime.iSecond = 1;
        try {
            Calendar c = Calendar.getInstance();
            // The string is built from the start time with seconds forced to "00". Since the start
            // hour and minute are 0, timeMills becomes today's local midnight in milliseconds.
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(startTime.iYear + String.format("%02d", startTime.iMonth) + String.format("%02d", startTime.iDay)
                    + String.format("%02d", startTime.iHour) + String.format("%02d", startTime.iMinute) + "00"));
            timeMills = c.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same assignment as in onCreate.
        appMain = (AppMain) getApplicationContext();
    }

    /**
     * 时间格式转换
     *
     * @param tstart 时间
     * @return 时间格式
     */
    public String TDateTimeToData(TDateTime tstart) {
        // The fields are joined with "-" and no zero padding, so month 3 and day 7 end in "-3-7".
        return tstart.iYear + "-" + tstart.iMonth + "-" + tstart.iDay;
    }

    // 显示进度并开始搜索

    public void startSearch() {
        // The progress dialog is built once and reused on later searches. handler dismisses it
        // whatever the result.
        if (showProgress == null) {
            showProgress = new ShowProgress(this);
            showProgress.setMessage(R.string.Searching2);
        }
        showProgress.show();

        new Thread() {
            @Override
            public void run() {
                // Search runs on this worker thread, and its result reaches the main thread only
                // as a message to handler.
                Search(deviceId);
            }
        }.start();
    }

    /**
     * 查找设备录像文件 deviceID-设备ID
     */
    public void Search(String deviceID) {
        // The same list object is kept and emptied on each search, not replaced.
        if (data == null) {
            data = new ArrayList<TVideoFile>();
        } else {
            data.clear();
        }
        // Records the searched id in CommonData.
        CommonData.VideoDeviceId = deviceID;
        int RecFilenum = 0;
        PlayerSearchCore SearchDlg = new PlayerSearchCore(this);
        // Both ends are narrowed to Date_Time by changevalue before the search call.
        Date_Time sTime = changevalue(this.startTime);
        Date_Time eTime = changevalue(this.endTime);
        Log.w("SearchRecFileEx", "查找设备号：" + deviceID + "(" + sTime.hour + ":" + sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")");
        int ret = SearchDlg.SearchRecFileEx(deviceID, sTime, eTime, 0xff);
        Log.w("SearchRecFileEx", "查找设备号：" + deviceID + "(" + sTime.hour + ":" + sTime.minute + "--" + eTime.hour + ":" + eTime.minute + "),ret=" + ret);

        // A return of zero or less counts as failure: the search object is released and
        // SEARCH_FAILED is sent.
        if (ret <= 0) // search fail!
        {
            SearchDlg.Release();
            handler.sendEmptyMessage(SEARCH_FAILED);
        } else {

            // Files are pulled one at a time until GetNextRecFile returns null. Each one is stored
            // as a copy made by Copy, and the search object is released after the loop.
            while (true) {
                TVideoFile videofile = SearchDlg.GetNextRecFile();
                if (videofile == null) {
                    System.out.println("查找结点结束");
                    break;
                }
                RecFilenum++;
                data.add(Copy(videofile));// 保存到列表中
                String starttime = videofile.shour + ":" + videofile.sminute + ":" + videofile.ssecond;
                String endtime = videofile.ehour + ":" + videofile.eminute + ":" + videofile.esecond;
                System.out.println("videofilename is:" + videofile.FileName + " " + videofile.nFileSize + " " + starttime + "--" + endtime + "  时长：" + GetLen(videofile));
            }
            SearchDlg.Release();
            // A search that returned a positive value can still yield no files, and that case is
            // reported as SEARCH_NODATA, not as a failure.
            if (data.size() == 0) {
                handler.sendEmptyMessage(SEARCH_NODATA);
            } else {
                handler.sendEmptyMessage(SEARCH_FINISH);
            }

        }
    }

    /**
     * 更新视频窗口
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message. A failed and an empty search both show
            // the same toast and stop the player at most once, by clearing isRun, which also ends
            // any polling loop.
            showProgress.dismiss();
            switch (msg.what) {
                case SEARCH_FINISH:// 找到结点并更新
                    viewUpdate();
                    break;

                case SEARCH_FAILED:
                    Show.toast(AcRemotePlay.this, R.string.search_f);
                    if (isRun) {
                        player.Stop();
                        isRun = false;
                    }
                    break;
                case SEARCH_NODATA:
                    Show.toast(AcRemotePlay.this, R.string.search_f);
                    if (isRun) {
                        player.Stop();
                        isRun = false;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 更新数据
     */

    public void viewUpdate() {
        // Playback is requested first, then isRun is set and the polling loop is launched. A loop
        // of an earlier search ends once a newer one has started.
        Play();
        isRun = true;
        timeBar.setTimeArea(data);
        (poller = new Thread() {
            public void run() {
                // The loop runs only while isRun is set and this thread is still the newest
                // poller. Each pass posts one refresh to handler and then sleeps 500 ms, so the UI
                // updates about twice a second.
                while (isRun && poller == this) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // These reads run on the main thread inside the posted Runnable.
                                // Any exception in the refresh is swallowed, so one failed read
                                // does not stop later passes.
                                int state = player.PlayCoreGetCameraPlayerState();
                                long ti = player.GetCurrentTime_Int();
                                Log.d("GetCurrentTime_Int", "GetCurrentTime_Int:" + ti + ",," + System.currentTimeMillis() + ",PlayerState" + state);

                                // Moves the time bar to the player's current playback time on
                                // every pass.
                                timeBar.setTime(ti);

                                // CONNECTTING shows a second progress dialog, created when first
                                // needed and dismissed as soon as the state changes.
                                if (state == CONNECTTING) {
                                    if (showProgress1 == null) {
                                        showProgress1 = new ShowProgress(AcRemotePlay.this);
                                    }
                                    if (!showProgress1.isShowing()) {
                                        showProgress1.show();
                                    }
                                } else {
                                    if (showProgress1 != null && showProgress1.isShowing()) {
                                        showProgress1.dismiss();
                                    }
                                }

                                // Rotation follows the sensor only while PLAYING. Otherwise the
                                // screen is held in portrait.
                                if (state == PLAYING) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            } catch (Exception e) {
                            }
                        }

                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }).start();

    }

    /**
     * 将TDateTime类型转成player要求的Date_Time型
     *
     * @param startTime
     * @return Date_Time
     */
    public Date_Time changevalue(TDateTime startTime) {
        Date_Time sTime = new Date_Time();
        // Year and month are narrowed to short, and day, hour, minute and second to byte. The
        // values set in this class are calendar fields that fit those types.
        sTime.year = (short) startTime.iYear;
        sTime.month = (short) startTime.iMonth;
        sTime.day = (byte) startTime.iDay;
        sTime.hour = (byte) startTime.iHour;
        sTime.minute = (byte) startTime.iMinute;
        sTime.second = (byte) startTime.iSecond;
        return sTime;
    }

    /**
     * 计算视频的秒数
     *
     * @param t 视频文件
     * @return 秒数
     */
    public int GetLen(TVideoFile t) {
        // Each field difference is scaled to seconds and summed, so a negative minute part is
        // offset by the hour part. For example, 10:58:30 to 11:02:10 gives 3600 - 3360 - 20 = 220
        // seconds.
        int day = (t.eday - t.sday) * 24 * 3600;
        int hour = (t.ehour - t.shour) * 3600;
        int minute = (t.eminute - t.sminute) * 60;
        int second = t.esecond - t.ssecond;
        return day + hour + minute + second;
    }

    /**
     * 复制v1
     *
     * @param v1 TVideoFile
     * @return TVideoFile
     */
    public TVideoFile Copy(TVideoFile v1) {
        // Copies each field into a new object, so each list entry is its own object and not the
        // one returned by GetNextRecFile.
        TVideoFile v2 = new TVideoFile();
        v2.Channel = v1.Channel;
        v2.eday = v1.eday;
        v2.ehour = v1.ehour;
        v2.eminute = v1.eminute;
        v2.emonth = v1.emonth;
        v2.esecond = v1.esecond;
        v2.eyear = v1.eyear;
        v2.FileName = v1.FileName;
        v2.nFileSize = v1.nFileSize;
        v2.nFileType = v1.nFileType;
        v2.nParam1 = v1.nParam1;
        v2.nParam2 = v1.nParam2;
        v2.sday = v1.sday;
        v2.shour = v1.shour;
        v2.sminute = v1.sminute;
        v2.smonth = v1.smonth;
        v2.ssecond = v1.ssecond;
        v2.syear = v1.syear;

        return v2;
    }

    /**
     * A second finger going down switches imgLive to MATRIX scaling. While in MATRIX, every touch
     * event goes to deal.set, and a true result returns the view to FIT_XY.
     */
    class CanvasTouchListenser implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("onTouchEvent", "PreView  ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("onTouchEvent", "PreView  ACTION_UP");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("onTouchEvent", "PreView  ACTION_MOVE");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;


                case MotionEvent.ACTION_POINTER_DOWN: {
                    imgLive.setScaleType(ImageView.ScaleType.MATRIX);
                }
                break;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.d("onTouchEvent", "ScaleableImageview ACTION_POINTER_UP");
                    break;

            }
            if (imgLive.getScaleType() == ImageView.ScaleType.MATRIX) {
                if (deal.set(imgLive, event)) {
                    imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
            // Returning true consumes every touch, so the view keeps getting the rest of each
            // gesture.
            return true;
        }

    }

}
