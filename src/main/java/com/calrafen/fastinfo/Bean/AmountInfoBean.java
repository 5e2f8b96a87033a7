/*
 * Holds an account's three money figures as strings (current, frozen and usable) with plain
 * getters and setters and no parsing or checks.
 */
package com.calrafen.fastinfo.Bean;

/**
 * 账户金额信息
 * SharedPreferencesUtil按字段名反射读写, 所以字段都是public String
 */
public class AmountInfoBean {

	public String money; // 当前余额
	public String money2; // 冻结金额
	public String usemoney; // 可用余额

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney2() {
		return money2;
	}

	public void setMoney2(String money2) {
		this.money2 = money2;
	}

	public String getUsemoney() {
		return usemoney;
	}

	public void setUsemoney(String usemoney) {
		this.usemoney = usemoney;
	}
}
