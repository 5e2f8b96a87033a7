/*
 * Holds the signed-in user's profile as public string fields, with getters and setters for part of
 * them. It covers identity, contact details, two credit scores, verification state and three named
 * areas, each with an address and a coordinate pair. ComplaintActivity and IndentDetailActivity
 * load it from SharedPreferencesUtil and take uid and token from it to sign their requests.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 登录用户信息
 * SharedPreferencesUtil按字段名反射读写, 所以字段都是public String
 */
public class UserInfoBean {

	/**
	 * Age and birthday are stored independently; setting one does not update the other.
	 */
	public String age; // 年龄
	public String birthday; // 生日
	public String devicetoken; // 设备推送id
	public String face; // 头像地址
	public String getcerity; // 接单诚信
	public String icnum; // 身份证号
	public String id; // 用户id
	public String image; // 身份证照片地址
	public String mobile; // 手机号
	public String money; // 余额
	public String name; // 昵称
	public String sendcerity; // 发单诚信
	/**
	 * Kept as the text "1" or "0", so comparisons must be against strings, matching how order
	 * details encode the sex of a missing person.
	 */
	public String sex; // 性别 1男 0女
	public String time; // 注册时间
	public String rname; // 真实姓名
	public String rface; // 实名头像地址
	/**
	 * token and uid travel together: every request shown here puts both into its parameter map.
	 */
	public String token; // 登录token
	public String uid; // 登录uid
	public String authenticationFlag; // 认证状态 0未认证 1审核中 2已认证 3认证失败
	public String lifeAddress; // 生活区域
	/**
	 * Coordinates stay as strings with no range check; each lng and lat pair belongs to the
	 * address field just above it, and the work and activity areas follow the same layout.
	 */
	public String lifeLng;
	public String lifeLat;
	public String workAddress; // 工作区域
	public String workLng;
	public String workLat;
	public String activityAddress; // 活动区域
	public String activityLng;
	public String activityLat;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getGetcerity() {
		return getcerity;
	}

	public void setGetcerity(String getcerity) {
		this.getcerity = getcerity;
	}

	public String getIcnum() {
		return icnum;
	}

	public void setIcnum(String icnum) {
		this.icnum = icnum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSendcerity() {
		return sendcerity;
	}

	public void setSendcerity(String sendcerity) {
		this.sendcerity = sendcerity;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getRface() {
		return rface;
	}

	public void setRface(String rface) {
		this.rface = rface;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAuthenticationFlag() {
		return authenticationFlag;
	}

	public void setAuthenticationFlag(String authenticationFlag) {
		this.authenticationFlag = authenticationFlag;
	}

	public void setLifeAddress(String lifeAddress) {
		this.lifeAddress = lifeAddress;
	}

	public void setLifeLng(String lifeLng) {
		this.lifeLng = lifeLng;
	}

	public void setLifeLat(String lifeLat) {
		this.lifeLat = lifeLat;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public void setWorkLng(String workLng) {
		this.workLng = workLng;
	}

	public void setWorkLat(String workLat) {
		this.workLat = workLat;
	}

	public void setActivityAddress(String activityAddress) {
		this.activityAddress = activityAddress;
	}

	public void setActivityLng(String activityLng) {
		this.activityLng = activityLng;
	}

	public void setActivityLat(String activityLat) {
		this.activityLat = activityLat;
	}
}
