package com.m3.activity.me.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.baseadapter.ZCAdapter;
import com.m3.https.HttpUtils_login;
import com.m3.pojo.Zichan;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists asset entries fetched once, at creation, with request "4013" from task.do.
 */
public class ZiChanSohw extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zichan);
		initView();
	}

	private void initView() {
		Button back=(Button)findViewById(R.id.zcmx_back);
		ListView lv_zc=(ListView)findViewById(R.id.lv_zcmx);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZiChanSohw.this.finish();
			}
		});
		Map<String,String> map=new HashMap<String,String>();
		
		try {
			map.put("params", Base64.encode(StringFactory.connectstr_NOINPUT("4013")));
			String result=HttpUtils_login.submitPostData(map, "utf-8","task.do");
			// An empty result means no response, and the list is left without an adapter.
			if(result.equals("")){
				Tool.showToast(this, getString(R.string.neterror));
			}else{
				boolean s=StringFactory.judgeSession(Base64.decode(result));
				// On an expired session it logs in again and resends once. A failed login opens
				// Login and returns before any parsing.
				if(s){
					boolean l=Tool.doLogin(this);
					if(!l){
						Tool.showToast(this, getString(R.string.timeover_error));
						Intent intent=new Intent(this,Login.class);
						startActivity(intent);
						this.finish();
						return;
					}else{
						result=HttpUtils_login.submitPostData(map, "utf-8", "task.do");
					}
				}
				// The location check applies to the final response, so after a retry it checks the
				// resent result.
				boolean loc=StringFactory.judgeLocation(Base64.decode(result));
				if(loc){
					Tool.showToast(this, getString(R.string.Location_error));
					Intent intent=new Intent(this,Login.class);
					startActivity(intent);
					this.finish();
				}else{
					List<Zichan> list=MessageTools.getMoneyList(Base64.decode(result));
					lv_zc.setAdapter(new ZCAdapter(this, list));
				}
					
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
		KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}
	
}
