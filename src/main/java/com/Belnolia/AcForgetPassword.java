/*
 * Checks the user, e-mail and new password in that order, toasting for the first empty one, then
 * asks ClientCore to reset the password. The answer handler from AcAccountForm reports the outcome
 * and closes the form on success.
 */
package com.Belnolia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Belnolia.entity.Show;
import com.Player.web.websocket.ClientCore;

/**
 * Resets a forgotten password: the account's user and e-mail, and the new password. Extra "user"
 * fills the user field.
 */
public class AcForgetPassword extends AcAccountForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		findViewById(R.id.forget_pwd_submit).setOnClickListener(this);
		// A null or empty extra leaves the field as laid out, for the user to type.
		String user = getIntent().getStringExtra("user");
		if (!TextUtils.isEmpty(user)) {
			((EditText) findViewById(R.id.forget_pwd_user)).setText(user);
		}
	}

	@Override
	public void onClick(View v) {
		String user = text(R.id.forget_pwd_user);
		String email = text(R.id.forget_pwd_email);
		String newPwd = text(R.id.forget_pwd_new);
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
		// Answer 406 is reported as user and e-mail not matching; other failures get the generic
		// call-failed text.
		ClientCore.getInstance().resetUserPassword(user, email, newPwd,
				answer(R.string.forget_pwd_success, 406, R.string.forget_pwd_mismatch));
	}
}
