/*
 * isNotBlank is true only for a non-null string with at least one non-whitespace character. For
 * example, " a " is true and "  " is false.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

public class StringUtils {

	public static boolean isNotBlank(String str) {
		return str == null || str.trim().isEmpty()?false:true;
	}
}
