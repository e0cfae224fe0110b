/*
 * Keeps the bookmarked words as one space-separated string under a single key in a private
 * preferences file, with the newest word first. Each operation reads the whole list through
 * getCurrentBookmark, changes it in memory for the word given to the constructor, and writes it
 * back through save. The stored string is the only state the methods share.
 */
package jp.pelritia.android.kitajiro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class ManageBookmark {
	private String PREF_FILE = "kjpref";
	private String STORED_WORDS = "stored_words";
	private String word;
	private Context context;
	public ManageBookmark(String bookmarkWord, Context context) {
		this.word = bookmarkWord;
		this.context = context;
	}
	
	/**
	 * 現在ブックマークされている単語を取得
	 * @return ブックマークされた単語リスト
	 */
	public ArrayList<String> getCurrentBookmark() {

		SharedPreferences pref =  context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

		String[] words;
		// A missing key reads as "", and the branch below turns that into an empty list rather
		// than a list holding one empty string.
		String wordStr = pref.getString(STORED_WORDS, "");
		ArrayList<String> wordList;

		// 空だったら空のリストを返す
		if (wordStr.equals("")) {
			wordList = new ArrayList<String>();
		}else {
			words = wordStr.split(" ");
			wordList = new ArrayList<String>(Arrays.asList(words));
		}

		return wordList;
	}

	public boolean exists(){
		ArrayList<String> wordList;
		wordList = getCurrentBookmark();

		/**
		 * wordListをループし，単語が既にブックマークに入っているかチェックする
		 */
		boolean exists = false;
		String elm ;
		// The scan compares exactly and is case-sensitive; an empty list gives false.
		for (int i = 0; i < wordList.size(); i++) {
			elm = wordList.get(i);
			if (elm.equals(word)){
				exists = true;
				break;
			}
		}

		return exists;
	}
	
	/**
	 * 指定された単語を、既存のブックマークに足す
	 */
	public void append() {
		ArrayList<String> wordList;
		wordList = getCurrentBookmark();

		// 追加
		wordList.add(0, word);

		StringBuilder sb = new StringBuilder();

		String elm;
		for (int i = 0; i < wordList.size(); i++) {

			// 最大ブックマーク数を超えるならそこで終了
			if (i > 19) {
				break;
			}
			// 既にブックマーク済みの単語は追加しない
			elm = wordList.get(i);
			if (i > 0 && elm.equals(word)) {
				continue;
			}
			// スペースで各単語を分けてブックマーク
			sb.append(elm).append(" ");

		}
		// 末尾のスペースを取り除く
		String words = sb.substring(0, sb.length() - 1);
		save(words);
	}
	
	public void delete(){

		ArrayList<String> wordList;
		wordList = getCurrentBookmark();

		if (wordList.size() == 0) {
			save("");
			return;
		}
		
		StringBuilder sb = new StringBuilder();

		String elm;
		for (int i = 0; i < wordList.size(); i++) {

			// 最大ブックマーク数を超えるならそこで終了
			if (i > 19) {
				break;
			}
			elm = wordList.get(i);

			// ブックマークが存在するなら，削除する
			if (!elm.equals(word)) {
				// スペースで各単語を分けてブックマーク
				sb.append(elm).append(" ");
			}
		}

		// 末尾のスペースを取り除く
		String words = "";
		// An empty builder means no word is left, so "" is saved. Otherwise only the trailing
		// space is cut, and a one-letter survivor like "x " still has length 2.
		if (sb.length() < 2) {
			words = "";
		}else {
			words = sb.substring(0, sb.length() - 1);
		}
		save(words);
	
	}

	
	public void save(String data){

		SharedPreferences pref =  context.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// 保存
		e.putString(STORED_WORDS, data);
		// commit applies the change before returning, so the next getCurrentBookmark sees the new
		// string.
		e.commit();
	}
	
	
}
