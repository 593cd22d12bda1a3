/*
 * Shows an about screen: it fills a text view with the installed package's version name and
 * version code, and wires each row to open another screen. Rows start Shuoming, GuideActivity with
 * a "flag" extra of "2", FeedBack, or WebShow with a "url" extra; the rating row picks that
 * address from AppConstant.APP_PLAT. The back button and the hardware back key both just finish
 * the activity.
 */
package com.m3.activity.me.set;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.main.GuideActivity;
import com.m3.activity.main.WebShow;
import com.m3.constant.AppConstant;
import com.m3.tools.Tool;

public class Guanyu extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById there looks its views
		// up in it.
		setContentView(R.layout.guanyu);
		Tool.updateApp();
		initView();
	}

	private void initView() {
		Button bt_back=(Button) findViewById(R.id.bt_guanyu_back);
		TextView tv_version=(TextView) findViewById(R.id.tv_version);
		RelativeLayout rela_shuoming=(RelativeLayout) findViewById(R.id.about_describe);
		RelativeLayout rela_welcome=(RelativeLayout) findViewById(R.id.about_welcome);
		RelativeLayout rela_score=(RelativeLayout) findViewById(R.id.about_score);
		RelativeLayout rela_help=(RelativeLayout) findViewById(R.id.about_help);
		RelativeLayout rela_question=(RelativeLayout) findViewById(R.id.about_question);
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Stays empty if the package lookup throws, so the label is then blank rather than the
		// screen failing.
		String version="";
		//获取包管理者
		try {
			PackageManager manager=getPackageManager();
			//获取包基本信息
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);			
			version=info.versionName;
			// Appends the code in parentheses: versionName "1.2" and versionCode 15 give
			// "1.2(15)".
			version=version+"("+info.versionCode+")";				
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_version.setText(version);
		
		rela_shuoming.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Guanyu.this, Shuoming.class);
				startActivity(intent);
			}
		});
		rela_welcome.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Guanyu.this, GuideActivity.class);
				// The flag is put as a String extra, so a reader has to use getStringExtra to get
				// it back.
				intent.putExtra("flag", "2");
				startActivity(intent);
			}
		});
		rela_score.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String url = "";
				// Values 0, 2 and 7 map to the same address; any other value falls to default and
				// leaves url empty, which is then passed to WebShow as is.
				switch (AppConstant.APP_PLAT) {
				case 0:
					url="http://mobile.baidu.com/simple?action=index#/item?docid=8116409&from=0";	
					break;
				case 1:
					url="http://app.qq.com/#id=detail&appid=1104843195";	
					break;
				case 2:
					url="http://mobile.baidu.com/simple?action=index#/item?docid=8116409&from=0";	
					break;
				case 3:
					url="http://openbox.mobilem.360.cn/qcms/view/t/detail?t=2&sid=3126771&from=singlemessage&isappinstalled=0";
					break;
				case 4:
					url="http://m.pp.cn/detail.html?appid=6688235&ch_src=pp_pp_share&ch=qq";
					break;
				case 5:
					url="http://a.vmall.com/app/C10412324?shareTo=com.tencent.mobileqq&shareFrom=appmarket&accountId=350086000005311196";
					break;
				case 6:
					url="http://app.xiaomi.com/detail/136609";					
					break;
				case 7:
					url="http://mobile.baidu.com/simple?action=index#/item?docid=8116409&from=0";	
					break;
				default:
					break;
				}
				// Both the rating row and the help row open WebShow and pass the address under the
				// same "url" key.
				Intent intent=new Intent(Guanyu.this, WebShow.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		rela_help.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Guanyu.this, WebShow.class);
				intent.putExtra("url", "http://help.example/faq.html");
				startActivity(intent);
			}
		});
		rela_question.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Guanyu.this, FeedBack.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the down event of the back key and finishes; every other key, and the back
		// key's up event, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
