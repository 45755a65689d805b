/*
 * Stand-in for the app's pinyin helper android.common.ChinesePinyinUtility (not served by any
 * registry); it hands on to pinyin4j (com.belerweb:pinyin4j).
 */
package android.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChinesePinyinUtility {
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public ChinesePinyinUtility() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** Chinese characters become their pinyin in upper case; other characters stay. */
	public String getSortKey(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is valid
			}
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
