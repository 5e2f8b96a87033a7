/*
 * Turns JSON text returned by the server into lists of beans for display: companies, orders,
 * people, replies and integrity comments. Each public static method parses its whole input and
 * builds one bean per array element, except that the reply parsers add several beans per element.
 * Where a time field is read, it turns Unix seconds into either a date string or a relative age
 * label. The methods share no state and can be called in any order. A JSONException stops the
 * parse and the beans built up to that point are returned; a non-numeric time or distance throws
 * NumberFormatException, which is not caught here.
 */
package com.calrafen.fastinfo.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.calrafen.fastinfo.Bean.CaseBean;
import com.calrafen.fastinfo.Bean.DiffuseCompanyBean;
import com.calrafen.fastinfo.Bean.ReplayBean;
import com.calrafen.fastinfo.Bean.SincerityBean;
import com.calrafen.fastinfo.Bean.SinglePeopleBean;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiffuseFragmentUitl {
	/**
	 * Expects a top-level JSON array whose elements carry id as an int, plus text and time. The
	 * time becomes a year-month-day string with no zero padding, so the fifth day of the third
	 * month ends in -3-5.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<DiffuseCompanyBean> parserCompany(String str) {
		List<DiffuseCompanyBean> list=new ArrayList<DiffuseCompanyBean>();
		try {
			JSONArray array=new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				int Id=object.getInt("id");
				String Text=object.getString("text");
				String time3 = object.getString("time");
				long lt3 = Integer.parseInt(time3);
				// lt3 is a long, so multiplying the seconds by 1000 to get milliseconds is done in
				// long arithmetic and does not wrap at the int range.
				Date date3 = new Date(lt3 * 1000);
		        Log.e("date", date3 + "");
		        
		        // Calendar.getInstance uses the device's default time zone, so the same timestamp
		        // can fall on a different day on devices in other zones.
		        Calendar mycal = Calendar.getInstance();
		        mycal.setTime(date3);
		        int mYear = mycal.get(Calendar.YEAR);
		        // Calendar.MONTH counts from 0, hence the +1 to get 1 to 12.
		        int mMonth = mycal.get(Calendar.MONTH)+1;
		        int mDay = mycal.get(Calendar.DAY_OF_MONTH);
		        
		        String ymd=mYear+"-"+mMonth+"-"+mDay;
				DiffuseCompanyBean b = new DiffuseCompanyBean();
				b.setCompanyId(Id);
				b.setCompanyInfo(Text);
				b.setCompanyDate(ymd);
				list.add(b);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 解析成功订单的信息
	 * @param str 成功订单信息的json
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<CaseBean> parserSuccessful(String str) {
		// Reads a top-level array of orders; every field is read as a string, and distance and
		// time are then parsed as integers.
		List<CaseBean> list=new ArrayList<CaseBean>();
		// range and old only carry the current element's value; each iteration overwrites them
		// before they are used.
		String range="";
		String old="";
		try {
			JSONArray array=new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String id=object.getString("id");
				String address=object.getString("address");
				String image=object.getString("image");
				String type=object.getString("type");
				String time = object.getString("time");
				String oldrange=object.getString("distance");
				// The distance is divided by 1000, labelled km and rounded half-up to two
				// decimals. For example, 1234 gives 1.234, which rounds to "1.23km", while 1500
				// gives "1.5km" because the float's string form drops trailing zeros.
				float distance=Integer.parseInt(oldrange);
				BigDecimal   b   =   new BigDecimal(distance/1000);   
				float   f3   =   b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();   
				range=f3+"km";
				String money=object.getString("money");
				String state=object.getString("state");
				String ltime=object.getString("ltime");
		        long lt = Integer.parseInt(time);
		        Date date = new Date(lt * 1000);
		        Log.e("date", date + "");
		        Calendar mycal = Calendar.getInstance();
		        mycal.setTime(date);
		        Calendar latecal =Calendar.getInstance();
		        // The age is measured against the clock at parse time, so the same input gives
		        // different labels when parsed later.
		        long from = latecal.getTimeInMillis();
		        long to = mycal.getTimeInMillis(); 
		        // Integer division truncates: 7200 seconds ago gives hours 2 and days 0, while
		        // 90000 seconds ago gives hours 25 and days 1.
		        long hours= (from - to) / (1000 * 60 * 60);
		        long days= (from - to) / (1000 * 60 * 60*24);
				CaseBean beanitem = new CaseBean();
				beanitem.setId(id);
				beanitem.setAddress(address);
				beanitem.setDistance(range);
				beanitem.setImage(image);
				beanitem.setLtime(ltime);
				beanitem.setMoney(money);
				beanitem.setState(state);
				// A full day or more shows days, otherwise hours: the 90000-second case becomes
				// "1天前" and the 7200-second case "2小时前". A time in the future makes both counts
				// zero or negative, so the hours form is used.
				if (days >= 1) {
					old = days + "天前";
					beanitem.setTime(old);
				} else {
					old = hours + "小时前";
					beanitem.setTime(old);
				}
				beanitem.setType(type);
				list.add(beanitem);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Applies the same field mapping, distance rounding and age labelling as parserSuccessful to
	 * an order array of the same shape.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<CaseBean> parserIndent(String str) {
		List<CaseBean> list=new ArrayList<CaseBean>();
		String range="";
		String old="";
		try {
			JSONArray array=new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String id=object.getString("id");
				String address=object.getString("address");
				String image=object.getString("image");
				String type=object.getString("type");
				String time = object.getString("time");
				String oldrange=object.getString("distance");
				float distance=Integer.parseInt(oldrange);
				BigDecimal   b   =   new BigDecimal(distance/1000);   
				float   f3   =   b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();   
				range=f3+"km";
				String money=object.getString("money");
				String state=object.getString("state");
				String ltime=object.getString("ltime");
		        long lt = Integer.parseInt(time);
		        Date date = new Date(lt * 1000);
		        Log.e("date", date + "");
		        Calendar mycal = Calendar.getInstance();
		        mycal.setTime(date);
		        Calendar latecal =Calendar.getInstance();
		        long from = latecal.getTimeInMillis();
		        long to = mycal.getTimeInMillis(); 
		        long hours= (from - to) / (1000 * 60 * 60);
		        long days= (from - to) / (1000 * 60 * 60*24);
				CaseBean beanitem = new CaseBean();
				beanitem.setId(id);
				beanitem.setAddress(address);
				beanitem.setDistance(range);
				beanitem.setImage(image);
				beanitem.setLtime(ltime);
				beanitem.setMoney(money);
				beanitem.setState(state);
				if (days >= 1) {
					old = days + "天前";
					beanitem.setTime(old);
				} else {
					old = hours + "小时前";
					beanitem.setTime(old);
				}
				beanitem.setType(type);
				list.add(beanitem);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析服务器返回json中的“list”，返回人员列表
	 * @param str 服务器返回的json
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<SinglePeopleBean> parserSingle(String str) {
		// Unlike the order parsers, the input is an object and the people sit in its "list" array;
		// a missing "list" key throws JSONException, and the empty list is returned.
		List<SinglePeopleBean> list=new ArrayList<SinglePeopleBean>();
		try {
			JSONObject object_t = new JSONObject(str);
			JSONArray array = object_t.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				// This log line is written once per element, not once per parse.
				Log.e("有执行解析吗？？","我发布的，执行解析了，，，，（list已解析）");
				JSONObject object = array.getJSONObject(i);
				String uid=object.getString("uid");
				String name=object.getString("name");
				String mobile=object.getString("mobile");
				String face=object.getString("face");
				String getcerity=object.getString("getcerity");
				SinglePeopleBean beanitem = new SinglePeopleBean();
				beanitem.setUid(uid);;
				beanitem.setName(name);
				beanitem.setMobile(mobile);
				beanitem.setFace(face);
				beanitem.setGetcerity(getcerity);
				list.add(beanitem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析回复的内容
	 * @param str 回复内容的json
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<ReplayBean> parserReplay(String str) {
		// For each entry of "replyinfo", adds one bean for its single "othereply" object, then one
		// bean per element of its "myreply" array; the isme label records which side wrote each.
		Log.e("有执行解析吗？？","回复内容，执行解析了，，，，");
		List<ReplayBean> list=new ArrayList<ReplayBean>();
		try {
			//解析“replyinfo”
			JSONObject object = new JSONObject(str);
			JSONArray array = object.getJSONArray("replyinfo");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object_1 = array.getJSONObject(i);
				// Here "othereply" must be an object and "myreply" an array; if either is missing
				// or has the other type, JSONException ends the whole parse.
				JSONObject	object_2=object_1.getJSONObject("othereply");
				//解析图片数组
				JSONArray array1 = object_2.getJSONArray("image");
				String id=object_2.getString("id");
				String isme="抢单人回复";
				String text=object_2.getString("text");
				String videosec=object_2.getString("videosec");
				List<String> img=new ArrayList<String>();
				for (int j = 0; j < array1.length(); j++) {
					// Image entries are stored through toString, so numbers or nested JSON in the
					// array become their text form.
					img.add(array1.get(j).toString());
					Log.e("路径到底存了几个----",j+"--"+array1.get(j).toString());
				}
				String radio=object_2.getString("radio");
				ReplayBean beanitem = new ReplayBean();
				beanitem.setId(id);
				beanitem.setIsme(isme);
				beanitem.setText(text);
				beanitem.setRadio_file(radio);
				beanitem.setRadio_videosec(videosec);
				beanitem.setImg_file(img);
				// The bean is added before the myreply beans, so each entry's other-side reply is
				// directly followed by its own replies.
				list.add(beanitem);
				/**
				 * 解析我的回复
				 */
				JSONArray array2 = object_1.getJSONArray("myreply");
				for (int k = 0; k < array2.length(); k++) {
					Log.e("我的回复----",k+"--"+array2.getJSONObject(k));
					JSONObject object_3 = array2.getJSONObject(k);
					//解析我的回复的图片数组
					JSONArray array_my = object_3.getJSONArray("image");
					String myid=object_3.getString("id");
					String myisme="我的回复";
					String mytext=object_3.getString("text");
					String myradio=object_3.getString("radio");
					String myvideosec=object_3.getString("videosec");
					List<String> myimg=new ArrayList<String>();
					for (int m = 0; m < array_my.length(); m++) {
						myimg.add(array_my.get(m).toString());
						Log.e("路径到底存了几个----",m+"--"+array_my.get(m).toString());
					}
					ReplayBean mybeanitem = new ReplayBean();
					mybeanitem.setId(myid);
					mybeanitem.setIsme(myisme);
					mybeanitem.setText(mytext);
					mybeanitem.setRadio_file(myradio);
					mybeanitem.setRadio_videosec(myvideosec);
					mybeanitem.setImg_file(myimg);
					list.add(mybeanitem);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析诚信评论的内容
	 * @param str 诚信评论的json
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<SincerityBean> parserSincerity(String str) {
		// The input is an object whose "comments" array holds name, star, time and text for each
		// comment.
		Log.e("有执行解析吗？？","诚信评论，执行解析了，，，，");
		List<SincerityBean> list=new ArrayList<SincerityBean>();
		try {
			//解析“comments”
			JSONObject object_0 = new JSONObject(str);
			
			JSONArray array = object_0.getJSONArray("comments");
			for (int i = 0; i < array.length(); i++) {
				Log.e("有执行解析吗？？","诚信评论，执行解析了，，，，（list已解析）");
				JSONObject object = array.getJSONObject(i);
				String name=object.getString("name");
				// The star value is kept as a string with no numeric check.
				String rating=object.getString("star");
				String time = object.getString("time");
				String text=object.getString("text");
				long lt3 = Integer.parseInt(time);
				Date date3 = new Date(lt3 * 1000);
		        Log.e("date", date3 + "");
		        Calendar mycal = Calendar.getInstance();
		        mycal.setTime(date3);
		        int mYear = mycal.get(Calendar.YEAR);
		        int mMonth = mycal.get(Calendar.MONTH)+1;
		        int mDay = mycal.get(Calendar.DAY_OF_MONTH);
		        
		        // Uses the Chinese year, month and day markers with no zero padding, unlike the
		        // hyphenated form in parserCompany.
		        String ymd=mYear+"年"+mMonth+"月"+mDay+"日";
				
				SincerityBean beanitem = new SincerityBean();
				beanitem.setSincerutyName(name);
				beanitem.setSincerutyText(text);
				beanitem.setSincerutyTime(ymd);
				beanitem.setSincerutyRating(rating);
				list.add(beanitem);
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析我的抢单中的回复内容
	 * @param str 回复内容的json
	 */
	@SuppressLint("SimpleDateFormat") 
	public static List<ReplayBean> parserMyReplay(String str) {
		// Mirrors parserReplay with the roles swapped: "myreply" is the single object, read first
		// and labelled 我的回复, and "othereply" is the array whose beans follow it.
		Log.e("有执行解析吗？？","我的抢单，执行解析了，，，，");
		List<ReplayBean> list=new ArrayList<ReplayBean>();
		try {
			//解析“replyinfo”
			JSONObject object = new JSONObject(str);
			JSONArray array = object.getJSONArray("replyinfo");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object_1 = array.getJSONObject(i);
				JSONObject	object_2=object_1.getJSONObject("myreply");
				//解析图片数组
				JSONArray array1 = object_2.getJSONArray("image");
				String id=object_2.getString("id");
				String isme="我的回复";
				String text=object_2.getString("text");
				String videosec=object_2.getString("videosec");
				List<String> img=new ArrayList<String>();
				for (int j = 0; j < array1.length(); j++) {
					img.add(array1.get(j).toString());
					Log.e("路径到底存了几个----",j+"--"+array1.get(j).toString());
				}
				String radio=object_2.getString("radio");
				ReplayBean beanitem = new ReplayBean();
				beanitem.setId(id);
				beanitem.setIsme(isme);
				beanitem.setText(text);
				beanitem.setRadio_file(radio);
				beanitem.setRadio_videosec(videosec);
				beanitem.setImg_file(img);
				list.add(beanitem);
				/**
				 * 解析发单人的回复
				 */
				JSONArray array2 = object_1.getJSONArray("othereply");
				for (int k = 0; k < array2.length(); k++) {
					Log.e("我的回复----",k+"--"+array2.getJSONObject(k));
					JSONObject object_3 = array2.getJSONObject(k);
					//解析发单人回复的图片数组
					JSONArray array_my = object_3.getJSONArray("image");
					String myid=object_3.getString("id");
					// The other side is labelled 发单人回复 here, whereas parserReplay labels its
					// othereply bean 抢单人回复.
					String myisme="发单人回复";
					String mytext=object_3.getString("text");
					String myradio=object_3.getString("radio");
					String myvideosec=object_3.getString("videosec");
					List<String> myimg=new ArrayList<String>();
					for (int m = 0; m < array_my.length(); m++) {
						myimg.add(array_my.get(m).toString());
						Log.e("路径到底存了几个----",m+"--"+array_my.get(m).toString());
					}
					ReplayBean mybeanitem = new ReplayBean();
					mybeanitem.setId(myid);
					mybeanitem.setIsme(myisme);
					mybeanitem.setText(mytext);
					mybeanitem.setRadio_file(myradio);
					mybeanitem.setRadio_videosec(myvideosec);
					mybeanitem.setImg_file(myimg);
					list.add(mybeanitem);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}
}
