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
 * Registers a new account: user, password (typed twice) and e-mail.
 */
public class AcRegister extends Activity implements View.OnClickListener {

	private EditText etUser, etPwd, etConfirm, etEmail;
	private ShowProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		etUser = (EditText) findViewById(R.id.register_user);
		etPwd = (EditText) findViewById(R.id.register_password);
		etConfirm = (EditText) findViewById(R.id.register_confirm);
		etEmail = (EditText) findViewById(R.id.register_email);
		findViewById(R.id.register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String user = etUser.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		String confirm = etConfirm.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.Enter_LoginName);
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Show.toast(this, R.string.Enter_LoginPassword);
			return;
		}
		if (!pwd.equals(confirm)) {
			Show.toast(this, R.string.register_password_differ);
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ShowProgress(this);
			progressDialog.setMessage(R.string.wait);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		ClientCore.getInstance().registerUser(user, pwd, email, registerHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			ResponseCommon res = (ResponseCommon) msg.obj;
			if (res != null && res.h != null && res.h.e == 200) {
				Show.toast(AcRegister.this, R.string.register_success);
				finish();
			} else if (res != null && res.h != null && res.h.e == 409) {
				Show.toast(AcRegister.this, R.string.register_user_exists);
			} else {
				Show.toast(AcRegister.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}
		}
	};
}
