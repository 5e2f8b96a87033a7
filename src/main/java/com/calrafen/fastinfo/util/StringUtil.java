package com.calrafen.fastinfo.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 取路径最后一个 '/' 之后的文件名，例如 "x/y/IMG_1.jpg" 得到 "IMG_1.jpg"
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
