/*
 * Checks that the user, old password and new password are filled in, toasting for the first gap,
 * then sends the change through ClientCore with the answer handler from AcAccountForm.
 */
package com.Belnolia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.Belnolia.entity.Show;
import com.Player.web.websocket.ClientCore;

/**
 * Changes an account's password: user, old password and new password.
 */
public class AcChangPassword extends AcAccountForm {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_chang_password);
		findViewById(R.id.chang_pwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String user = text(R.id.chang_pwd_user);
		String oldPwd = text(R.id.chang_pwd_old);
		String newPwd = text(R.id.chang_pwd_new);
		if (TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.Enter_LoginName);
			return;
		}
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
			Show.toast(this, R.string.Enter_LoginPassword);
			return;
		}
		// Code 406 is shown as a wrong-password message; 200 toasts success and closes the form,
		// any other code the generic call-failed text.
		ClientCore.getInstance().modifyUserPassword(user, oldPwd, newPwd,
				answer(R.string.chang_pwd_success, 406, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR));
	}
}
