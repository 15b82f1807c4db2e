/*
 * Asks the ClientCore singleton to send alarm setting 1 for one device over alarm types 1 to 6. It
 * then reports to the caller's handler with empty message 0 when the header code is 200, and 1
 * otherwise.
 */
package com.Belnolia.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Belnolia.AppMain;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/***
 * 设置推送消息
 */

public  class SetAlarmPushThread {
    Handler handler;
    String deviceId;
    AppMain appMain;
    String parameters;
    public  SetAlarmPushThread(Context context,String deviceId,String parameters,Handler handler) {
        this.deviceId=deviceId;
        this.handler=handler;
        this.parameters=parameters;
    }
    public void start(){
        int alarm,alarm_type[];
        // CancelAlarmPushThread sends 2 here with otherwise identical arguments.
        alarm=1;
        alarm_type=new int[]{1, 2, 3, 4, 5, 6};
        String sdeviceId[]=new String[1];
        // alarmSettings takes an array of device ids, so the single id is wrapped.
        sdeviceId[0]=deviceId;
        ClientCore clientCore= ClientCore.getInstance();
        clientCore.alarmSettings(alarm, parameters, alarm_type,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseCommon responseCommon=(ResponseCommon) msg.obj;
                // The caller tells success from failure only by what: 0 or 1.
                if(responseCommon!=null&&responseCommon.h.e==200){
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        },sdeviceId);
    }
}
