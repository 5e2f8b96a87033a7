/*
 * Extracts a prefecture-level name from a Chinese address by removing the province or
 * autonomous-region prefix and then cutting the rest just after the first matching suffix.
 */
package com.calrafen.fastinfo.util;

/**
 * 依据获取的地址返回城市名称的工具类
 */
public class CityNameUtil {
	/**
	 * 依据获取的地址返回城市名称的函数
	 *
	 * @param addString 地址
	 * @return 城市名称
	 */
	public static String getCityName(String addString){
		String cityname;
		String sheng = "省";
		String zizhiqu = "自治区";
		String shi = "市";
		String diqu = "地区";
		String meng = "盟";
		String zizhizhou = "自治州";
        // Example: 广东省深圳市南山区 has 省 at index 2, leaving 深圳市南山区. None of 地区, 自治州 or 盟 appears, so it
        // is cut after the 市 at index 2, giving 深圳市. The suffixes are checked in this fixed order,
        // and if none matches, the whole remainder is returned.
        if(addString.contains(sheng)){//如果地址含有“省”字符
				int shengposition = addString.indexOf(sheng);
				//去掉“省”及之前的部分
				cityname = addString.substring(shengposition + 1, addString.length());
				if(cityname.contains(diqu)){//如果地址含有“地区”字符
					int diquposition = cityname.indexOf(diqu);
					//截取到“地区”为止
					cityname = cityname.substring(0, diquposition + 2);
				}else if(cityname.contains(zizhizhou)){//如果地址含有“自治州”字符
					int zizhizhouposition = cityname.indexOf(zizhizhou);
					//截取到“自治州”为止
					cityname = cityname.substring(0, zizhizhouposition + 3);
				}else if(cityname.contains(meng)){
					int mengposition = cityname.indexOf(meng);
					//截取到“盟”为止
					cityname = cityname.substring(0, mengposition + 1);
				}else if(cityname.contains(shi)){
					int shiposition = cityname.indexOf(shi);
					//截取到“市”为止
					cityname = cityname.substring(0, shiposition + 1);
				}
		}else if(addString.contains(zizhiqu)){
				int zizhiquposition = addString.indexOf(zizhiqu);
				// Skips the three characters of 自治区: in 广西壮族自治区南宁市青秀区 the match is at index 4, so
				// the remainder starts at index 7 with 南宁市青秀区.
				cityname = addString.substring(zizhiquposition + 3, addString.length());
				if(cityname.contains(diqu)){//如果地址含有“地区”字符
					int diquposition = cityname.indexOf(diqu);
					//截取到“地区”为止
					cityname = cityname.substring(0, diquposition + 2);
				}else if(cityname.contains(zizhizhou)){//如果地址含有“自治州”字符
					int zizhizhouposition = cityname.indexOf(zizhizhou);
					//截取到“自治州”为止
					cityname = cityname.substring(0, zizhizhouposition + 3);
				}else if(cityname.contains(meng)){
					int mengposition = cityname.indexOf(meng);
					//截取到“盟”为止
					cityname = cityname.substring(0, mengposition + 1);
				}else if(cityname.contains(shi)){
					int shiposition = cityname.indexOf(shi);
					//截取到“市”为止
					cityname = cityname.substring(0, shiposition + 1);
				}
		}else{
			// Without a province or region prefix, the address is cut after its first 市, so 北京市朝阳区
			// gives 北京市; with no 市, indexOf returns -1 and the result is an empty string.
			int shiposition = addString.indexOf(shi);
			cityname = addString.substring(0, shiposition + 1);
		}
		return cityname;
	}

}
