/*
 * Collects an extra amount to add to a task's reward and hands it to AddPay. onCreate keeps a
 * static reference to itself, reads the money, id and usermoney string extras from the launching
 * intent, then initView shows the current amount and checks input when pay is pressed. Input that
 * passes every check starts AddPay with the amount, a fixed ttype label, id and usermoney.
 */
package com.m3.activity.me.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.tools.Tool;

public class AddmMoney extends BaseActivity { 
	private String addmoney;
	private String money;
	private String id;
	private String usermoney;
	/**
	 * Latest created instance, set in onCreate and reachable from other classes.
	 */
	public static Activity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmoney);
		instance=this;
		Intent intent=getIntent();
		money=intent.getStringExtra("money");
		id=intent.getStringExtra("id");
		usermoney=intent.getStringExtra("usermoney");
		initView();
	}
	private void initView()
	{
		TextView tv_now=(TextView) findViewById(R.id.tv_addnow);
		final EditText et_add=(EditText) findViewById(R.id.et_addmoney);
		Button bt_pay=(Button) findViewById(R.id.add_pay);
		Button back=(Button) findViewById(R.id.bt_addmoney_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_now.setText(money+"元");
		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addmoney=et_add.getText().toString();
				if (addmoney.equals("")||addmoney.equals("0")) {
					Tool.showToast(AddmMoney.this, "您还没有输入金额");
				}else {
					// Checking length before Integer.parseInt turns away long strings unparsed, so
					// "12345678" gets the limit toast without an int overflow.
					if (addmoney.length()>7) {
						Tool.showToast(AddmMoney.this, "单次交易金额最大为20000元，请您重新输入赏金金额。");
					}else {
						if (Integer.parseInt(addmoney)>20000) {
							Tool.showToast(AddmMoney.this, "单次交易金额最大为20000元，请您重新输入赏金金额。");
						}else{
							// Text such as "00" passes the earlier check against "0" but parses to
							// 0 and is stopped here.
							if (Integer.parseInt(addmoney)<=0) {
								Tool.showToast(AddmMoney.this, "请输入有效金额");
							}else {
								Intent intent=new Intent(AddmMoney.this, AddPay.class);
								// The amount goes on as typed, not as the parsed number, so "0100"
								// is sent as "0100".
								intent.putExtra("money", addmoney);
								intent.putExtra("ttype","追加赏金");
								intent.putExtra("id", id);
								intent.putExtra("usermoney", usermoney);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
	}

}
