/*
 * Shows a news page in a WebView and turns its links into app actions. The page comes from the
 * KitajiroSearch API URL with mode=news. A WebViewClient catches navigation: links to the search
 * page run a KitajiroSearch and open ItemDetailActivity with the first hit, and other http links
 * go to an external browser. The static loadCount decides whether onCreate loads the page again or
 * restores the WebView state saved in onSaveInstanceState. The ad view is loaded in onCreate and
 * then paused, resumed and destroyed along with the activity.
 */
package jp.pelritia.android.kitajiro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends ActionBarActivity {
	/**
	 * Being static, it outlives a single activity instance in the same process. After the first
	 * load, it lets a recreated activity restore the page instead of loading it again.
	 */
	private static int loadCount = 0;
	private AdView adView;
	private ActionBar ab;
	private ProgressDialog waitDialog;
	private WebView wv;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ab = getSupportActionBar();
		// ナビゲーションモードをノーマルモードに設定
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// アプリ名を表示しないようにする
		ab.setDisplayShowTitleEnabled(false);
		setContentView(R.layout.news);
		wv = (WebView) findViewById(R.id.wv);
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setVerticalScrollbarOverlay(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setWebViewClient(new WebViewClient() {
			String kurl = "http://www.ctrans.org/search.php";
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// デフォルトでは直接開かれないリンクを全て外部アプリのブラウザで開く
				if(url.startsWith(kurl)) {
					view.stopLoading();
					String eurl = Uri.parse(url).getQueryParameter("word");
					String wordstr = null;
					try {	
						wordstr = URLDecoder.decode(eurl, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					if (wordstr != null)
					{
						KitajiroSearch ks = new KitajiroSearch(wordstr, "ex", News.this);
						String searchResult = ks.searchExecute();
						if (!searchResult.equals("")) {
							Intent intent = new Intent(News.this, ItemDetailActivity.class);
							try {
								// The result is parsed as a JSON array and only its first object
								// is used. Its chn, jpn and pyn fields become the intent extras.
								JSONObject jsonListMember = new JSONArray(searchResult).getJSONObject(0);
								intent.putExtra("CHINESE", jsonListMember.getString("chn"));
								intent.putExtra("JAPANESE", jsonListMember.getString("jpn"));
								intent.putExtra("PINYIN", jsonListMember.getString("pyn"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}
						else if(searchResult.startsWith("{\"Err") || searchResult.equals("") )
						{
							// An empty search result shows the error toast instead of opening the
							// detail screen.
							String errMsg = News.this.getString(R.string.searchErrorMsg);
							Toast.makeText(News.this, errMsg, Toast.LENGTH_LONG).show();
						}
					}
				} else if(Uri.parse(url).getScheme().equals("http")) {
					// Returning true tells the WebView not to load the URL itself, so the news
					// page stays while the browser opens the link.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					result = true;
				} else {
					// For any other scheme, loading is stopped and the default WebViewClient
					// decision is returned.
					view.stopLoading();
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
		// 回転などで作り直された画面では、保存したページの状態を戻す
		if (savedInstanceState != null && loadCount != 0) {
			wv.restoreState(savedInstanceState);
		} else {
			loadCount++;
			loadKitajiroNews();
		}

		// 広告を読み込む
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}


	public void loadKitajiroNews() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.loadingMsg));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.show();
		wv.loadUrl(KitajiroSearch.getApiUrl(this) + "?mode=news");
		waitDialog.dismiss();
		waitDialog = null;

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history into the bundle that onCreate later passes to restoreState.
		wv.saveState(outState);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			boolean result = false;
			// Back first steps through the WebView's own history. Only when that is empty does the
			// activity handle the key itself.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
				wv.goBack();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}

	@Override
	public void onRestoreInstanceState (Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is stopped, cut off from its clients, destroyed, and its field cleared, so
		// no reference to the destroyed view remains.
		wv.stopLoading();
		wv.setWebChromeClient(null);
		wv.setWebViewClient(null);
		unregisterForContextMenu(wv);
		wv.destroy();
		wv = null;
		if (adView != null) {
			adView.destroy();
		}
	}
	// AdViewの起動
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	// AdViewの停止
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	// 画面回転時のイベント
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/**
		 * 他のActivityのアクション
		 */
		switch (item.getItemId()) {
		// 戻り
		case R.id.menu_back:
			// Homeへ遷移
		case android.R.id.home:

			// Both the back menu item and the home button fall through to here. CLEAR_TOP brings
			// an existing TopActivity forward and closes the activities above it, and MODE
			// "history" is passed along.
			Intent intent = new Intent(this, TopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("MODE", "history");
			this.startActivity(intent);
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
