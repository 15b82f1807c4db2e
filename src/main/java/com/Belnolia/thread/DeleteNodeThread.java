/*
 * Deletes one device node through ClientCore, showing a progress dialog until the callback
 * arrives. On success it either makes the list fragment reload its devices or, with no fragment,
 * sets RESULT_OK and finishes the activity. Failures are logged and shown as a toast.
 */
package com.Belnolia.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Belnolia.R;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.Show;
import com.Belnolia.fragment.FgListManagerNew;
import com.Belnolia.utils.ShowProgress;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/***
 * 删除设备线程
 */

public class DeleteNodeThread {
    private Activity context;
    private PlayNode node;
    ShowProgress showProgress;
    FgListManagerNew fgListManagerNew;
    /**
     * fgListManagerNew may be null; that choice decides what happens after a successful delete.
     */
    public DeleteNodeThread(Activity context,PlayNode node, FgListManagerNew fgListManagerNew) {
        this.context=context;
        this.node=node;
        this.fgListManagerNew = fgListManagerNew;
    }

    public void setFgListManagerNew(FgListManagerNew fgListManagerNew) {
        this.fgListManagerNew = fgListManagerNew;
    }

    public void execute(){
        // A new dialog is created on every execute call.
        showProgress = new ShowProgress(context);
        showProgress.setMessage(R.string.Delete);
        showProgress.show();
        ClientCore clientCore= ClientCore.getInstance();
        // Node id, node type and id type all come from node.node, so both node and its inner node
        // must be non-null.
        clientCore.deleteNodeInfo(node.node.dwNodeId, node.node.iNodeType, node.node.id_type,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                showProgress.dismiss();
                ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                // A null response or missing header is a failure, logged with msg.what.
                if (responseCommon != null && responseCommon.h != null) {
                    if (responseCommon.h.e == 200) {
                        Show.toast(context, R.string.delete_dev_s);
                        // With a fragment the activity stays open and the list refreshes; without
                        // one, the caller learns of the change through RESULT_OK.
                        if (fgListManagerNew != null)
                            fgListManagerNew.reGetDevList();
                        else {
                            context.setResult(Activity.RESULT_OK);
                            context.finish();
                        }

                    } else {
                        Log.e("deleteNodeInfo"," 删除设备设备失败!code=" + responseCommon.h.e);
                        Show.toast(context, R.string.delete_dev_f);
                    }
                } else {
                    Log.e("deleteNodeInfo"," 删除设备设备失败! error=" + msg.what);
                    Show.toast(context, R.string.delete_dev_f);
                }
                super.handleMessage(msg);
            };
        });
    }
}
