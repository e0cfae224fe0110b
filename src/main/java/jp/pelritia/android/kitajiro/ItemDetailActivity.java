/*
 * Shows one word and lets a horizontal fling step to its neighbour in the last search result.
 * onCreate fills the four text views from the intent extras and records the list index and length.
 * onTouchEvent feeds the gesture detector, whose fling handler calls moveTo, and moveTo rereads
 * the JSON array saved under search_result in the kjpref preferences.
 */
package jp.pelritia.android.kitajiro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 単語の詳細画面
 * 横にスワイプすると一覧の前後の単語を表示する
 */
public class ItemDetailActivity extends ActionBarActivity {
	/**
	 * Index of the shown word in that array; it changes only after the new word has been shown.
	 */
	private int position;
	private int elements;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		showWord(intent.getStringExtra("CHINESE"), intent.getStringExtra("JAPANESE"),
				intent.getStringExtra("PINYIN"), intent.getStringExtra("RADICAL"));
		// リンクから開いた単語は一覧を持たない (ELEMENTS が 0 なので移動しない)
		position = intent.getIntExtra("POSITION", 0);
		elements = intent.getIntExtra("ELEMENTS", 0);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A null first event, or a fling with more vertical than horizontal travel, is not
				// consumed.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;	// 縦のスワイプ
				}
				// "left": 左へスワイプで次の単語、"right": その逆 (未設定は "left")
				boolean next = (e2.getX() < e1.getX()) != "right".equals(PrefActivity.getSwipeDirection(ItemDetailActivity.this));
				moveTo(next ? position + 1 : position - 1);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/**
	 * 保存された検索結果の pos 番目の単語を表示する (範囲外なら何もしない)
	 */
	private void moveTo(int pos) {
		if (pos < 0 || pos >= elements) {
			return;
		}
		try {
			// An empty string is not a valid JSON array, so with nothing saved the move ends in
			// the catch and the screen stays as it was.
			String result = getSharedPreferences("kjpref", MODE_PRIVATE).getString("search_result", "");
			JSONObject word = new JSONArray(result).getJSONObject(pos);
			showWord(word.getString("chn"), word.getString("jpn"), word.getString("pyn"), word.getString("rad"));
			position = pos;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWord(String chinese, String japanese, String pinyin, String radical) {
		((TextView) findViewById(R.id.chinese)).setText(chinese);
		((TextView) findViewById(R.id.japanese)).setText(japanese);
		((TextView) findViewById(R.id.pinyin)).setText(pinyin);
		((TextView) findViewById(R.id.radical)).setText(radical);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.item_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:	// 設定画面
			startActivity(new Intent(this, PrefActivity.class));
			return true;
		case android.R.id.home:		// 一覧に戻る
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
