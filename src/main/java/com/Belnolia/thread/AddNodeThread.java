/*
 * Sends an add-device request through the ClientCore singleton and reports the outcome on the
 * calling activity. The constructor that is used picks the mode: cloud-ID mode (isIp false, UMID
 * stored) or IP mode (address, port and vendor stored). execute shows a progress dialog and fills
 * the request fields for that mode. The Handler callback then dismisses the dialog and shows a
 * toast. Only on header code 200 does it set RESULT_OK and finish the activity.
 */
package com.Belnolia.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.R;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.ShowProgress;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

import java.util.ArrayList;

public class AddNodeThread {
    private Activity context;
    boolean isIp;
    String deviceName, address, username, pass;
    String Umid;
    int port, vendor, stream, channels,devType;
    /**
     * When set, its dwNodeId is sent as the parent node id; when null, an empty string is sent.
     */
    TFileListNode parent;
    /**
     * Created on the first execute and reused if execute is called again.
     */
    ShowProgress showProgress;
    /**
     * 番茄云添加设备
     *
     * @param mContext 当前活动
     * @param deviceName 设备名称
     * @param umid 设备的UMID/番茄云id
     * @param channels 流道数
     * @param username 用户名
     * @param pass 密码
     * @param streamtype 视频流类型
     * @param devType 设备类型
     */
    public AddNodeThread(Activity mContext,String deviceName,String umid,
                         int channels,String username,String pass,int streamtype, int devType){
        this.context=mContext;
        this.deviceName=deviceName;
        this.channels=channels;
        this.username=username;
        this.pass=pass;
        this.stream=streamtype;
        this.isIp=false;
        this.Umid=umid;
        this.devType = devType;
    }

    /**
     * IP添加设备消息
     *
     * @param mContext 当前活动
     * @param deviceName 设备名称
     * @param address IP地址
     * @param port 端口号
     * @param vendor 供应商id
     * @param channels 流道数
     * @param username 用户名
     * @param pass 密码
     * @param streamtype 视频流类型
     * @param devType 设备类型
     */
    public AddNodeThread(Activity mContext,String deviceName,String address,int port,
                         int vendor,int channels,String username,String pass,int streamtype, int devType){
        this.context=mContext;
        this.deviceName=deviceName;
        this.channels=channels;
        this.username=username;
        this.pass=pass;
        this.stream=streamtype;
        this.address=address;
        this.port=port;
        this.vendor=vendor;
        this.isIp=true;
        this.devType = devType;
    }

    /**
     * A 16-character id maps to the HZXM vendor. Otherwise the first two characters are compared,
     * and only "xm", "Xm" or "xM" give HZXM. Everything else gives UMSP, so "xm1234" gives HZXM
     * while "XM1234" gives UMSP. umId must be non-null, and an id shorter than two characters
     * (that is not 16 long) makes substring throw.
     */
    int vendorID(String umId) {
        if (umId.length() == 16)
            return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
        else {
            if (umId.substring(0, 2).contains("xm") || umId.substring(0, 2).contains("Xm") || umId.substring(0, 2).contains("xM"))
                return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
        }
        return PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
    }

    public void execute(){
        if (showProgress == null) {
            showProgress = new ShowProgress(context);
            showProgress.setMessage(R.string.Add);
        }
        showProgress.show();
        //请求添加设备
        String parentNode="";
        // conn_mode stays 0 for IP mode and becomes 2 for cloud mode.
        int conn_mode =0;
        int vendor_id =0;
        if(parent!=null){
            parentNode=parent.dwNodeId;
        }
        int node_type=1;
        // Cloud mode derives the vendor from the UMID and sends a null address and port 0. IP mode
        // uses the given vendor and sends a null Umid.
        if(!isIp){
            conn_mode =2;
            vendor_id=vendorID(Umid);
        }else{
            vendor_id=vendor;
        }
        ClientCore clientCore= ClientCore.getInstance();
        // channels fills two consecutive count arguments.
        clientCore.addNodeInfoEx(deviceName, parentNode, node_type, conn_mode, vendor_id, Umid, address,
                port, username, pass, channels, channels, stream, devType, new ArrayList<String>(), 0,
                new Handler() {
                    // The no-argument Handler binds to the Looper of the thread calling execute,
                    // so the toast and finish calls run there.
                    public void handleMessage(Message msg) {
                        showProgress.dismiss();
                        ResponseCommon responseCommon=(ResponseCommon) msg.obj;
                        // A null response or a missing header counts as failure, and msg.what is
                        // logged instead of a code.
                        if(responseCommon!=null&&responseCommon.h!=null){
                            if(responseCommon.h.e==200){
                                //添加成功

                                Show.toast(context,R.string.add_dev_s);
                                context.setResult(Activity.RESULT_OK);
                                context.finish();
                            }else{
                                Log.e("addNodeInfo","添加设备失败!code="+responseCommon.h.e);
                                Show.toast(context,R.string.add_dev_f);
                            }
                        }else{
                            Log.e("addNodeInfo","添加设备失败! error="+msg.what);
                            Show.toast(context,R.string.add_dev_f);
                        }
                        super.handleMessage(msg);
                    };
                });
    }
}
