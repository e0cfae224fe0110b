/*
 * Tests the word detail screen against the local dictionary server: opening a row from a search
 * for 电, stepping through the result with swipes under both direction settings, and opening words
 * from links on the news page. Each screen is built from the intent the previous activity recorded
 * as started, since Robolectric does not launch it.
 */
package jp.pelritia.android.kitajiro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ItemDetailActivityTest extends DictionaryTestCase {

	/** TopActivity で「电」を検索し、row 行目をタップして開いた詳細画面 */
	private static ItemDetailActivity openRow(int row) {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		submit(top, "电");
		ListView list = (ListView) top.findViewById(R.id.list);
		// The search lists 电话, 电脑 and 电影, so row 1 opens 电脑.
		list.performItemClick(list.getChildAt(row), row, row);
		return Robolectric.buildActivity(ItemDetailActivity.class, started(top)).setup().get();
	}

	private static Intent started(Activity a) {
		// Takes the next started intent off Robolectric's record, so each intent is read only
		// once; gives null if there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** fromX から toX へ横にスワイプする */
	private static void fling(Activity a, float fromX, float toX) {
		// Three events 20 ms apart across 200 px on a fixed y give a fast, purely horizontal
		// fling.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private static void swipeLeft(Activity a) {
		fling(a, 250, 50);
	}

	private static void swipeRight(Activity a) {
		fling(a, 50, 250);
	}

	@Test
	public void tappedRowShowsItsWord() {
		ItemDetailActivity d = openRow(1);
		assertEquals("电脑", text(d, R.id.chinese));
		assertEquals("パソコン", text(d, R.id.japanese));
		assertEquals("diàn nǎo", text(d, R.id.pinyin));
		assertEquals("田", text(d, R.id.radical));
	}

	@Test
	public void swipeMovesWithinTheList() {
		ItemDetailActivity d = openRow(1);
		// From 电脑 at index 1 of 3, a left swipe goes to 电影. A second left would reach index 3 and
		// is ignored, and two right swipes then reach 电话 at index 0.
		swipeLeft(d);
		assertEquals("电影", text(d, R.id.chinese));
		swipeLeft(d);	// 最後の単語
		assertEquals("电影", text(d, R.id.chinese));
		swipeRight(d);
		swipeRight(d);
		assertEquals("电话", text(d, R.id.chinese));
	}

	@Test
	public void settingRightReversesTheSwipe() {
		ItemDetailActivity d = openRow(1);
		tap(d, R.id.menu_settings);
		Intent intent = started(d);
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());

		PrefActivity pref = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		ListPreference swipe = (ListPreference) pref.findPreference("swipe_key");
		// setValue stores the choice, and the detail screen reads it on every fling, so it takes
		// effect without recreating the screen.
		swipe.setValue("right");
		assertEquals("right", PrefActivity.getSwipeDirection(d));

		// The direction is now reversed: left goes back from 电脑 to 电话, and right returns to 电脑.
		swipeLeft(d);
		assertEquals("电话", text(d, R.id.chinese));
		swipeRight(d);
		assertEquals("电脑", text(d, R.id.chinese));
	}

	@Test
	public void newsLinksOpenWords() throws Exception {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		tap(top, R.id.menu_news);
		ActivityController<News> controller = Robolectric.buildActivity(News.class, started(top)).setup();
		String page = shadowOf((WebView) controller.get().findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals(apiUrl + "?mode=news", page);
		// 回転などで作り直した画面でもリンクが効く
		News news = controller.recreate().get();
		WebView wv = (WebView) news.findViewById(R.id.wv);

		// ニュースのページにある単語のリンクをタップ
		InputStream in = new URL(page).openStream();
		// Takes the first href of the page served for mode=news, which is a search link for one
		// word.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		link.find();
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1));
		ItemDetailActivity d = Robolectric.buildActivity(ItemDetailActivity.class, started(news)).setup().get();
		// The opened screen must show the word named by the link, compared in URL-encoded form.
		assertEquals("http://www.ctrans.org/search.php?word=" + URLEncoder.encode(text(d, R.id.chinese), "UTF-8"),
				link.group(1));

		// A link whose word search fails must give the search error toast.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.ctrans.org/search.php?word=%E7%8C%AB");
		assertEquals(news.getString(R.string.searchErrorMsg), ShadowToast.getTextOfLatestToast());

		tap(news, R.id.menu_back);
		Intent back = started(news);
		assertEquals(TopActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("history", back.getStringExtra("MODE"));
	}
}
