/*
 * Asks the ClientCore singleton to send alarm setting 2 for one device over alarm types 1 to 6. It
 * then reports to the caller's handler with empty message 0 when the header code is 200, and 1
 * otherwise.
 */
package com.Belnolia.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/***
 * 取消推送消息
 */
public  class CancelAlarmPushThread {
    Handler handler;
    String deviceId;
    String parameters;
    public  CancelAlarmPushThread(Context context, String deviceId, String parameters, Handler handler) {
        this.deviceId=deviceId;
        this.handler=handler;
        this.parameters=parameters;
    }
    public void start(){
        int alarm,alarm_type[];
        // SetAlarmPushThread sends 1 here; this value is the only difference between the two
        // classes.
        alarm=2;
        alarm_type=new int[]{1, 2, 3, 4, 5, 6};
        // alarmSettings takes an array of ids, so the single id is wrapped.
        String sdeviceId[]=new String[1];
        sdeviceId[0]=deviceId;
        ClientCore clientCore= ClientCore.getInstance();
        clientCore.alarmSettings(alarm, parameters, alarm_type,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseCommon responseCommon=(ResponseCommon) msg.obj;
                if(responseCommon!=null&&responseCommon.h.e==200){
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        },sdeviceId);
    }
}
