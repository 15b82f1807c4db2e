/*
 * Ends the user session in one of two ways chosen by isExit. Both ways first set the
 * FgLocalVideo.isRecord and FgLocalPhoto.isSnap flags to true. An immediate exit finishes the
 * activity and kills the process. Otherwise it clears the node list, logs out through ClientCore
 * and opens AcLogin when the callback arrives.
 */
package com.Belnolia.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.Belnolia.AcLogin;
import com.Belnolia.AppMain;
import com.Belnolia.R;
import com.Belnolia.fragment.FgLocalPhoto;
import com.Belnolia.fragment.FgLocalVideo;
import com.Belnolia.utils.ShowProgress;
import com.Player.web.websocket.ClientCore;

public class ExitThread {
    private Activity context;
    boolean isExit;
    ShowProgress showProgress;

    public ExitThread(Activity context, boolean isExit) {
        this.context = context;
        this.isExit = isExit;
    }

    public void execute() {
        FgLocalVideo.isRecord = true;
        FgLocalPhoto.isSnap = true;
        //立即退出
        if (isExit) {
            //结束程序
            context.finish();
            // Killing the process right after finish ends the whole app, not only this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            //安全退出
            showProgress = new ShowProgress(context);
            showProgress.setMessage(R.string.wait);
            showProgress.show();
            AppMain appMain = (AppMain) context.getApplication();
            //请求退出
            ClientCore clientCore = appMain.getClientCore();
            // The node list is cleared before the logout request, so it is empty whatever the
            // server replies.
            appMain.getNodeList().clear();
            clientCore.logoutServer(1, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    //注销账号回调
                    showProgress.dismiss();
                    // The reply is not inspected; the login screen always opens with the Logout
                    // extra set to true.
                    context.startActivity(new Intent(context, AcLogin.class).putExtra("Logout", true));
                    context.finish();
                }
            });
        }
    }
}
