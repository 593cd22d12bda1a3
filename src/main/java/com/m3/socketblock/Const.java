/*
 * Holds fixed settings for a socket connection plus a set of string keys prefixed BC_. Host and
 * port come from AppConstant. The connect and read timeouts are in milliseconds (1 * 60 * 1000 =
 * 60000, one minute each), while the heartbeat and reconnect intervals are in seconds. Most BC_
 * keys spell out their own constant name, but a few carry different text, so callers should always
 * refer to the constant rather than retype the string.
 */
package com.m3.socketblock;

import com.m3.constant.AppConstant;

public class Const {

    /**
     * Copied from AppConstant, so the server address and port are changed there, not here.
     */
    public static final String SOCKET_SERVER = AppConstant.HOST;

    public static  final  int SOCKET_PORT=AppConstant.PORT;
    /** 连接超时 */
    public static final int SOCKET_TIMEOUT = 1 * 60 * 1000;
    /** 读取超时 */
    public static final int SOCKET_READ_TIMEOUT = 1 *60 * 1000;
    /** Socket心跳间隔（秒） */
    public static final int SOCKET_HEART_SECOND = 30;
    /** Socket断开后间隔重连的时间（秒） */
    public static final int SOCKET_SLEEP_SECOND = 3;


    /** 登陆 */
    public static final String BC_Login = "BC_Login";
    /** 注册页窗口 */
    public static final String BC_InputMessage = "BC_InputMessage";
    /** 填写密码（重置密码） */
    public static final String BC_Inputphone = "BC_Inputphone";
    /** 确认密码 */
    public static final String BC_InputPassword = "BC_Inputassword";
    /** 忘记密码验证码 */
    public static final String BC_ForgetPin = "BC_ForgetPin";
    /** 忘记密码粘贴码 */
    public static final String BC_ForgetChange = "BC_ForgetChange";
    /** 信息中心 */
    public static final String BC_Center = "BC_Center";
    /** 任务历史 */
    public static final String BC_Renwuhistory = "BC_Renwuhistory";
    /** 我的钱包主页 */
    public static final String BC_Qianbao = "BC_Qianbao";
    /** 提现 */
    public static final String BC_TIXIAN = "BC_TIXIAN";
    /** 充值 */
    public static final String BC_CHONGZHI = "BC_CHONGZHI";
    /** 设置 */
    public static final String BC_Setting = "BC_Setting";
    /** 安全设置 */
    public static final String BC_Anquan = "BC_Anquan";
    /** 修改密码 */
    public static final String BC_ChangePin = "BC_ChangePin";

    /** 修改电话换新验证码 */
    public static final String BC_Changezone = "BC_Changeaone";
    /** 更换邮箱 */
    public static final String BC_ChangeEmail = "BC_ChangeEmail";
    /**
     * Its value matches its name exactly, unlike BC_Changezone just above, whose text is
     * "BC_Changeaone".
     */
    public static final String BC_ChangePhone = "BC_ChangePhone";

    /** 反馈 */
    public static final String BC_Feedback = "BC_Feedback";
    /** 关于 */
    public static final String BC_Describe = "BC_Describe";
    /** 邀请码 */
    public static final String BC_Yaoqing = "BC_Yaoqing";
    /** 雷锋日志 */
    public static final String BC_Leifeng = "BC_Leifeng";
    /** 修改性别 */
    public static final String BC_Changesex = "BC_Changesex";
    /** 修改昵称 */
    public static final String BC_Changenickname = "BC_Changenickname";

    /** 支付界面 */
    public static final String BC_PayMoney = "BC_PayMoney";

    /** 结算界面 */
    public static final String BC_TaskMoney = "BC_TaskMoney";
    /** 筛选界面 */
    public static final String BC_Choosexingzuo = "BC_Choosexingzuo";
    /**
     * This and the next three keys sit under the same filter-screen heading as BC_Choosexingzuo.
     * Each value equals its constant name.
     */
    public static final String BC_Chooseage = "BC_Chooseage";
    public static final String BC_Chooseyhq = "BC_Chooseyhq";
    public static final String BC_Choosejob = "BC_Choosejob";
    public static final String BC_Chooseaihao = "BC_Chooseaihao";


    /** 消息 */
    public static final String BC_Messages = "BC_Messages";
    /** 发布一口价 */
    public static final String BC_Payfixmoney = "BC_Payfixmoney";

    /** 组件跳转 */
    public static final String BC_WECHATPAY = "BC_WECHATPAY";
    /**
     * Grouped under the component-jump heading together with BC_WECHATPAY and BC_Taskshow.
     */
    public static final String BC_ADDPAY = "BC_ADDPAY";
    public static final String BC_Taskshow = "BC_Taskshow";
    /*****
     * 个人页
     * */
    public static final String BC_Geren = "BC_Geren";
    /*****
     * 城市列表
     * **/
    public static final String BC_Citylist = "BC_Citylist";

    /**
     * 测试界面
     */

    public static final String BC_Puttask = "BC_Puttask";

    /**
     * Unlike its neighbours, this key has no description of its own. Its value is its name.
     */
    public static final String BC_Takeorder = "BC_Takeorder";

    public static final String BC_Pingjia = "BC_Pingjia";


    /**
     * Like the keys around it, this one's string is identical to its constant name.
     */
    public static final String BC_Zichan = "BC_Zichan";

    public static final String BC_Near = "BC_Near";
    public static final String BC_Fahongbao = "BC_Fahongbao";
    /**
     * The constant name and its text differ: the string is "BC_OrderList". Code that matches on
     * the text must use that spelling.
     */
    public static final String BC_OrderCenter = "BC_OrderList";
    public static final String BC_Userpage = "BC_Userpage";


    /**
     * These three keys are named after activity classes. Their values repeat those names exactly.
     */
    public static final String BC_MainActivity = "BC_MainActivity";
    public static final String BC_SplashActivity = "BC_SplashActivity";
    public static final String BC_ChooseServiceItemActivity = "BC_ChooseServiceItemActivity";


    /**
     * The stored text is "BC_WaitingOeder", not the constant name, so matching on the literal must
     * use that exact spelling.
     */
    public static final String BC_WaitingOrder = "BC_WaitingOeder";


    /**
     * The value equals the constant name.
     */
    public static final String BC_NewOrder = "BC_NewOrder";


    /**
     * The last key in the class. Its text is identical to its name.
     */
    public static final String BC_ShowOrder = "BC_ShowOrder";


}
