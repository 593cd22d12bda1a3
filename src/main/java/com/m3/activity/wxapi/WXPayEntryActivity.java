/*
 * Receives the result of a WeChat payment and routes it: a cancel or failure shows a toast and
 * closes, while a success is dispatched on the static AppConstant.WXPUT_TYPE either to a broadcast
 * for a waiting screen or, for "chongzhi", to opening Qianbao and closing the recharge screens.
 * The SDK calls onResp through handleIntent, which is invoked from both onCreate and onNewIntent.
 */
package com.m3.activity.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.me.wallet.Chongzhi;
import com.m3.activity.me.wallet.ChongzhiPay;
import com.m3.activity.me.wallet.Qianbao;
import com.m3.constant.AppConstant;
import com.m3.tools.Tool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
    private IWXAPI api;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payreault);
       
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest result when this activity is reused
		// rather than recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onResp(BaseResp resp) {
		// Only responses of type 5 are handled; any other type leaves the activity open.
		if (resp.getType()==5 ) {
			if (resp.errCode ==-2) {
				Tool.showToast(this, "支付被取消。");
				finish();
			}else if (resp.errCode ==0) {
				// A null WXPUT_TYPE would make this string switch throw, and an unmatched value
				// falls to default and leaves the activity open.
				switch (AppConstant.WXPUT_TYPE) {
				case "puttask":
					finish();
					// Each broadcast's "response" extra repeats the case label, so a receiver can
					// tell which flow the payment belonged to.
					Intent intent = new Intent("BC_PayMoney");
					intent.putExtra("response", "puttask");
					sendBroadcast(intent);
					break;
					
				case "fix":
					finish();
					Intent mIntent = new Intent("BC_Payfixmoney");
					mIntent.putExtra("response", "fix" );
					sendBroadcast(mIntent);
					break;
				case "addtotask":
					finish();
					Intent i=new Intent("BC_ADDPAY");
					i.putExtra("response", "addtotask" );
					sendBroadcast(i);
					break;
				case "chongzhi":
					Tool.showToast(this, "充值成功");
					Intent intent_cz = new Intent(this, Qianbao.class);
					startActivity(intent_cz);
					// Both static instances must be set when this runs, or the call throws before
					// this activity finishes.
					Chongzhi.instance.finish();
					ChongzhiPay.instance.finish();
					finish();
					break; 
				default:
					break;
				}
			}else {
				
				Tool.showToast(this, "支付失败！");
				finish();
			}
			
		}
	}
}
