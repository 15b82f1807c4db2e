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
 * Resets a forgotten password: the account's user and e-mail, and the new password. Extra "user"
 * fills the user field.
 */
public class AcForgetPassword extends Activity implements View.OnClickListener {

	private EditText etUser, etEmail, etNewPwd;
	private ShowProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		etUser = (EditText) findViewById(R.id.forget_pwd_user);
		etEmail = (EditText) findViewById(R.id.forget_pwd_email);
		etNewPwd = (EditText) findViewById(R.id.forget_pwd_new);
		findViewById(R.id.forget_pwd_submit).setOnClickListener(this);
		String user = getIntent().getStringExtra("user");
		if (!TextUtils.isEmpty(user)) {
			etUser.setText(user);
		}
	}

	@Override
	public void onClick(View v) {
		String user = etUser.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.Enter_LoginName);
			return;
		}
		if (TextUtils.isEmpty(email)) {
			Show.toast(this, R.string.forget_pwd_enter_email);
			return;
		}
		if (TextUtils.isEmpty(newPwd)) {
			Show.toast(this, R.string.Enter_LoginPassword);
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ShowProgress(this);
			progressDialog.setMessage(R.string.wait);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		ClientCore.getInstance().resetUserPassword(user, email, newPwd, resetHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			ResponseCommon res = (ResponseCommon) msg.obj;
			if (res != null && res.h != null && res.h.e == 200) {
				Show.toast(AcForgetPassword.this, R.string.forget_pwd_success);
				finish();
			} else if (res != null && res.h != null && res.h.e == 406) {
				Show.toast(AcForgetPassword.this, R.string.forget_pwd_mismatch);
			} else {
				Show.toast(AcForgetPassword.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}
		}
	};
}
