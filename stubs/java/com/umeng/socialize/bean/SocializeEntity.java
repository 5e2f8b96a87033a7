/* Stand-in for the Umeng share SDK: the shared item reported with a share's outcome (the stand-in reports none). */
package com.umeng.socialize.bean;

public class SocializeEntity {
	private SocializeEntity() {
	}
}
