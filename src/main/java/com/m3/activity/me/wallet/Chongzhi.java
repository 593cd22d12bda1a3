/*
 * Recharge screen that checks the amount typed by the user and opens ChongzhiPay with it. The pay
 * button runs the checks in order and stops at the first failure with a toast. The on-screen back
 * button returns to Qianbao, while the hardware back key only closes this screen.
 */
package com.m3.activity.me.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.m3.activity.BaseActivity;
import com.m3.activity.R;
import com.m3.tools.Tool;

/**
 * 类名：Chongzhi
 *
 * 描  述 充值界面
 */
public class Chongzhi extends BaseActivity {
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chongzhi);
        Tool.updateApp();
        instance = this;

        Button back = (Button) this.findViewById(R.id.bt_chongzhi_back);
        final EditText et_money = (EditText) this.findViewById(R.id.et_chongzhi_money);
        Button bt_zhifu = (Button) this.findViewById(R.id.bt_cz);
        bt_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is used unchanged for every check and is passed on as is.
                String addmoney=et_money.getText().toString();
                if(addmoney.equals("")||addmoney.equals("0")){
                    Tool.showToast(Chongzhi.this,"您还没有输入金额");
                    return;
                }
                else if(addmoney.length()>6){
                    Tool.showToast(Chongzhi.this,"单次交易金额最大为10000元，请您重新输入赏金金额。");
                    return;
                }
                else if(Integer.parseInt(addmoney)>10000){
                    Tool.showToast(Chongzhi.this,"单次交易金额最大为10000元，请您重新输入赏金金额。");
                    return;
                }
                else if(Integer.parseInt(addmoney)<1||Integer.parseInt(addmoney)>10000){
                    Tool.showToast(Chongzhi.this,"请输入有效金额,单次充值金额为1-10000元。");
                    return;
                }else {
                    Intent intent = new Intent(Chongzhi.this,ChongzhiPay.class);
                    // The amount travels as the entered string, not as a number.
                    intent.putExtra("money",addmoney);
                    startActivity(intent);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Qianbao explicitly rather than relying on the back stack.
                Intent intent = new Intent(Chongzhi.this, Qianbao.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the on-screen button, this closes the screen without starting Qianbao.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
