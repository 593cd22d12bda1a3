/*
 * Shows a grid of jobs from Tool.getJob(), followed by a separate "other" entry, and lets the user
 * highlight one and submit it to the server. onCreate loads the last saved job into choose before
 * building the views, so initData can highlight it again. The save button sends a command 5006
 * message through NettyClient, and the reply comes back as an "BC_Choosejob" broadcast. Only a
 * successful reply stores the choice in the "JOB" preferences and closes the screen. textid is
 * shared by every click listener and holds the single highlighted entry.
 */
package com.m3.activity.me.usermsg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.constant.AppConstant;
import com.m3.tools.Base64;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseJob extends BaseActivity
{
	private BroadcastReceiver bcReceiver;
	private LinearLayout lin_job;
	/**
	 * Both values are view ids, which equal indexes into the job list, with jobs.size() for the
	 * "other" entry.
	 */
	private int textid=-1,choose=-1;								//本次选择的职业类型，上一次保存（或本次提交）的职业类型
	public static Context s_context;
	  @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosejob);
		Tool.updateApp();
		s_context=this;
		AppConstant.s_context=this;
		
		regBroadcast();
		
		SharedPreferences sp = getSharedPreferences("JOB", Context.MODE_PRIVATE);				//获取保存的上次的职业类型
		choose=sp.getInt("job", -1);
		
		
		// Must run after choose is read, because initData compares each new view id with choose to
		// restore the highlight.
		initView();
		initData();
	}
	  private void regBroadcast()
	  {
		  bcReceiver = new BroadcastReceiver()
		  {
			
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// The reply JSON arrives in the "response" extra and is handled on the UI thread,
				// since chooseJob shows toasts and may finish the activity.
				final String result=intent.getStringExtra("response");
				runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run()
					{
						
						if(result==null||result.equals(""))
						{
							Tool.showToast(ChooseJob.this, getString(R.string.neterror));
						}
						try 
						{
							// Only command 5006 replies are acted on; any other command is
							// ignored, and parse errors are only printed.
							String command = new JSONObject(result).getString("command");
							if(command.equals("5006"))
							{
								chooseJob(result);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
				
					}
				});
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("BC_Choosejob");
		registerReceiver(bcReceiver, intentToReceiveFilter);
	
	  }
			  /**
			   * The reply's "object" field is Base64 text; its decoded content goes to
			   * StringFactory.judgeResult to decide success. On failure the screen stays open so
			   * the user can change the choice and save again.
			   */
			  private void chooseJob(String result)
			  {
				  try {
					if(result==null||result.equals(""))
					{
						Tool.showToast(ChooseJob.this, getString(R.string.neterror));
					}
					else
					{
						String en_result = new JSONObject(result).getString("object");
						if(en_result.equals(""))
						{
							Tool.showToast(ChooseJob.this, getString(R.string.neterror));
						}
						else
						{
							boolean flag = StringFactory.judgeResult(Base64.decode(en_result));
							if(flag)
							{
								Tool.showToast(ChooseJob.this, "职业提交成功");
								SharedPreferences.Editor editor = getSharedPreferences("JOB", Context.MODE_PRIVATE).edit();
								// Stores choose, which was copied from textid when save was
								// tapped, so highlighting another entry after tapping save does
								// not change what is saved.
								editor.putInt("job", choose);										//将数据保存到本地
								editor.commit();
								finish();
							}
							else
							{
								Tool.showToast(ChooseJob.this, "职业提交失败！");
							}
						}
					}
				} 
				  catch (Exception e) 
					{
						e.printStackTrace();
					}
			  }
	private void initView()
	{
		Button back=(Button) findViewById(R.id.me_job_back);
		lin_job=(LinearLayout) findViewById(R.id.lin_job);
		Button baocun=(Button)findViewById(R.id.bt_job_baocun);
		baocun.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// -1 means no entry is highlighted, either at start with no saved job or after the
				// user taps the highlighted entry again.
				if(textid==-1)
				{
				Tool.showToast(ChooseJob.this, "请选择您的工作！");
				}
				else
				{
					// Set before sending, because the asynchronous reply handler saves choose, not
					// textid.
					choose=textid;
					try {
						// The payload from StringFactory.ChooseJob is Base64-encoded into "object"
						// alongside type 105, command 5006, the token and the user id.
						// AppConstant.conn is appended after the JSON text before it is sent as
						// bytes in the platform default charset.
						String json=StringFactory.ChooseJob(textid);
						String en_j=Base64.encode(json);
						JSONObject hierarchyobject=new JSONObject();
						hierarchyobject.put("type", "105");
						hierarchyobject.put("command", "5006");
						hierarchyobject.put("token", AppConstant.userTOKEN);
						hierarchyobject.put("user_id", AppConstant.userID);
						hierarchyobject.put("object", en_j);
						String ss=hierarchyobject.toString()+AppConstant.conn;
						NettyClient.sendMsg(ss.getBytes());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				ChooseJob.this.finish();
				
			}
		});
	}
		  
		  @Override
		protected void onResume()
		{
			
			super.onResume();
		}
	
	
	private void initData()
	{
		final ArrayList<String> jobs = Tool.getJob();
		// dp sizes below become pixels as dp*scale+0.5f, truncated, which rounds to the nearest
		// pixel; e.g. 32dp at density 1.5 gives 48.5, so 48px.
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		//每行三个职业
		int n_line = 0;
		// Ceiling division for three entries per row: 7 jobs gives 7/3+1 = 3 rows, 6 jobs gives 2
		// rows, and 0 jobs gives no rows.
		if(jobs.size()%3 != 0)
		{
			n_line = jobs.size()/3 + 1;
		}
		else
		{
			n_line = jobs.size()/3 ;
		}
		for(int i = 0; i < n_line; i++)
		{
			LinearLayout line = new LinearLayout(this);
			LinearLayout.LayoutParams line_params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(line_params);
			for(int j = 0; j <3; j ++)
			{
				// The last row may be partial; with 7 jobs, row 2 only creates index 6.
				if(i*3+j < jobs.size())
				{
					final TextView text = new TextView(this);
					// Pixels, matching getDimension, which already returns scaled
					// pixels.
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mylist_textgray_size));
					text.setBackgroundResource(R.drawable.shape_job);
					text.setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
					text.setText(jobs.get(i*3+j));
					// The id is the job's list index, so findViewById(textid) can find the
					// previous entry and a saved index matches it.
					text.setId(i*3+j);
				
					LinearLayout.LayoutParams text_params =
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(32*scale+0.5f));
					text.setGravity(Gravity.CENTER);
					text.setPadding((int)(11*scale+0.5f), 0, (int)(11*scale+0.5f), 0);
					text.setLayoutParams(text_params);
					// Restores the highlight for the saved job; textid starts from it so save
					// works without a new tap.
					if(text.getId()==choose)
					{
						text.setBackgroundResource(R.drawable.shape_job_on);
						text.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
						textid=text.getId();
					}
					text.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							// Tapping the highlighted entry clears the selection. Tapping another
							// entry resets the old one, found by id under lin_job, and highlights
							// this one. With nothing selected it just highlights this one. At most
							// one entry is highlighted at a time.
							if(textid!=-1)
							{
							if(text.getId()==textid)
							{
								text.setBackgroundResource(R.drawable.shape_job);
								text.setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
								textid=-1;
							}
							else
							{
								lin_job.findViewById(textid).setBackgroundResource(R.drawable.shape_job);
								((TextView) lin_job.findViewById(textid)).setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
								text.setBackgroundResource(R.drawable.shape_job_on);
								text.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
								textid=text.getId();
							}
							}
							
							else
							{
								text.setBackgroundResource(R.drawable.shape_job_on);
								text.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
								textid=text.getId();
							}
						}
					});
					line.addView(text);
					// Empty 16dp-wide spacer after each entry for horizontal spacing.
					TextView text_pand = new TextView(this);
					LinearLayout.LayoutParams textpand_params =
						new LinearLayout.LayoutParams((int)(16*scale+0.5f), (int)(32*scale+0.5f));
					text_pand.setLayoutParams(textpand_params);
					line.addView(text_pand);
				}
					 

			}
			// Empty 20dp-high spacer added under each row.
			TextView line_pand = new TextView(this);
			LinearLayout.LayoutParams linepand_params =
				new LinearLayout.LayoutParams((int)(16*scale+0.5f), (int)(20*scale+0.5f));
			line_pand.setLayoutParams(linepand_params);
			lin_job.addView(line);
			lin_job.addView(line_pand);
		}
		// 1dp gray divider with 12dp side margins, placed between the grid and the "other" entry.
		final TextView line_gray = new TextView(this);
		LinearLayout.LayoutParams linegray_params =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(1*scale+0.5f));
		linegray_params.setMargins((int)(12*scale+0.5f), 0, (int)(12*scale+0.5f), 0);
		line_gray.setLayoutParams(linegray_params);
		line_gray.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.gray));
		
		final TextView text_other = new TextView(this);
		text_other.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mylist_textgray_size));
		text_other.setBackgroundResource(R.drawable.shape_job);
		text_other.setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
		text_other.setText("其他行业");
		// jobs.size() is one past the last grid index, so it never equals a grid id, and a saved
		// value of jobs.size() restores this entry.
		text_other.setId(jobs.size());
		LinearLayout.LayoutParams text_params =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(32*scale+0.5f));
		text_params.setMargins(0, (int)(20*scale+0.5f), 0, 0);
		text_other.setGravity(Gravity.CENTER);
		text_other.setPadding((int)(11*scale+0.5f), 0, (int)(11*scale+0.5f), 0);
		text_other.setLayoutParams(text_params);
		if(text_other.getId()==choose)
		{
			text_other.setBackgroundResource(R.drawable.shape_job_on);
			text_other.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			textid=text_other.getId();
		}
		// Same toggle rules as the grid entries, sharing textid, so selecting here clears any grid
		// highlight and the reverse.
		text_other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				if(textid!=-1)
				{
				if(text_other.getId()==textid)
				{
					text_other.setBackgroundResource(R.drawable.shape_job);
					text_other.setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
					textid=-1;
				}
				else
				{
					lin_job.findViewById(textid).setBackgroundResource(R.drawable.shape_job);
					((TextView) lin_job.findViewById(textid)).setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
					text_other.setBackgroundResource(R.drawable.shape_job_on);
					text_other.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
					textid=text_other.getId();
				}
				}
				
				else
				{
					text_other.setBackgroundResource(R.drawable.shape_job_on);
					text_other.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
					textid=text_other.getId();
				}
			}
		});
		lin_job.addView(line_gray);
		lin_job.addView(text_other);
	}

	@Override
	  protected void onDestroy() {
		// The receiver is registered in onCreate and must be unregistered here so it does not
		// outlive the activity.
		if(bcReceiver!=null){
			unregisterReceiver(bcReceiver);
		}
	    super.onDestroy();
	  }	
}
