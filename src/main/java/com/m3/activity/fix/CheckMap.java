package com.m3.activity.fix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;

/**
 * Stands in for the map view: a map is a renderer, so this plain screen shows the order's place as
 * text (纬度/经度). 查看订单位置：extras lat、lon（double）。
 */
public class CheckMap extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkmap);
		AppConstant.s_context = this;
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lon = getIntent().getDoubleExtra("lon", 0);
		Button back = (Button) findViewById(R.id.checkmap_back);
		TextView tv_lat = (TextView) findViewById(R.id.tv_checkmap_lat);
		TextView tv_lon = (TextView) findViewById(R.id.tv_checkmap_lon);
		TextView tv_place = (TextView) findViewById(R.id.tv_checkmap_place);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_lat.setText("纬度：" + lat);
		tv_lon.setText("经度：" + lon);
		// 订单没有坐标时两者都是0
		if (lat == 0 && lon == 0) {
			tv_place.setText("暂无位置信息");
		}
	}
}
