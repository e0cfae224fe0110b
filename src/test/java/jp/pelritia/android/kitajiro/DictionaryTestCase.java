/*
 * Base for the Robolectric tests: it runs one local dictionary server per test class and, before
 * each test, points the default preferences' api_url at it so every KitajiroSearch request goes
 * there. The static helpers act on activities as a user would, and those that change the UI run
 * the main looper afterwards so posted work is done before assertions.
 */
package jp.pelritia.android.kitajiro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DictionaryServer;

/**
 * 辞書サーバーの代用品を起動し、"api_url" をそこへ向けてからテストする
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DictionaryTestCase {
	private static HttpServer server;
	protected static String apiUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the system choose a free port, which is read back here to build apiUrl.
		server = DictionaryServer.start(0);
		apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointAtServer() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("api_url", apiUrl).commit();
	}

	/**
	 * Depth-first search that returns the first view of the given type, the root included, or
	 * null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** アクションバーのメニュー項目をタップする */
	static void tap(Activity a, int id) {
		// Uses the first Toolbar under the decor view; if there is none, find returns null and
		// this line throws NullPointerException.
		find(a.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	static Spinner spinner(Activity a) {
		return find(a.getWindow().getDecorView(), Spinner.class);
	}

	static void chooseOption(Activity a, int position) {
		spinner(a).setSelection(position);
		idle();
	}

	/** 検索アイテムをタップして文字を入力し、検索を決定する */
	static void submit(Activity a, String word) {
		tap(a, R.id.action_search);
		// true submits the query at once, as pressing the search key would.
		find(a.getWindow().getDecorView(), SearchView.class).setQuery(word, true);
		idle();
	}

	/** リストに表示中の単語 */
	static List<String> shown(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			words.add(((Item) list.getItemAtPosition(i)).getChinese());
		}
		return words;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
