/*
 * Small string helpers: a blank test and a display-width count.
 */
package app.bounds;

/**
 * 字符串处理工具类
 */
public class StringUtils {

	public static boolean isBlank(String arg) {
		return arg == null ? true : arg.trim().length() == 0;
	}


	/**
	 * 字符串显示宽度，中文按2个单位计算
	 */
	public static int getDisplayWidth(String str){
		int displayWidth = 0;
		for (int i = 0; i < str.length(); i++) {
			String sub = str.substring(i, i+1);
			// Characters inside this regex range count as 2 units and all others as 1, e.g. "ab"
			// gives 2.
			if(sub.matches("[Α-￥]")){
				displayWidth += 2;
			}else {
				displayWidth += 1;
			}
		}
		return displayWidth;
	}

}
