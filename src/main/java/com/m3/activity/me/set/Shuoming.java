/*
 * Shows a fixed about page. onCreate inflates the layout, calls Tool.updateApp, then initView
 * makes the back button finish the activity and builds the body text by appending paragraphs to a
 * TextView. The hardware back key closes the page the same way, so both exits end in finish.
 */
package com.m3.activity.me.set;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.tools.Tool;

public class Shuoming extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shuoming);
		Tool.updateApp();
		initView();
	}
	private void initView()
	{
		Button bt_back=(Button) findViewById(R.id.bt_shuoming_back);
		TextView tv_shuoming=(TextView) findViewById(R.id.tv_guanyu);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each paragraph opens with two full-width spaces as a first-line indent and closes with
		// two newlines, which leaves a blank line between paragraphs; append adds after any text
		// the layout already gives the view.
		tv_shuoming.append("　　");
		tv_shuoming.append("欢迎使用友里社区，我们是一家致力于实现和谐社区的年轻互联网公司。");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("友里社区创立于2015年6月，致力于创造简单、有趣、值得信赖的社区生活，首创了“回归四合院”概念：让我们的社区生活可以回归以前四合院那种邻里互助、友爱，近邻胜似远亲的氛围之中。 从创立伊始，友里社区便坚持以用户体验为最高诉求，竭力为社区每位用户带来最大的爱心体验。");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("我们相信，信任可以很简单：从我们做起，让社会之间人与人的交往更加真诚。");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("我们相信，沟通可以很简单：邻里之间的友爱互助，让邻里关系更加和睦融洽。");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("我们相信，困难可以很简单：因为友里社区会让困难变得非常渺小，坚信我为人人，人人为我。");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("我们相信互联网平等而开放的力量，我们相信用户的信任是最大的依靠，我们相信一群充满梦想的人，可以凭借着爱与执着，让人与人之间的美丽更简单！");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("友里社区，让爱相随！");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
		tv_shuoming.append("　　");
		tv_shuoming.append("示例科技有限公司");
		tv_shuoming.append("\n");
		tv_shuoming.append("\n");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the down action of the back key finishes here and reports the event handled; any
		// other key, or the up action, goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			finish();
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
