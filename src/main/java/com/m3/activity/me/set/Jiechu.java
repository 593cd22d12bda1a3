/*
 * Shows the e-mail address passed in the "email" intent extra in a field the user cannot focus or
 * edit, and opens ChangeEmail when the confirm button is pressed; back finishes it.
 */
package com.m3.activity.me.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.tools.Tool;

public class Jiechu extends BaseActivity {
	private EditText et_jiechu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiechuemail);
		Tool.updateApp();
		initView();
	}

	private void initView() {
		Button bt_back=(Button) findViewById(R.id.bt_jiechuemail_back);
		et_jiechu=(EditText) findViewById(R.id.et_jiechu_email);
		Button bt_ok=(Button) findViewById(R.id.jiechuemail_ok);
		
		// Runs only after et_jiechu is assigned above, because getData writes into that field.
		getData();
		
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Jiechu.this,ChangeEmail.class);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		String email=getIntent().getStringExtra("email");
		et_jiechu.setText(email);
		// Disabling the field and removing its focus keeps the address display-only; a change goes
		// through ChangeEmail instead.
		et_jiechu.setFocusable(false);
		et_jiechu.setEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event finishes the screen and is consumed; other events go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
