// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. Billing, so a plain stand-in
// that answers unpaid. It answers the way the real kit does: sendReq(PayReq) returns true and then,
// on the main looper, starts the app's <package>.wxapi.WXPayEntryActivity with an Intent carrying
// the answer (command type 5 = pay, and the errCode); handleIntent(intent, handler) reads that
// answer back and calls handler.onResp(resp). The errCode is -2 (cancelled), never 0.
//
// Test hook: a test (only a test) may set WXAPIFactory.provider; its pay(req) then decides the
// errCode of each payment (0 paid, -2 cancelled, -1 failed). It is null by default; no paid
// provider is written here.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public interface Provider {
		int pay(PayReq req);
	}

	public static volatile Provider provider;

	private static final int COMMAND_PAY_BY_WX = 5;
	private static final int ERR_USER_CANCEL = -2;
	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/** The context may not be attached yet (the app calls this from field initializers). */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			final PayReq payReq = (PayReq) req;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Provider p = provider;
					int errCode = p != null ? p.pay(payReq) : ERR_USER_CANCEL;
					String pkg = context.getPackageName();
					Intent intent = new Intent();
					intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
					intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX);
					intent.putExtra(EXTRA_ERR_CODE, errCode);
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_PAY_BY_WX) {
				return false;
			}
			PayAnswer resp = new PayAnswer();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}

	private static class PayAnswer extends BaseResp {
		@Override
		public int getType() {
			return COMMAND_PAY_BY_WX;
		}
	}
}
