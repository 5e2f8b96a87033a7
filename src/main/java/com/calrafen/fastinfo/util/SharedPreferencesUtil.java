/*
 * Keeps the app's small settings and cached values in Android SharedPreferences, with one static
 * save/get pair per setting, each pair sharing a preferences file name and key. Getters never
 * return null for a missing value: they fall back to a fixed default ("", "1", true or false), and
 * the two last-time getters fall back to the current time from TimeUtil. The user and amount beans
 * are stored field by field through reflection, so the declared fields of each bean class decide
 * which keys are written and read back.
 */
package com.calrafen.fastinfo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrafen.fastinfo.Bean.AmountInfoBean;
import com.calrafen.fastinfo.Bean.UserInfoBean;

import java.lang.reflect.Field;

/**
 * Stateless holder of static methods; callers pass any Context, since getSharedPreferences
 * resolves the same app-private file from any Context of the app.
 */
public class SharedPreferencesUtil {

	/**
	 * 保存首次申请标志位
	 */
	public static void saveFirstApplyTag(Context context, boolean isFirst) {
		// Each setting in this class lives in its own preferences file, named the same as its key.
		// commit() writes synchronously, and its success result is ignored.
		SharedPreferences sp = context.getSharedPreferences("apply", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("apply", isFirst);
		editor.commit();
	}

	/**
	 * 获取首次申请标志位
	 */
	public static boolean getFirstApplyTag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("apply", Context.MODE_PRIVATE);
		// Defaults to true, so the flag reads as first-time until a save stores false.
		boolean isFirst = sp.getBoolean("apply", true);
		return isFirst;
	}

	/**
	 * 保存登陆标志位
	 */
	public static void saveLoginTag(Context context, boolean isLogin) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("login", isLogin);
		editor.commit();
	}

	/**
	 * 取出登陆标志位
	 */
	public static boolean getLoginTag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Defaults to false, so the user counts as logged out until saveLoginTag(context, true)
		// has run.
		boolean isFirst = sp.getBoolean("login", false);
		return isFirst;
	}

	/**
	 * 将用户信息保持到sharedpreferences中(icon字段除外)
	 */
	public static void saveUserInfo(Context context, UserInfoBean userInfoBean) {

		// Every field goes into the single "user" file, keyed by the field's own name; renaming a
		// bean field orphans the old value and reads back "".
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// With a null bean the loop is skipped and commit writes an empty edit, so the previously
		// stored user values stay in place.
		if (userInfoBean != null) {
			// getDeclaredFields returns only the fields the bean class itself declares, not
			// inherited ones, and its order does not matter because each field maps to its own
			// key.
			Field[] userFiled = userInfoBean.getClass().getDeclaredFields();
			for (Field field : userFiled) {
				try {
					String name = field.getName();
					// icon is neither written here nor read back in getUserInfo, so it keeps
					// whatever value a new UserInfoBean starts with.
					if (!"icon".equals(name)) {
						// Each stored field must hold a String for this cast; a field this class
						// cannot access raises IllegalAccessException, which is printed, and only
						// that field is skipped.
						String value = (String) field.get(userInfoBean);
						editor.putString(name, value);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		editor.commit();
	}

	/**
	 * 从shaeredpreferences中获取用户信息
	 */
	public static UserInfoBean getUserInfo(Context context) {

		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

		// Always builds and returns a new bean, even when nothing was ever saved, in which case
		// every non-icon field comes back as "".
		UserInfoBean userInfoBean = new UserInfoBean();
		Field[] userFiled = userInfoBean.getClass().getDeclaredFields();

		for (Field field : userFiled) {
			try {
				String name = field.getName();
				if (!"icon".equals(name)) {
					// The "" default means a key that is absent and one saved as null both read
					// back as an empty string rather than null.
					String value = sp.getString(name, "");
					// Writing the String into a field of another type raises
					// IllegalArgumentException, which is printed, and that field keeps its
					// default.
					field.set(userInfoBean, value);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return userInfoBean;
	}

	/**
	 * 保存最近更新时间
	 */
	public static void saveLastTime(Context contex, String lasttime) {
		// Uses the same key "lasttime" as the undown variant, but in a separate file, so the two
		// timestamps never overwrite each other.
		SharedPreferences sp = contex.getSharedPreferences("last_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("lasttime", lasttime);
		edit.commit();
	}

	/**
	 * 获取最近更新时间
	 */
	public static String getLastTime(Context contex) {
		SharedPreferences sp = contex.getSharedPreferences("last_time", Context.MODE_PRIVATE);
		// The default is evaluated on every call, even when a value exists; with nothing stored
		// the caller gets the current time as "yyyy-MM-dd HH:mm".
		String lasttime = sp.getString("lasttime", new TimeUtil().getFormatDate());
		return lasttime;
	}

	/**
	 * 保存最近更新时间
	 */
	public static void saveUndownLastTime(Context contex, String lasttime) {
		SharedPreferences sp = contex.getSharedPreferences("undown_last_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("lasttime", lasttime);
		edit.commit();
	}

	/**
	 * 获取最近更新时间
	 */
	public static String getUndownLastTime(Context contex) {
		SharedPreferences sp = contex.getSharedPreferences("undown_last_time", Context.MODE_PRIVATE);
		// Same fallback as getLastTime: the current time in "yyyy-MM-dd HH:mm" when nothing has
		// been saved to this file.
		String lasttime = sp.getString("lasttime", new TimeUtil().getFormatDate());
		return lasttime;
	}

	/**
	 * 纬度的保存
	 */
	public static void saveLat(Context mContext, String lat) {
		// Latitude and longitude are kept as strings in separate files, so saving one leaves the
		// other unchanged.
		SharedPreferences sp = mContext.getSharedPreferences("lat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lat", lat);
		editor.commit();
	}

	/**
	 * 经度的保存
	 */
	public static void saveLng(Context mContext, String lng) {
		SharedPreferences sp = mContext.getSharedPreferences("lng", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lng", lng);
		editor.commit();
	}

	/**
	 * 获取经度
	 */
	public static String getLng(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("lng", Context.MODE_PRIVATE);
		// Returns "" when no longitude has been saved, so callers must handle an empty value
		// before parsing it as a number.
		String lng = sp.getString("lng", "");
		return lng;
	}

	/**
	 * 获取纬度
	 */
	public static String getLat(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("lat", Context.MODE_PRIVATE);
		String lat = sp.getString("lat", "");
		return lat;
	}

	/**
	 * 保存城市列表
	 */
	public static void saveCityList(Context mContext, String cityList) {
		SharedPreferences sp = mContext.getSharedPreferences("citylist", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The city list is stored as one opaque string; any structure inside it is up to the
		// caller.
		editor.putString("citylist", cityList);
		editor.commit();
	}

	/**
	 * 获取城市列表
	 */
	public static String getCityList(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("citylist", Context.MODE_PRIVATE);
		String cityList = sp.getString("citylist", "");
		return cityList;
	}

	/**
	 * 保存数据显示顺序
	 */
	public static void saveTheOrderOfDataToShow(Context mContext, String order) {
		SharedPreferences sp = mContext.getSharedPreferences("order", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("order", order);
		editor.commit();
	}

	/**
	 * 获取数据显示顺序
	 */
	public static String getTheOrderOfDataToShow(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("order", Context.MODE_PRIVATE);
		// Falls back to "1" when no order has been saved.
		String string = sp.getString("order", "1");
		return string;
	}

	/**
	 * 存储registrationID
	 */
	public static void saveJPushRegistrationID(Context mContext, String id) {
		SharedPreferences sp = mContext.getSharedPreferences("jpushregistrationid", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("jpushregistrationid", id);
		mEditor.commit();
	}

	/**
	 * 获取registrationID
	 */
	public static String getJPushRegistrationID(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("jpushregistrationid", Context.MODE_PRIVATE);
		// Returns "" until a registration id has been saved.
		String string = sp.getString("jpushregistrationid", "");
		return string;
	}

	/**
	 * 保存接受消息标志位
	 */
	public static void saveIsReceivePushMessage(Context mContext, boolean pushmessage) {
		SharedPreferences sp = mContext.getSharedPreferences("pushmessage", Context.MODE_PRIVATE);
		SharedPreferences.Editor edtor = sp.edit();
		edtor.putBoolean("pushmessage", pushmessage);
		edtor.commit();
	}

	/**
	 * 获取接受消息标志位
	 */
	public static boolean getIsReceivePushMessage(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("pushmessage", Context.MODE_PRIVATE);
		// Push messages, voice and vibration reminders all default to true, so each is on until
		// explicitly saved as false.
		boolean pushmessage = sp.getBoolean("pushmessage", true);
		return pushmessage;
	}

	/**
	 * 保存声音提示标志位
	 */
	public static void saveIsOpenVoiceReminder(Context mContext, boolean voicereminder) {
		SharedPreferences sp = mContext.getSharedPreferences("voicereminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("voicereminder", voicereminder);
		edit.commit();
	}

	/**
	 * 获取声音提示标志位
	 */
	public static boolean getIsOpenVoiceReminder(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("voicereminder", Context.MODE_PRIVATE);
		boolean voicereminder = sp.getBoolean("voicereminder", true);
		return voicereminder;
	}

	/**
	 * 保存震动提示标志位
	 */
	public static void saveIsOpenVibrationReminder(Context mContext, boolean vibrationreminder) {
		SharedPreferences sp = mContext.getSharedPreferences("vibrationreminder", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("vibrationreminder", vibrationreminder);
		edit.commit();
	}

	/**
	 * 获取震动提示标志位
	 */
	public static boolean getIsOpenVibrationReminder(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("vibrationreminder", Context.MODE_PRIVATE);
		boolean vibrationreminder = sp.getBoolean("vibrationreminder", true);
		return vibrationreminder;
	}

	/**
	 * 保存当前定位地址
	 */
	public static void saveCurrentAddress(Context mContext, String address) {
		SharedPreferences sp = mContext.getSharedPreferences("currentaddress", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("currentaddress", address);
		editor.commit();
	}

	/**
	 * 获取当前定位地址
	 */
	public static String getCurrentAddress(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("currentaddress", Context.MODE_PRIVATE);
		// Current address, city and address without city name each sit in their own file, so they
		// are saved independently and can go out of step.
		String currentaddress = sp.getString("currentaddress", "");
		return currentaddress;
	}

	/**
	 * 保存当前定位城市字符串
	 */
	public static void saveCurrentCity(Context mContext, String city) {
		SharedPreferences sp = mContext.getSharedPreferences("currentcity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("currentcity", city);
		editor.commit();
	}

	/**
	 * 获取当前定位到的城市
	 */
	public static String getCurrentCity(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("currentcity", Context.MODE_PRIVATE);
		String city = sp.getString("currentcity", "");
		return city;
	}

	/**
	 * 保存当前定位地址(剔除城市名称)
	 */
	public static void saveCurrentAddressWithOutCiytName(Context mContext, String currentaddresswithoutcityname) {
		SharedPreferences sp = mContext.getSharedPreferences("currentaddresswithoutcityname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("currentaddresswithoutcityname", currentaddresswithoutcityname);
		editor.commit();
	}

	/**
	 * 获取当前定位地址(剔除城市名称)
	 */
	public static String getCurrentAddressWithOutCityName(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("currentaddresswithoutcityname", Context.MODE_PRIVATE);
		String currentaddress = sp.getString("currentaddresswithoutcityname", "");
		return currentaddress;
	}

	/**
	 * 保存金额信息
	 */
	public static void saveAmountInfo(Context mContext, AmountInfoBean amountInfoBean) {
		// Like saveUserInfo, but no field is excluded, so every declared field of the bean is
		// written as a String.
		SharedPreferences sp = mContext.getSharedPreferences("amountinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// A null bean leaves the stored amount values unchanged, since only an empty edit is
		// committed.
		if (amountInfoBean != null) {
			Field[] amountinfofFields = amountInfoBean.getClass().getDeclaredFields();
			for (Field field : amountinfofFields) {
				try {
					String name = field.getName();
					String value = (String) field.get(amountInfoBean);
					editor.putString(name, value);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		editor.commit();
	}

	/**
	 * 获取保存的金额信息
	 */
	public static AmountInfoBean getAmountInfoBean(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("amountinfo", Context.MODE_PRIVATE);

		// Absent keys come back as "", so a never-saved amount yields a bean whose fields are all
		// empty strings.
		AmountInfoBean amountInfoBean = new AmountInfoBean();
		Field[] userFiled = amountInfoBean.getClass().getDeclaredFields();

		for (Field field : userFiled) {
			try {
				String name = field.getName();
				String value = sp.getString(name, "");
				field.set(amountInfoBean, value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return amountInfoBean;
	}

	/**
	 * 保存历史数据
	 */
	public static void saveHistoricalData(Context mContext, String historicalData) {
		SharedPreferences sp = mContext.getSharedPreferences("historicaldata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The whole history is one string value under a single key; each save replaces the
		// previous one.
		editor.putString("historicaldata", historicalData);
		editor.commit();
	}

	/**
	 * 获取存储的历史数据列表
	 */
	public static String getHistoricalData(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("historicaldata", Context.MODE_PRIVATE);
		String data = sp.getString("historicaldata", "");
		return data;
	}

}
