/*
 * Static help screen for the wallet that shows three question headings and their answer texts in a
 * list through FAQAdapter; both the back button and the back key close it.
 */
package com.m3.activity.me.wallet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.FAQAdapter;
import com.m3.tools.Tool;

import java.util.ArrayList;

public class QianbaoFaQ extends BaseActivity {

	private ListView lv_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qianbaoqa);
		Tool.updateApp();
		initView();
	}

	private void initView() {
		Button back =  (Button) findViewById(R.id.faq_back);
		lv_show =  (ListView) findViewById(R.id.lv_faq);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both lists and a new adapter are rebuilt on every resume. The lists are paired by index, so
	 * the nth heading goes with the nth answer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String q1 = "一、提现规则";
		String q2 = "二、充值说明";
		String q3 = "三、待支付赏金";
		// Each answer is a single string whose numbered points are separated by newline
		// characters.
		String a1 = "1、支持支付宝提现。\n";

		a1 += "2、提现金额和提现时间说明如下：每周二、五可以分别提现1次，每次10元以上。\n";

		a1 += "3、提现申请成功后，我们将尽快审核并支付，预计5-7个工作日到账。\n";

		a1 += "4、如果您提交的账号有误，提现金额将退回“我的钱包”，请您检查后重新申请提现。\n";

		a1 += "5、外籍人士、特殊账号、实名用户信息错误等问题，请联系客服400-000-0000。";
		String a2 = "1：在示例应用我->钱包，点击充值->选择充值方式->输入充值金额->-确认充值。\n";

		a2 += "2：目前手机端支持支付宝充值和微信充值。单次充值金额为1-10000元（整数金额）。";
		String a3 = "1.带有赏金的任务，在问题没有得到“最佳”回复之前，"
				+ "里面的赏金会暂时存在“待支付赏金”之中，在提问者给予“最佳”之后，赏金才会发到“最佳”获得者的账户。";
		ArrayList<String> q = new ArrayList<String>();
		q.add(q1);
		q.add(q2);
		q.add(q3);
		ArrayList<String> a = new ArrayList<String>();
		a.add(a1);
		a.add(a2);
		a.add(a3);
		FAQAdapter adapter = new FAQAdapter(q, a, QianbaoFaQ.this);
		lv_show.setAdapter(adapter);
	}

	/**
	 * Back on key-down closes the screen and consumes the event.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
