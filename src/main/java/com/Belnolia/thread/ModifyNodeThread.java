package com.Belnolia.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.R;
import com.Belnolia.entity.Show;
import com.Belnolia.utils.ShowProgress;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/**
 * Edits an existing device node, either by cloud id or by IP address and port. On success it
 * finishes the activity with RESULT_OK.
 */
public class ModifyNodeThread {
    private Activity context;
    TFileListNode node, parent;
    boolean isCamera, isIp;
    String deviceName, address, username, pass;
    String Umid;
    int port, vendor, stream;
    private int iChNo;
    ShowProgress showProgress;
    /**
     * 番茄云修改设备
     * @param mContext 当前活动
     * @param node 设备节点
     * @param deviceName 设备名称/昵称
     * @param umId 设备ID/UMID
     * @param username 用户名
     * @param pass 密码
     * @param streamType 视频流类型
     * @param ich 连接通道
     */
    public ModifyNodeThread(Activity mContext, TFileListNode node, String deviceName, String umId,
                            String username,String pass,int streamType,int ich) {
        // ich is sent to the server as the connection channel.
        iChNo=ich;
        this.context = mContext;
        this.deviceName = deviceName;
        this.username = username;
        this.pass = pass;
        this.stream = streamType;
        this.isIp = false;
        this.node = node;
        this.Umid = umId;
    }
    /**
     * IP修改设备消息
     *
     * @param mContext 当前活动
     * @param deviceName 设备名称
     * @param address IP地址
     * @param port 端口号
     * @param vendor 厂商id
     * @param username 用户名
     * @param pass 密码
     * @param streamtype 视频流类型
     * @param ich 连接通道
     */
    public ModifyNodeThread(Activity mContext, TFileListNode node, String deviceName, String address, int port,
                            int vendor, String username,String pass,int streamtype,int ich){
        iChNo=ich;
        this.context=mContext;
        this.deviceName=deviceName;
        this.username=username;
        this.pass=pass;
        this.stream=streamtype;
        this.address=address;
        this.port=port;
        this.vendor=vendor;
        // In IP mode Umid stays null; in cloud mode address stays null and port stays 0.
        this.isIp=true;
        this.node=node;
    }
    /**
     * Call on a thread with a Looper, since the reply Handler binds to it and the callback touches
     * the activity. The dialog is reused across calls.
     */
    public void Execute(){
        if(showProgress==null){
            showProgress=new ShowProgress(context);
            showProgress.setMessage(R.string.modify_dev_n);
        }
        showProgress.show();
        //修改设备
        ClientCore clientCore= ClientCore.getInstance();
        // Node id, node type and id type are taken from the existing node; the vendor is the form's
        // in IP mode and the node's otherwise. node must be non-null.
        clientCore.modifyNodeInfo(node.dwNodeId, deviceName, node.iNodeType, node.id_type,
                isIp ? vendor : node.usVendorId, Umid, address, port, username,pass, iChNo, stream, new Handler(){
                    public void handleMessage(Message msg) {
                        showProgress.dismiss();
                        ResponseCommon responseCommon=(ResponseCommon) msg.obj;
                        if(responseCommon!=null&&responseCommon.h!=null){
                            // Only header code 200 counts as success. On any failure the activity
                            // stays open and only a toast is shown.
                            if(responseCommon.h.e==200){
                                //修改成功
                                Show.toast(context,R.string.modify_dev_s);
                                context.setResult(Activity.RESULT_OK);
                                context.finish();
                            }else{
                                Log.e("modifyNodeInfo"," 修改设备设备失败!code="+responseCommon.h.e);
                                Show.toast(context,R.string.modify_dev_f);
                            }
                        }else{
                            Log.e("modifyNodeInfo"," 修改设备设备失败! error="+msg.what);
                            Show.toast(context,R.string.modify_dev_f);
                        }
                        super.handleMessage(msg);
                    };
                });
    }
}
