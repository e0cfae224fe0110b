/*
 * Tests the top screen against the local dictionary server: searches that match or miss, each
 * search option, the saved last word and option, history, recent changes and bookmarks. Later
 * steps in a test often depend on what earlier steps saved, so their order matters.
 */
package jp.pelritia.android.kitajiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TopActivityTest extends DictionaryTestCase {

	private static TopActivity start() {
		return Robolectric.buildActivity(TopActivity.class).setup().get();
	}

	private static String header(TopActivity a) {
		return ((TextView) a.findViewById(R.id.listheader)).getText().toString();
	}

	private static void longPress(TopActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// Calls the listener directly with a null view, so the activity must act on the position
		// alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	@Test
	public void searchOptionSurvivesRestart() {
		ActivityController<TopActivity> first = Robolectric.buildActivity(TopActivity.class).setup();
		chooseOption(first.get(), 3);
		// The first activity is destroyed before the second starts, so position 3 must come back
		// from stored state.
		first.pause().stop().destroy();

		assertEquals(3, spinner(start()).getSelectedItemPosition());
	}

	@Test
	public void searchListsMatchesAndReportsMisses() {
		TopActivity a = start();
		submit(a, "电");
		assertEquals(Arrays.asList("电话", "电脑", "电影"), shown(a));
		assertEquals("検索結果", header(a));

		submit(a, "猫");
		assertEquals(a.getString(R.string.searchErrorMsg), ShadowToast.getTextOfLatestToast());
		// A miss shows the error toast and keeps the previous three words listed.
		assertEquals(Arrays.asList("电话", "电脑", "电影"), shown(a));

		a.ksearch("", "fw");
		assertEquals(a.getString(R.string.searchWordEmpty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachSearchOptionSelectsByItsRule() {
		TopActivity a = start();
		// Spinner positions 0 to 5 stand for the option codes in the comments. For example, ch (5)
		// matches 学 in a word or its meaning and returns 学生, 大学 and 学习, while bw (3) keeps only
		// 大学.
		Object[][] cases = {
			{ 0, "学", Arrays.asList("学生", "学习") },			// fw
			{ 1, "Dian Nao", Arrays.asList("电脑") },			// py
			{ 2, "映画", Arrays.asList("电影") },				// jp
			{ 3, "学", Arrays.asList("大学") },				// bw
			{ 4, "中国", Arrays.asList("中国") },				// ex
			{ 5, "学", Arrays.asList("学生", "大学", "学习") },	// ch
		};
		for (Object[] c : cases) {
			chooseOption(a, (Integer) c[0]);
			submit(a, (String) c[1]);
			assertEquals("option " + c[0], c[2], shown(a));
		}
	}

	@Test
	public void searchItemShowsLastWord() {
		TopActivity a = start();
		submit(a, "电");
		tap(a, R.id.action_search);
		SearchView searchView = find(a.getWindow().getDecorView(), SearchView.class);
		assertEquals("电", searchView.getQuery().toString());
	}

	@Test
	public void historyListsSearchesAndRunsThemAgain() {
		TopActivity a = start();
		submit(a, "电");
		chooseOption(a, 3);
		submit(a, "学");
		submit(a, "学");	// 同じ検索は 1 件だけ残る

		tap(a, R.id.menu_history);
		assertEquals("検索履歴", header(a));
		// History is newest first, so the bw search for 学 comes before the fw search for 电, and
		// its pinyin field holds the option's display name.
		assertEquals(Arrays.asList("学", "电"), shown(a));
		assertEquals("後方一致検索", ((Item) ((ListView) a.findViewById(R.id.list)).getItemAtPosition(0)).getPinyin());
		// メニューから開いた履歴でも、長押しはブックマークせず、タップは検索をやり直す
		longPress(a, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("大学"), shown(a));

		Intent intent = new Intent(a, TopActivity.class).putExtra("MODE", "history");
		TopActivity history = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.list);
		idle();
		// In the screen opened in history mode, row 1 is fw:电; rerunning it lists the three 电
		// words and sets the spinner back to position 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertEquals(Arrays.asList("电话", "电脑", "电影"), shown(history));
		assertEquals(0, spinner(history).getSelectedItemPosition());

		// 検索結果の一覧で戻るキーを押すと履歴に戻る
		history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("検索履歴", header(history));
		// Rerunning fw:电 moved it to the front, so the history order has flipped from 学, 电.
		assertEquals(Arrays.asList("电", "学"), shown(history));
	}

	@Test
	public void recentChangesListNewestWords() {
		TopActivity a = start();
		tap(a, R.id.menu_recent);
		assertEquals("最近追加された単語", header(a));
		// The server returns at most ten words, newest date first.
		assertEquals(10, shown(a).size());
		assertEquals("书", shown(a).get(0));
	}

	@Test
	public void bookmarksAreStoredListedAndDeleted() {
		TopActivity a = start();
		// 保存から読み戻した空のブックマーク (リテラルではない "")
		a.getSharedPreferences("kjpref", 0).edit().putString("stored_words", new String("")).commit();
		// An empty stored string must give no bookmarks, so the bookmark menu only shows the
		// no-data toast.
		assertTrue(new ManageBookmark("电话", a).getCurrentBookmark().isEmpty());
		tap(a, R.id.menu_bookmark);
		assertEquals(a.getString(R.string.noStoredData), ShadowToast.getTextOfLatestToast());

		submit(a, "电");
		// Rows 0 and 2 are 电话 and 电影; for a word not yet stored, the dialog offers 追加.
		for (int row : new int[] { 0, 2 }) {
			longPress(a, row);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("追加", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		tap(a, R.id.menu_bookmark);
		assertEquals("ブックマーク", header(a));
		// The list shows 电影 before 电话, the reverse of the order they were added in.
		assertEquals(Arrays.asList("电影", "电话"), shown(a));

		longPress(a, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// For a stored word the dialog offers 削除; confirming it removes only 电影.
		assertEquals("削除", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		tap(a, R.id.menu_bookmark);
		assertEquals(Arrays.asList("电话"), shown(a));
		assertFalse(new ManageBookmark("电影", a).exists());
		assertTrue(new ManageBookmark("电话", a).exists());
	}
}
