package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.ShowProgress;
import com.Player.web.response.ResponseCommon;

/**
 * What the account forms share: the typed text, a progress dialog while ClientCore answers and a
 * toast for the answer.
 */
public abstract class AcAccountForm extends Activity implements View.OnClickListener {

	private ShowProgress progressDialog;

	protected String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/**
	 * Shows the progress dialog and gives the handler for the answer: 200 shows okText and closes
	 * the form, failCode shows failText, any other answer the call-failed text.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler answer(final int okText, final int failCode, final int failText) {
		if (progressDialog == null) {
			progressDialog = new ShowProgress(this);
			progressDialog.setMessage(R.string.wait);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				ResponseCommon res = (ResponseCommon) msg.obj;
				int code = res != null && res.h != null ? res.h.e : 0;
				if (code == 200) {
					Show.toast(AcAccountForm.this, okText);
					finish();
				} else {
					Show.toast(AcAccountForm.this, code == failCode ? failText
							: R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
				}
			}
		};
	}
}
