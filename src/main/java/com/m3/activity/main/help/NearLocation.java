/*
 * Shows a pull-to-refresh list of tasks near the device. A one-shot AMap location fix gives the
 * coordinates and city. These start a POI search for residential communities within 5 km, and the
 * names found trigger a first load. Each refresh or load-more sends command 4011 with the city and
 * a page counter over the Netty client from a background thread, and the reply comes back as a
 * "BC_Near" broadcast. UpdateNear decodes it into task and user lists and hands them to a handler,
 * which replaces or extends the lists shared with the adapter according to the current mode.
 */
package com.m3.activity.main.help;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.activity.task.TaskShow;
import com.m3.baseadapter.NearAdapter;
import com.m3.constant.AppConstant;
import com.m3.pojo.Task;
import com.m3.pojo.User;
import com.m3.tools.Base64;
import com.m3.tools.MessageTools;
import com.m3.tools.StringFactory;
import com.m3.tools.Tool;
import com.m3.view.AutoListView;
import com.sky.netty.NettyClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************
 * 附近小区
 **************/
public class NearLocation extends BaseActivity implements PoiSearch.OnPoiSearchListener,AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
    private AutoListView lv_near;
    /**
     * Built in initView over the task and user lists; the handler changes those same lists and
     * then notifies it.
     */
    private NearAdapter adapter;

    private BroadcastReceiver bcReceiver;
    /**
     * Last accepted POI result, kept only when its query matches the current one.
     */
    private PoiResult poiResult; // poi返回的结果
    /**
     * Backing lists shared with the adapter. They are created in initView and must exist before
     * the handler gets its first message.
     */
    private List<Task> task;
    private List<User> user;
    /**
     * Mode of the pending load: 0 is refresh, 1 is load more. onRefresh and onLoad set it, and
     * each handler message copies it. It starts at 0, so the first load started by the POI search
     * is handled as a refresh.
     */
    private int what;
    /**
     * Filled by the location callback and used as the centre of the POI search.
     */
    private double geoLat;
    private double geoLng;
    /**
     * cityCode limits the POI query, while city is what the 4011 request carries.
     */
    private String cityCode;
    /**
     * Replaced on each search; onPoiSearched drops results whose query differs from it.
     */
    private PoiSearch.Query query;
    /**
     * String forms of up to 20 POIs from the latest search, cleared before each refill.
     */
    private ArrayList<String> names=new ArrayList<String>();
    /**
     * Page counter sent with each request. A refresh sets it to 1 and each load-more adds 1, so a
     * refresh followed by two loads sends 1, 2 and 3.
     */
    private int flag=0;
    /**
     * Current community name from the zname extra; getData drops the trimmed name that equals it.
     */
    private String cname="";


    public static Context s_context;
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near);
        s_context = this;
        AppConstant.s_context = this;
        regBroadcast();

        Intent intent=getIntent();
        cname=intent.getStringExtra("zname");

        // Runs once for the single requested fix. On error code 0 it stores the position and
        // starts the POI search; otherwise it only logs. A null location is ignored.
        locationlistener = new AMapLocationListener(){
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation != null
                            && aMapLocation.getErrorCode() == 0) {
                        geoLat = aMapLocation.getLatitude();
                        geoLng = aMapLocation.getLongitude();
                        cityCode = aMapLocation.getCityCode();
                        city=aMapLocation.getCity();
                        SearchNearby();
                    } else {
                        String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                        Log.e("AmapErr", errText);
                    }
                }
            }
        };
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(locationlistener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //开启 wifi 模块，进行主动的扫描
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔
        mLocationOption.setInterval(-1);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // initView must run before the handler receives a message, because it creates the lists
        // the handler fills.
        initView();
    }
    //初始化广播接收者
    private void regBroadcast() {
        //广播接收者实现
        bcReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty or missing reply shows the network error toast but is still passed to
                // the parser, and the exception that follows is caught below.
                final String result=intent.getStringExtra("response");
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if(result==null||result.equals("")){
                                          Tool.showToast(NearLocation.this,getString(R.string.neterror));
                                      }
                                      try {
                                          JSONObject jsonobj=new JSONObject(result);
                                          String command=jsonobj.getString("command");
                                          // Only command 4011 is handled; other commands on this
                                          // action are ignored.
                                          if(command.equals("4011")){
                                              UpdateNear(result);//跟新现在任务列表
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                          return;
                                      }catch (Exception e){
                                          e.printStackTrace();
                                      }

                                  }
                              }
                );

            }
        };

        IntentFilter intentToReceiveFilter=new IntentFilter();
        intentToReceiveFilter.addAction("BC_Near");
        registerReceiver(bcReceiver, intentToReceiveFilter);
    }


    /**
     * Created in onCreate; onStop stops it and onDestroy releases it, both without a null check.
     */
    private AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationListener locationlistener;
    //加载小区更新
    private void UpdateCityNear(String result) {

        // Decodes the Base64 object into tasks and users and posts them to the handler under the
        // current mode, with the same steps as UpdateNear.
        try {
            Map<String,List>map=new HashMap<String, List>();

            JSONObject jobj=new JSONObject(result);
            String object=jobj.getString("object");

            Log.i("TAG", "near1:" + Base64.decode(object));

            List<Task>tasks=MessageTools.getNear(Base64.decode(object));
            List<User>users=MessageTools.getNearUser(Base64.decode(object));
            map.put("messagelist", tasks);
            map.put("users", users);
            Message msg=handler.obtainMessage();
            msg.what=what;
            msg.obj=map;
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //附近返回任务
    private void UpdateNear(String result) {

        // Decodes the reply's Base64 object twice, once for tasks and once for users. It packs
        // both into a map under messagelist and users and posts it to the handler with the current
        // mode. On a parse failure the error is printed and nothing is posted, so the list's
        // refresh or load indicator is not completed.
        Map<String,List>map=new HashMap<String, List>();
        try {
            JSONObject jobj=new JSONObject(result);
            String object=jobj.getString("object");

            Log.i("TAG", "near2:" + Base64.decode(object));

            List<Task>tasks=MessageTools.getNear(Base64.decode(object));
            List<User>users=MessageTools.getNearUser(Base64.decode(object));
            map.put("messagelist", tasks);
            map.put("users", users);
            Message msg=handler.obtainMessage();
            msg.what=what;
            msg.obj=map;
            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //加载加载更多返回数据线程
    private void loadData(final int what) {
        // getData builds JSON and sends it over the network, so it runs off the UI thread; its
        // returned map is discarded here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData(what);
            }
        }).start();
    }
    private String city;
    /**
     * JSONArray.remove, used below, needs API level 19, which the NewApi suppression covers.
     */
    @SuppressLint("NewApi")
    public Map<String,List> getData(int what){
        // The returned map is always empty; the data arrives through the BC_Near broadcast.
        Map<String,List>map=new HashMap<String, List>();
        if(what==1){//加载更多
            flag++;
        }else{//刷新
            flag=1;
        }
        try {
            // Each POI name is wrapped in its own object so the trimming loop can rewrite it in
            // place.
            JSONArray jsonarr=new JSONArray();
            JSONObject jsonobj;
            for(int i=0;i<names.size();i++){
                jsonobj=new JSONObject();
                jsonobj.put("name",names.get(i));
                jsonarr.put(jsonobj);
            }
            for(int j=0;j<jsonarr.length();j++){
                String cname=jsonarr.getJSONObject(j).getString("name");
                String nname="";
                // Markers that end the core community name: digits, ASCII and full-width opening
                // brackets, uppercase letters and the four gate names.
                String[]strs={"0","1","2","3","4","5","6","7","8","9","(","（","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
                        "东门","西门","南门","北门"};
                for(int i=0;i<strs.length;i++){
                    int x=cname.indexOf(strs[i]);
                    // An index below 1 means the marker is absent or starts the name, and the name
                    // is kept whole. Otherwise it is cut before the marker, so a marker found at
                    // index 4 keeps the first 4 characters; the next marker looks at the cut name.
                    if(x<1){
                        nname=cname;
                    }else {
                        CharSequence csrq=cname.subSequence(0,x);
                        nname=csrq.toString();
                    }
                    jsonarr.getJSONObject(j).put("name",nname);
                    cname=nname;
                }
            }
            // Removes duplicates left after trimming and keeps the first occurrence. For each i,
            // later entries are scanned from the end downward, so a removal never shifts an index
            // still to be checked. For example, 翠湖苑2期 and 翠湖苑3期 both trim to 翠湖苑, and only the
            // first stays.
            for (int i = 0; i < jsonarr.length() - 1; i++) {
                for (int j = jsonarr.length() - 1; j > i; j--) {

                    if (jsonarr.getJSONObject(i).getString("name").equals(jsonarr.getJSONObject(j).getString("name"))) {
                        jsonarr.remove(j);
                    }
                }
            }
            // Here cname is the field again, because the variable of the same name is scoped to
            // the trimming loop. The first entry matching the current community is dropped.
            for(int i=0;i<jsonarr.length();i++){
                if(jsonarr.getJSONObject(i).getString("name").equals(cname)){
                    jsonarr.remove(i);
                    break;
                }
            }


            JSONObject jsonobj2=new JSONObject();
            jsonobj2.put("type", "106");
            jsonobj2.put("token", AppConstant.userTOKEN);
            jsonobj2.put("user_id", AppConstant.userID);

            jsonobj2.put("command", "4011");
            // The request carries the city and the page counter, built by StringFactory and
            // Base64-encoded.
            jsonobj2.put("object", Base64.encode(StringFactory.connectstr_Near15(city,flag)));
            System.out.println(flag+"----------------------");
            // The send does not wait for a reply, and flag has already advanced even if the send
            // fails.
            NettyClient.sendMsg((jsonobj2.toString() + AppConstant.conn).getBytes());

            return map;

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }


    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            if(msg.obj==null){
                Tool.showToast(NearLocation.this,getString(R.string.neterror));
            }else{
                Map<String,List>map=(Map<String, List>)msg.obj;
                // The casts require the lists from MessageTools to be ArrayLists; a null list
                // makes addAll below throw.
                List< Task> tasks = (ArrayList<Task>) map.get("messagelist");
                List<User> users = (ArrayList<User>) map.get("users");

                switch (msg.what) {
                    // A refresh clears and refills the shared lists in place, which keeps the
                    // adapter's references valid; load-more appends to them.
                    case 0://刷新
                        lv_near.onRefreshComplete();
                        task.clear();
                        task.addAll(tasks);
                        user.clear();
                        user.addAll(users);
                        break;
                    case 1://加载更多
                        lv_near.onLoadComplete();
                        task.addAll(tasks);
                        user.addAll(users);
                        break;
                    default:
                        break;
                }
                // The size of the page just received is passed to the list view, even when the
                // mode is unknown.
                lv_near.setResultSize(tasks.size());
                adapter.notifyDataSetChanged();
            }
        }
    };

    //初始化界面
    private void initView() {
        Button near_back=(Button) findViewById(R.id.bt_near_back);
        TextView tv_nearup=(TextView) findViewById(R.id.tv_nearup);
        lv_near=(AutoListView) findViewById(R.id.lv_near);
        // These are the same objects the adapter reads and the handler fills; assigning new lists
        // elsewhere would leave the adapter showing the old ones.
        task=new ArrayList<Task>();
        user=new ArrayList<User>();
        adapter=new NearAdapter(task,user,this);
        lv_near.setAdapter(adapter);

        lv_near.setOnRefreshListener(this);
        lv_near.setOnLoadListener(this);
        near_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NearLocation.this.finish();
            }
        });
        lv_near.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are offset by one, so position p opens task p-1; position 0 (the
                // pull header) and task.size()+1 (the row after the last task) open nothing. For
                // example, with 3 tasks, rows 1 to 3 open tasks and rows 0 and 4 are skipped.
                if(position!=0&&position!=task.size()+1){
                    Intent intent=new Intent(NearLocation.this,TaskShow.class);
                    intent.putExtra("id", task.get(position-1).getId());
                    startActivity(intent);
                }
            }
        });
    }
    /*
     * 获取周边地理位置,并加入网络请求任务
     */
    private void SearchNearby(){
        //构造 PoiSearch 对象，并设置监听
        query = new PoiSearch.Query("住宅小区","小区",cityCode);
        // One page of 20, matching the 20-name cap in onPoiSearched.
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        //周边搜索的中心点和搜索范围，其中半径范围的单位是米
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(geoLat, geoLng), 5000));
        //设置监听，查询结果通过 onPoiSearched() 方法回调。
        poiSearch.setOnPoiSearchListener(this);
        //开始 POI 搜索
        poiSearch.searchPOIAsyn();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        // Stops location updates when the screen is hidden; the client is released only in
        // onDestroy.
        mLocationClient.stopLocation();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        if(bcReceiver!=null){
         unregisterReceiver(bcReceiver);
        }
        mLocationClient.onDestroy();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//按下手机后退按钮关闭当前界面
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoad() {
        // The mode is stored before the background load starts, so the handler message for the
        // reply carries it.
        what=1;
        loadData(1);
    }
    @Override
    public void onRefresh() {
        what=0;
        loadData(0);
    }
    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Codes other than 0 only show a toast. A result is used only with code 0 and a query
        // equal to the current one.
        if (rCode == 27) {
            Tool.showToast(this,getString(R.string.neterror));
        } else if (rCode == 32) {
            Tool.showToast(this,"key验证无效！");
        } else if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条

                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    names.clear();
                    if(poiItems!=null&&poiItems.size()>0){
                        int x=0;
                        // Caps the names at 20; a result of 35 items keeps the first 20.
                        if(poiItems.size()>20){
                            x=20;
                        }else{
                            x=poiItems.size();
                        }
                        for(int i=0;i<x;i++){
                            // Each name is the string form of the PoiItem.
                            names.add(""+String.valueOf(poiItems.get(i)));
                        }
                        // Starts a refresh load only when at least one POI was found; with none,
                        // the list is left as it is.
                        loadData(0);
                    }
                }
            }
        } else {
            Tool.showToast(this,"未知错误，请稍后重试!错误码为" + rCode);
        }
    }
}
