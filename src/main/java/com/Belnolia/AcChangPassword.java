package com.Belnolia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.ShowProgress;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/**
 * Changes an account's password: user, old password and new password.
 */
public class AcChangPassword extends Activity implements View.OnClickListener {

	private EditText etUser, etOldPwd, etNewPwd;
	private ShowProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_chang_password);
		etUser = (EditText) findViewById(R.id.chang_pwd_user);
		etOldPwd = (EditText) findViewById(R.id.chang_pwd_old);
		etNewPwd = (EditText) findViewById(R.id.chang_pwd_new);
		findViewById(R.id.chang_pwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String user = etUser.getText().toString().trim();
		String oldPwd = etOldPwd.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.Enter_LoginName);
			return;
		}
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			Show.toast(this, R.string.Enter_LoginPassword);
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ShowProgress(this);
			progressDialog.setMessage(R.string.wait);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		ClientCore.getInstance().modifyUserPassword(user, oldPwd, newPwd, modifyHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler modifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			ResponseCommon res = (ResponseCommon) msg.obj;
			if (res != null && res.h != null && res.h.e == 200) {
				Show.toast(AcChangPassword.this, R.string.chang_pwd_success);
				finish();
			} else if (res != null && res.h != null && res.h.e == 406) {
				Show.toast(AcChangPassword.this, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			} else {
				Show.toast(AcChangPassword.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}
		}
	};
}
