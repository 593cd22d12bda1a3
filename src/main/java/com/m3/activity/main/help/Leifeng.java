/*
 * Shows a community's ranking screen. It reads the community id and name and the current user's
 * id, nickname and avatar from the launching intent, asks the server for the ranking with command
 * 4007 over the Netty client, and waits for the reply as a "BC_Leifeng" broadcast. The reply is
 * decoded from Base64 into a ranked list and the user's own entry, which fill the counters and the
 * list adapter. The same ranked nicknames and avatars are then written back into the user's
 * locally stored task list file. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.m3.activity.main.help;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.baseadapter.LFBAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.PaiMing;
import com.m3.pojo.Task;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.sky.netty.NettyClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************************
 * 使用主页--雷锋榜
 **/
public class Leifeng extends BaseActivity {
    /**
     * Kept so onDestroy can unregister the same instance that regBroadcast registered.
     */
    private BroadcastReceiver bcReceiver;
    private TextView tv_name,tv_renwu,tv_chengyuan;
    private ListView lv_lf;
    /**
     * Intent extras. communityid decides whether a request is sent. nickname, headimg and userid
     * fill gaps in the user's own rank entry, and userid also names the local task file.
     */
    private String communityid;
    private String cname="";
    /**
     * Ranked entries from the latest reply; UpdateFile reads this list, so it must be set before
     * that call.
     */
    private List<PaiMing> paiming;
    private PaiMing irank;
    private String userid;
    private String nickname;
    private String headimg;
    /**
     * Task and member counts, taken from the task_c and user_c keys of the decoded reply.
     */
    private int task_c;
    private int user_c;


    /**
     * Overwritten by each new instance in onCreate.
     */
    public static Context s_context;
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leifeng);
        s_context = this;
        AppConstant.s_context = this;
        // Registered before the request is sent, so there is a receiver when the reply is
        // broadcast.
        regBroadcast();
        Intent intent=getIntent();
        communityid=intent.getStringExtra("id");
        cname=intent.getStringExtra("name");
        userid=intent.getStringExtra("userid");
        nickname=intent.getStringExtra("nickname");
        headimg=intent.getStringExtra("headimg");

        // A request is sent only for a non-empty id that is not the text "null"; otherwise the
        // screen stays empty and no error is shown.
        if(communityid!=null&&!communityid.equals("")&&!communityid.equals("null")){
            try{
                JSONObject req=new JSONObject();
                req.put("type", "106");
                req.put("command", "4007");
                req.put("token", AppConstant.userTOKEN);
                req.put("user_id", AppConstant.userID);
                // The community payload is Base64-encoded into object; the reply's object also
                // comes back Base64-encoded and is decoded in updatelist.
                req.put("object", Base64.encode(StringFactory.connectstr_Leifeng(communityid)));
                // The send does not wait for an answer: the result arrives later through the
                // broadcast receiver, and a send failure is only printed.
                NettyClient.sendMsg((req.toString() + AppConstant.conn).getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // updatelist writes to the views looked up here. Replies are handled on the main thread,
        // which cannot happen until onCreate returns, so these views are set before any reply is
        // processed.
        initView();
    }

    //雷锋榜注册广播
    private void regBroadcast() {
        bcReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reply text is in the response extra. Handling moves onto the UI thread
                // because it updates views and shows toasts.
                final String result=intent.getStringExtra("response");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A missing or empty reply shows the network error toast and stops.
                        if(result==null||result.equals("")){
                            Tool.showToast(Leifeng.this,getString(R.string.neterror));
                            return;
                        }
                        try {
                            JSONObject jsonobj=new JSONObject(result);
                            String command=jsonobj.getString("command");
                            // Only command 4007 is handled; other commands on this action are
                            // ignored. Parse failures are printed and leave the screen unchanged.
                            if(command.equals("4007")){
                                updatelist(result);//返回雷锋榜排名
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            }
        };

        IntentFilter intentToReceiveFilter=new IntentFilter();
        intentToReceiveFilter.addAction("BC_Leifeng");
        registerReceiver(bcReceiver, intentToReceiveFilter);
    }

    /**
     * Decodes the Base64 object, builds the ranking and the user's own entry through MessageTools,
     * and fills the screen. An empty object shows the network error toast. Any exception is
     * printed, and the previous list stays.
     */
    private void updatelist(String result) {
        try {
            if(result==null||result.equals("")){
                Tool.showToast(Leifeng.this,getString(R.string.neterror));
            }else{
                JSONObject jsonobj=new JSONObject(result);
                String object=jsonobj.getString("object");

                if(object.equals("")){
                    Tool.showToast(Leifeng.this,getString(R.string.neterror));
                }else {
                    System.out.println(Base64.decode(object)+"->雷锋榜");
                    JSONObject jsonobj2=new JSONObject(Base64.decode(object));

                    paiming= MessageTools.getPaiming(Base64.decode(object));
                    irank= MessageTools.getIrank(Base64.decode(object));

                    // Missing own-entry values arrive as the text "null" for the name and avatar
                    // and as "0" for the user id; the intent extras replace them. If a getter
                    // returns null, equals throws and the catch below skips the rest of the
                    // update.
                    if(irank.getNickname().equals("null")){
                        irank.setNickname(nickname);
                    }
                    if(irank.getHeadimgurl().equals("null")){
                        irank.setHeadimgurl(headimg);
                    }
                    if(irank.getUserid().equals("0")){
                        irank.setUserid(userid);
                    }
                    // Tags the own entry with the myrank color resource id, which the adapter
                    // receives along with it.
                    irank.setBackcolor(R.color.myrank);
                    // Counts are read from the decoded JSON directly; a missing key throws and
                    // skips the rest of the update, including the adapter.
                    task_c=jsonobj2.getInt("task_c");
                    user_c=jsonobj2.getInt("user_c");
                    tv_renwu.setText(task_c+"");
                    tv_chengyuan.setText(user_c+"");
                    tv_name.setText(cname);
                    //更新用户本地json文件用于记录领取/已完成任务表领取/已完成任务页面显示发布者昵称及头像
                    UpdateFile();
                    //把数据传给Leifengbang的Adapter

                    LFBAdapter adapter=new LFBAdapter(Leifeng.this,paiming,irank);
                    // A new adapter is built for each reply instead of refreshing an existing one.
                    lv_lf.setAdapter(adapter);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //初始化界面
    private void initView() {
        Button bt_back=(Button) findViewById(R.id.lf_back);
        tv_name=(TextView) findViewById(R.id.tv_zonename);
        tv_renwu=(TextView) findViewById(R.id.tv_rw_count);
        tv_chengyuan=(TextView) findViewById(R.id.tv_cy_count);
        lv_lf=(ListView) findViewById(R.id.lv_lf);
        bt_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Leifeng.this.finish();
            }

        });
    }
    /*
     *
     * 更新用户本地json文件
     */
    private void UpdateFile(){
        // Loads the encoded task list stored under /linb/list/ for userid. For each task whose
        // user_id matches a ranked user, it copies that user's nickname and avatar, stores a sex
        // of "1", or "0" for any other value, and writes the list back. The outer loop repeats
        // this whole pass once per ranked user, so an empty ranking does nothing. A missing file,
        // empty content or a null parsed list returns at once.
        List<Task> tlist;
        String userstring="";
        for(int i=0;i<paiming.size();i++){
            try{
                List<String>touser=new ArrayList<String>();
                // The existence check builds the name userid + "lists.txt"; reading and writing go
                // through MessageTools with the directory and userid.
                File file=new File(Environment.getExternalStorageDirectory()+"/linb/list/"+userid+"lists.txt");
                if(file.exists()){
                    userstring= MessageTools.Input(Environment.getExternalStorageDirectory()+"/linb/list/",userid);
                    if(!userstring.equals("")){
                        tlist=MessageTools.getTTask(Base64.decode(userstring));
                        if(tlist!=null){
                            for(int j=0;j<paiming.size();j++){
                                for(int k=0;k<tlist.size();k++){
                                    if(tlist.get(k).getUser_id().equals(paiming.get(j).getUserid())){
                                        tlist.get(k).setNickname(paiming.get(j).getNickname());
                                        tlist.get(k).setHeadimg(paiming.get(j).getHeadimgurl());
                                        if(paiming.get(j).getSex().equals("1")){
                                            tlist.get(k).setSex("1");
                                        }else{
                                            tlist.get(k).setSex("0");
                                        }

                                    }
                                }
                            }
                            // Writes back even when no task matched, re-encoding the same list.
                            MessageTools.Output(Environment.getExternalStorageDirectory()+"/linb/list/", Base64.encode(MessageTools.getJson(tlist)), userid);
                        }else{
                            return;
                        }

                    }else{
                        return;
                    }
                }else{
                    return;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    //注销广播
    @Override
    protected void onDestroy() {
        // Skips unregistering if no receiver was created.
        if(bcReceiver!=null){
           unregisterReceiver(bcReceiver);
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//按下手机后退按钮关闭当前界面
        // Only the key-down action closes the screen; returning true consumes the key, so the
        // default back handling does not also run.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
