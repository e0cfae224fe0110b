/*
 * Sends dictionary queries built from a target word and an option code as GET requests to the API
 * base URL, which an api_url entry in the default preferences can replace. searchExecute first
 * records the word and an updated history list in the kjpref preferences, then searches;
 * getBookmarks and getRecentChanges only query.
 */
package jp.pelritia.android.kitajiro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 辞書の web API に問い合わせる
 * 失敗した場合はどのメソッドも "" を返す
 */
public class KitajiroSearch {
	private static final String API_URL = "http://www.ctrans.org/api.php";
	private static final String PREF_FILE = "kjpref";
	private static final String SEARCH_HISTORY = "search_history";
	private static final String CURRENT_WORD = "current_word";
	private static final int MAX_HISTORY = 20;

	private String target;
	private String option;
	private Context context;

	public KitajiroSearch(String target, String option, Context context) {
		this.target = target;
		this.option = option;
		this.context = context;
	}

	/**
	 * API の URL: 既定の設定に "api_url" があればそちらを使う
	 */
	public static String getApiUrl(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString("api_url", API_URL);
	}

	/**
	 * 辞書検索を実行し、検索語と検索履歴を保存する
	 */
	public String searchExecute() {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		// 新しい履歴を先頭に、同じ履歴は除いて最大 20 件
		String entry = option + ":" + target;
		StringBuilder sb = new StringBuilder(entry);
		int count = 1;
		// Example: stored "fw:电,bw:学" plus a new bw:学 search gives "bw:学,fw:电", because the old
		// duplicate is skipped. Appending stops at 20 entries, and the empty element that
		// splitting "" yields is dropped.
		for (String h : pref.getString(SEARCH_HISTORY, "").split(",")) {
			if (count < MAX_HISTORY && h.length() > 0 && !h.equals(entry)) {
				sb.append(",").append(h);
				count++;
			}
		}
		Editor e = pref.edit();
		e.putString(CURRENT_WORD, target);
		e.putString(SEARCH_HISTORY, sb.toString());
		// commit writes synchronously, so the word and history are saved before the request runs.
		e.commit();
		return search();
	}

	/**
	 * ブックマークした単語 (オプション bt、単語はスペース区切り) を辞書から取得
	 */
	public String getBookmarks() {
		return search();
	}

	/**
	 * 検索オプションと検索文字列で辞書を引く
	 */
	private String search() {
		try {
			return request("mode=search&opt=" + option + "&word=" + URLEncoder.encode(target, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 最近の変更一覧を取得
	 */
	public String getRecentChanges() {
		return request("mode=recent");
	}

	/**
	 * UI スレッドでは通信できないので別スレッドで GET し、終わるまで待つ
	 */
	private String request(final String query) {
		// The one-element array carries the worker thread's result back; it stays "" on a non-200
		// status or any exception.
		final String[] result = { "" };
		final String url = getApiUrl(context) + "?" + query;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
						StringBuilder sb = new StringBuilder();
						for (String line; (line = in.readLine()) != null;) {
							sb.append(line).append("\n");
						}
						in.close();
						result[0] = sb.toString();
					}
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
		try {
			// The caller waits here until the worker ends; if interrupted, it goes on with
			// whatever result holds, possibly still "".
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A body beginning with {"Err is treated like a failed request.
		if (result[0].length() == 0 || result[0].startsWith("{\"Err")) {
			return "";
		}
		return result[0];
	}
}
