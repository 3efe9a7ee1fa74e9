/*
 * Gates entry to MainActivity behind a four-digit PIN kept in private shared preferences, and lets
 * the user change that PIN in a dialog. onCreate loads the stored PIN into password and wires the
 * keypad, then onClick sends digits to DigitPressed, the back key to BackButton and the reset link
 * to DialogChangePassword. DigitPressed and BackButton share counter, stringBuilder and the four
 * dot images. A successful change in the dialog updates both the preference and password, so later
 * checks use the new value.
 */
package com.garrilia.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilia.whatsapp.qr.MainActivity;

public class ActivityPassword extends Activity implements View.OnClickListener {
	private ImageView ivPIN1, ivPIN2, ivPIN3, ivPIN4;
	private LinearLayout ll_digit_1, ll_digit_2, ll_digit_3, ll_digit_4,
			ll_digit_5, ll_digit_6, ll_digit_7, ll_digit_8, ll_digit_9,
			ll_digit_0, ll_digit_back;

	private TextView tvResetPassword;
	/**
	 * Stored PIN as loaded in onCreate, or an empty string when nothing is saved under the key;
	 * compared with typed digits and with the dialog's old-password field.
	 */
	private String password;
	/**
	 * Digits entered in the current attempt, 0 to 3 between presses, since the fourth press sets
	 * it back to 0.
	 */
	private int counter = 0;
	/**
	 * One character per digit pressed; replaced by a fresh builder after a mismatch.
	 */
	StringBuilder stringBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		SharedPreferences sharedpreferences = getSharedPreferences(

		getString(R.string.preference_category_password), Context.MODE_PRIVATE);
		password = sharedpreferences.getString(
				getString(R.string.preference_key_password), "");
		// Only record whether a PIN is stored, never the PIN itself
		Log.e("silentMode", "silentMode:" + !password.isEmpty());
		stringBuilder = new StringBuilder(100);
		// Must follow setContentView, because findViewById only finds views in the inflated
		// layout.
		DefineViews();
	}

	private void DefineViews() {
		tvResetPassword = findViewById(R.id.tvResetPassword);
		ivPIN1 = findViewById(R.id.ivPIN1);
		ivPIN2 = findViewById(R.id.ivPIN2);
		ivPIN3 = findViewById(R.id.ivPIN3);
		ivPIN4 = findViewById(R.id.ivPIN4);
		ll_digit_1 = findViewById(R.id.ll_digit_1);
		ll_digit_2 = findViewById(R.id.ll_digit_2);
		ll_digit_3 = findViewById(R.id.ll_digit_3);
		ll_digit_4 = findViewById(R.id.ll_digit_4);
		ll_digit_5 = findViewById(R.id.ll_digit_5);
		ll_digit_6 = findViewById(R.id.ll_digit_6);
		ll_digit_7 = findViewById(R.id.ll_digit_7);
		ll_digit_8 = findViewById(R.id.ll_digit_8);
		ll_digit_9 = findViewById(R.id.ll_digit_9);
		ll_digit_0 = findViewById(R.id.ll_digit_0);
		ll_digit_back = findViewById(R.id.ll_digit_back);

		ll_digit_1.setOnClickListener(this);
		ll_digit_2.setOnClickListener(this);
		ll_digit_3.setOnClickListener(this);
		ll_digit_4.setOnClickListener(this);
		ll_digit_5.setOnClickListener(this);
		ll_digit_6.setOnClickListener(this);
		ll_digit_7.setOnClickListener(this);
		ll_digit_8.setOnClickListener(this);
		ll_digit_9.setOnClickListener(this);
		ll_digit_0.setOnClickListener(this);
		ll_digit_back.setOnClickListener(this);
		tvResetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvResetPassword:
			DialogChangePassword();
			break;
		case R.id.ll_digit_1:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_2:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_3:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_4:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_5:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_6:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_7:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_8:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_9:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_0:
			DigitPressed(v.getId());
			break;

		case R.id.ll_digit_back:
			BackButton();
			break;
		}
	}

	private void DigitPressed(int id) {

		// Parallel arrays where storeID[i] is the key for digit i and storeNumber[i] is i:
		// pressing ll_digit_7 matches at index 7 and appends '7'. An id not in the array appends
		// nothing but still advances counter below.
		int[] storeID = { R.id.ll_digit_0, R.id.ll_digit_1, R.id.ll_digit_2,
				R.id.ll_digit_3, R.id.ll_digit_4, R.id.ll_digit_5,
				R.id.ll_digit_6, R.id.ll_digit_7, R.id.ll_digit_8,
				R.id.ll_digit_9 };
		int[] storeNumber = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		for (int i = 0; i < storeID.length; i++) {
			if (id == storeID[i]) {
				stringBuilder.append(storeNumber[i]);

			}
		}

		// The fourth press checks the PIN and resets counter to 0 whatever the outcome. A match
		// opens MainActivity and finishes this screen after 2000 ms; a mismatch empties the buffer and
		// clears all four dots.
		counter++;
		// The incremented counter picks the dot to fill, so the third press fills ivPIN3.
		if (counter == 1) {
			ivPIN1.setImageResource(R.drawable.drawable_circle_green);
		} else if (counter == 2) {
			ivPIN2.setImageResource(R.drawable.drawable_circle_green);
		} else if (counter == 3) {
			ivPIN3.setImageResource(R.drawable.drawable_circle_green);
		} else if (counter == 4) {
			ivPIN4.setImageResource(R.drawable.drawable_circle_green);
			counter=0;
			// Example: stored "1234" and presses 1, 2, 3, 4 build "1234", which matches.
			if (password.equals(stringBuilder.toString().trim())) {
				startActivity(new Intent(this,MainActivity.class )); 
				Toast.makeText(this, "PIN Code match successfully",
						Toast.LENGTH_SHORT).show();
				 // finish() runs 2000 ms later on the main thread, so this screen stays open under
				 // MainActivity until then.
				 new Handler().postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                	finish();
		                }
		            }, 2000);
			} else {
				// counter is already 0 here, so after the new empty builder the next press fills
				// the first dot again.
				stringBuilder = new StringBuilder(100);
				ivPIN1.setImageResource(R.drawable.drawable_circle);
				ivPIN2.setImageResource(R.drawable.drawable_circle);
				ivPIN3.setImageResource(R.drawable.drawable_circle);
				ivPIN4.setImageResource(R.drawable.drawable_circle);
			}

		}
	}

	/**
	 * With counter n (1 to 3) the buffer holds n digits, so index n-1 is removed and dot n
	 * emptied. Example: "583" at counter 3 becomes "58" at counter 2. At counter 0 nothing
	 * happens.
	 */
	private void BackButton() {
		if (counter != 0) {
			if (counter == 3) {
				stringBuilder.deleteCharAt(2);
				ivPIN3.setImageResource(R.drawable.drawable_circle);
			} else if (counter == 2) {
				stringBuilder.deleteCharAt(1);
				ivPIN2.setImageResource(R.drawable.drawable_circle);
			} else if (counter == 1) {
				stringBuilder.deleteCharAt(0);
				ivPIN1.setImageResource(R.drawable.drawable_circle);
			}

			counter--;
		}
	}

	/**
	 * Saving needs the old field to equal password exactly, with no trim, and the new and confirm
	 * fields to match. Every other outcome, Discard or cancelling shows password_not_modified.
	 */
	private void DialogChangePassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.reset_password);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_change_password, null);
		builder.setView(view);
		final EditText etOldPassword = view
				.findViewById(R.id.etOldPassword);
		final EditText etPassword = view
				.findViewById(R.id.etNewPassword);
		final EditText etConfirmNewPassword = view
				.findViewById(R.id.etConfirmNewPassword);
		builder.setPositiveButton(R.string.save,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						// Example: stored "1234", old field "1234", new and confirm "5678" stores
						// "5678". If both new fields are empty the check passes and an empty
						// string is stored.
						if (etOldPassword.getText().toString()
								.equals(password)) {
							if (etPassword
									.getText()
									.toString()
									.equals(etConfirmNewPassword.getText()
											.toString())) {
								// Writes to the preference file named by
								// preference_category_password, under the key named by
								// preference_key_password, the one onCreate reads.
								SharedPreferences.Editor editor = getSharedPreferences(

								getString(R.string.preference_category_password),
										Context.MODE_PRIVATE).edit();
								editor.putString(
										getString(R.string.preference_key_password),
										etPassword.getText()
												.toString());
								// commit() blocks until the write finishes. The in-memory password
								// is then updated so the next PIN check on this screen uses the
								// new value.
								editor.commit();
								// Read from the confirm field, which the check above has shown
								// equals the new field.
								password = etConfirmNewPassword.getText()
										.toString();
							} else {
								Toast.makeText(
										ActivityPassword.this,
										getString(R.string.password_not_modified),
										Toast.LENGTH_LONG).show();
							}
							dialog.dismiss();
						} else {
							Toast.makeText(ActivityPassword.this,
									getString(R.string.password_not_modified),
									Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(R.string.discard,

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(ActivityPassword.this,
						getString(R.string.password_not_modified),
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(ActivityPassword.this,
						getString(R.string.password_not_modified),
						Toast.LENGTH_LONG).show();
			}
		});
		builder.show();
	}
}
