package com.calrafen.fastinfo.util;

import java.io.File;

public class FileUtil {
	
	/**
	 * 从url中获取文件名字
	 * 
	 * @param url the url of the file
	 * @return 截取链接中的文件名，后缀名也会截取
	 */
	public static String getFileNameFromUrl(String url){
		//通过 ‘/’ 判断文件名
		int beginIndex = url.lastIndexOf("/");
		// With no '/', lastIndexOf gives -1 and the whole string is returned; "a/b/c.png" gives
		// "c.png".
		String fileName = url.substring(beginIndex + 1, url.length());
		return fileName;
	}
	public static String getFileNameNoExtensionNameFromUrl(String url){
		//通过 ‘/’ 判断文件名
		int beginIndex = url.lastIndexOf("/");
		String fileName = url.substring(beginIndex + 1, url.length());
		int beginIndex2=fileName.lastIndexOf(".");
		// Cuts at the last '.', so "x/n.tar.gz" gives "n.tar". A name with no '.' is kept whole.
		String fileNamenoext=beginIndex2<0?fileName:fileName.substring(0, beginIndex2);
		return fileNamenoext;
	}
	/**
	 * 检测文件夹中是否存在该文件
	 * @param url the url of the file
	 * @return the path of the existing file, or an empty string
	 */
	public static String checkFileIsExist(String url,String filefolder) {
		// Returns the absolute path of a regular file whose name matches the URL's last segment,
		// otherwise "". A missing folder is created and "" is returned.
		String realfilename=getFileNameFromUrl(url);
		String filepath="";
		File avatarfolder=new File(filefolder);
		if (!avatarfolder.exists()) {
			// 文件夹不存在时创建文件夹
			avatarfolder.mkdirs();
			filepath="";
		}else {
			if (avatarfolder.exists()&&avatarfolder.listFiles().length<1) {
				filepath="";
			}else {
				File[] files=avatarfolder.listFiles();
				if (files!=null&&files.length>=1) {
					for (File file : files) {
						if (file.getName().equals(realfilename)) {
							if (file.isFile()) {
								filepath=file.getAbsolutePath();
								break;
							}
						}
					}
				}else {
					filepath="";
				}
			}
		}
		return filepath;
		
	}
	
	public static String checkFileIsExist2(String url, String filefolder) {
		File avatarfolder=new File(filefolder);
		String filepath="";
		if (!avatarfolder.exists()) {
			// 文件夹不存在时创建文件夹
			avatarfolder.mkdirs();
			filepath="";
		}else {
			if (avatarfolder.exists()&&avatarfolder.listFiles().length<1) {
				filepath="";
			}else {
				//文件夹里面有文件的情况
				String filename=getFileNameFromUrl(url);
				// Unlike checkFileIsExist, a directory with a matching name also counts as a
				// match.
				for (File file : avatarfolder.listFiles()) {
					if (file.getName().equals(filename)) {
						filepath=file.getAbsolutePath();
						break;
					}
				}
			}
		}
		return filepath;
	}
}
