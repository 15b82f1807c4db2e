/*
 * Checks that the user and password are filled in and that the password matches its confirmation,
 * then registers through ClientCore. The e-mail is sent as typed and may be empty.
 */
package com.Belnolia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.Belnolia.entity.Show;
import com.Player.web.websocket.ClientCore;

/**
 * Registers a new account: user, password (typed twice) and e-mail.
 */
public class AcRegister extends AcAccountForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		findViewById(R.id.register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String user = text(R.id.register_user);
		String pwd = text(R.id.register_password);
		if (TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.Enter_LoginName);
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Show.toast(this, R.string.Enter_LoginPassword);
			return;
		}
		// Both fields are trimmed by text(), so spaces around either entry do not count.
		if (!pwd.equals(text(R.id.register_confirm))) {
			Show.toast(this, R.string.register_password_differ);
			return;
		}
		// Answer 409 is reported as the user name already existing.
		ClientCore.getInstance().registerUser(user, pwd, text(R.id.register_email),
				answer(R.string.register_success, 409, R.string.register_user_exists));
	}
}
