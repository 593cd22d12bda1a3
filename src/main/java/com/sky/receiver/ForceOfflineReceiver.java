/*
 * On the broadcast, unbinds the push alias for AppConstant.PHONE and shows a non-cancelable dialog
 * from my_alert_dialog saying the account was logged in on another device. Its button finishes
 * every tracked Activity, opens Login and dismisses the dialog.
 */
package com.sky.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.m3.activity.ActivityCollector;
import com.m3.activity.R;
import com.m3.activity.login.Login;
import com.m3.constant.AppConstant;

public class ForceOfflineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( final Context context, Intent intent ) {
        PushManager.getInstance().unBindAlias(context, AppConstant.PHONE,false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog,null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The system alert window type lets the dialog appear from a receiver's context, which has
        // no Activity window.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
        Button bt = (Button) view.findViewById(R.id.my_alert_dialog_positivebtn);
        TextView titleView = (TextView)view.findViewById(R.id.mydialog_title);
        titleView.setText("警告");
        TextView messageView = (TextView)view.findViewById(R.id.mydialog_tv);
        messageView.setText("您的账号在另一台移动设备上登录，您被强制下线...");

        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityCollector.finishAll(); // 销毁所有Activity
                Intent i = new Intent(context,Login.class);
                // A receiver's context is not an Activity, so starting one from it needs a new
                // task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                alertDialog.dismiss();
            }
        });


    }

}
