package com.calrafen.fastinfo.urlcontains;

/** url常量类
 */
public class UrlConstants {
	/** 服务器地址(整个基础url), 可用系统属性fastinfo.server设置*/
	public static final String IP = System.getProperty("fastinfo.server", "https://203.0.113.10/xiner/web/home/index.php/index/");
	/** 用户登录*/
	public static final String USER_LOGIN_URL = IP + "login?";
	/** 用户登出*/
	public static final String USER_LOGOUT_URL = IP + "loginout?";
	/** 用户免费注册*/
	public static final String USER_REGIST_URL = IP + "basicregist?";
	/** 获取验证码*/
	public static final String USER_GETVC_URL = IP + "sendcode?";
	/** 获取城市*/
	public static final String USER_GETCITYLIST_URL = IP + "citylist?";
	/** 用户验证验证码*/
	public static final String USER_VVC_URL = IP + "rightcode?";
	/** 验证旧密码*/
	public static final String USER_V_OLDPWD_URL = IP + "pwdiftrue?";
	/** 用户忘记密码*/
	public static final String USER_FORGETPWD_URL = IP + "forget?";
	/** 登陆后用户修改密码*/
	public static final String USER_MODIFYPWD_URL = IP + "updatepwd?";
	/** 用户实名双证认证*/
	public static final String USER_AUTHENTICATION_URL = IP + "realname?";
	/** 用户变更信用（个人诚信）*/
	public static final String USER_PERSONINTEGRITY_URL = IP + "cerityinfo?";
	/** 登陆后修改用户信息*/
	public static final String USER_MODIFYUSERINFO_URL = IP + "updateuserinfo?";
	/** 用户修改手机号*/
	public static final String USER_MODIFYMOBILE_URL = IP + "updatemobile?";
	/** 修改推送方式（APP）*/
	public static final String USER_MODIFYPUSHSTYLE_URL = IP + "setpushstyle?";
	/** 意见反馈*/
	public static final String USER_FEEDBACK_URL = IP + "fankui?";
	/** 获取个人信息*/
	public static final String USER_USERINFO_URL = IP + "userinfo?";
	/** 回复信息*/
	public static final String USER_REPLY_URL = IP + "replayinfo?";
	/** 附近单*/
	public static final String USER_NEARBY_URL = IP + "indexlist?";
	/** 进行中信单表（台主）*/
	public static final String USER_JXR_URL = IP + "indexinfo2";
	/** 即将回单（业务员）*/
	public static final String USER_YJHXQY_URL = IP + "indexinfo?";
	/** 用户抢单*/
	public static final String USER_GRABBILL_URL = IP + "createmark?";
	/** 用户我的账务*/
	public static final String USER_MYACCOUNT_URL = IP + "mymoney?";
	/** 用户提现*/
	public static final String USER_EXTRACTIONCASH_URL = IP + "getmoney?";
	/** 用户收入明细*/
	public static final String USER_INCOME_URL = IP + "mypaylist?";
	/** 用户充值*/
	public static final String USER_RECHARGE_URL = IP + "pay?";
	/** 用户我的消息*/
	public static final String USER_MYNEWS_URL = IP + "mymessage?";
	/** 用户单条删除我的消息*/
	public static final String USER_CLEANMYNEWS_URL = IP + "delmymessage?";

	/**
	 * 信单
	 */
	/** 我的信单（进行中）*/
	public static final String INDENT_PROCESSING_URL = IP + "myorderinfo?";
	/** 我的信单（提交）*/
	public static final String INDENT_URL = IP + "myorderlist?";
	/** 我的信单（交易成功）*/
	public static final String INDENT_TRANSACTION_URL = IP + "successorder?";
	/** 我的信单（交易失败）*/
	public static final String INDENT_FAILURE_URL = IP + "orderedinfo?";
	/** 发布信单（加急单）*/
	public static final String ISSUE_EMERGENCY_URL = IP + "careateorder?";
	/** 发布信单（搜索单）*/
	public static final String ISSUE_SEARCH_URL = IP + "careateorder1?";
	/** 取消信单（提交未通过审核）*/
	public static final String INDENT_CANCEL_URL = IP + "canclemorder?";
	/** 推送次数（加急单）*/
	public static final String INDENT_PUSHTIME_URL = IP + "pushtime?";
	/** 回复获取信件和个人信息*/
	public static final String INDENT_REPLAY_URL = IP + "replayinfo2?";
	/** 我的信单-交易成功-点击交易信单*/
	public static final String INDENT_SINGLE_TRANSACTION_URL = IP + "successorder2?";
	/** 我的信单-交易失败-点击交易信单*/
	public static final String INDENT_SINGLE_FAILURE_URL = IP + "failorderinfo?";
	/** 我的信单-交易成功-点击交易信单-点击信单详情*/
	public static final String INDENT_SINGLE_URL = IP + "successorder2?";
	/** 条目进入-信单回复*/
	public static final String INDENT_CERITYINFO_URL = IP + "cerityinfo?";
	/** 条目进入-信单回复-上报*/
	public static final String INDENT_REPORT_URL = IP + "reportsb?";
	/** 信单回复信息录入*/
	public static final String INDENT_HANDREPLAY_URL = IP + "handlereply?";
	/** 回复-信单录入-发送*/
	public static final String INDENT_SEND_SINCERITY_URL = IP + "commentother?";
    /** 微信支付*/
    public static final String USER_WEIXINZHIFU_URL = IP + "umpmpay?";
    /** 支付宝支付*/
    public static final String USER_ZHIFUBAO_URL = IP + "alipay?";

    /**
     * 信息发布
     */
    /** 进入信息发布界面，获取话题列表*/
    public static final String DIFFUSE_COMPANY_URL = IP + "topiclist?";
    /** 获取话题详情*/
    public static final String DIFFUSE_COMPANY_DETAILS_URL = IP + "topicinfo?";
    /** 获取成功件*/
    public static final String DIFFUSE_SUCCESSFUL_URL = IP + "successlist?";

}
