/*
 * Holds one dictionary word as four plain strings set and read through accessors; the list adapter
 * displays them, and history rows reuse the pinyin field for a search option's name.
 */
package jp.pelritia.android.kitajiro;

/**
 * 辞書の 1 単語 (リストビューの 1 行)
 */
public class Item {
	private String chinese;
	private String japanese;
	private String pinyin;
	private String radical;

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getJapanese() {
		return japanese;
	}

	public void setJapanese(String japanese) {
		this.japanese = japanese;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getRadical() {
		return radical;
	}

	public void setRadical(String radical) {
		this.radical = radical;
	}
}
