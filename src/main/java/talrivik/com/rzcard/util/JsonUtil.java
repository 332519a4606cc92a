/*
 * Turns JSON text into an object or a typed list through fastjson. Null or empty text and any
 * parse failure return null, with the error message logged on failure.
 */
package talrivik.com.rzcard.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Json数据的解析工具类。
 *
 */
public class JsonUtil {

	public static <T> T parseObj(String text, Class<T> clazz) {
		T obj = null;
		// Null or empty text skips parsing and returns null without logging.
		if (text != null && text.length() != 0) {
			try {
				obj = JSON.parseObject(text, clazz);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
				obj = null;
			}
		}
		return obj;
	}
	
	public static <T> List<T> parseArray(String text, Class<T> clazz) {
		List<T> objs = null;
		// An empty JSON array "[]" gives an empty list, while null or empty text gives null.
		if (text != null && text.length() != 0) {
			try {
				objs = JSON.parseArray(text, clazz);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
				objs = null;
			}
		}
		return objs;
	}
}
