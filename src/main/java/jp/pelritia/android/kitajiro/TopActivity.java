/*
 * Runs the main screen of a Chinese–Japanese dictionary. One list view shows one of four things:
 * search results, recent dictionary changes, bookmarked words, or past searches. Searches come
 * from the action-bar search view or from tapping a history row, using the option code picked in
 * the action-bar spinner, and each goes through KitajiroSearch. The JSON array it returns is
 * parsed into Item rows. history_flg marks that the list holds history rows, which changes what a
 * tap, a long press and the Back key do. The option code and the latest result string are kept in
 * the "kjpref" shared preferences file.
 */
package jp.pelritia.android.kitajiro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.OnNavigationListener;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopActivity extends ActionBarActivity {
	// 検索オプション初期値定義
	private String searchOption = "fw";
	
	// 検索キーワード変数
	private ActionBar actionBar;
	/**
	 * The adapter wraps items; the click handler reads items.get(position) directly, so it relies
	 * on adapter.add and adapter.clear acting on this same list.
	 */
	private KitajiroListAdapter adapter;
	private ArrayList<Item> items;
	/**
	 * searchView and searchMenu stay null until onCreateOptionsMenu runs, so setTargetWord and the
	 * search listeners must not run before the menu exists.
	 */
	private SearchView searchView;
	private MenuItem searchMenu;
	/**
	 * Set by a long press before the bookmark dialog opens; the dialog buttons later read it
	 * through storeSelectedWord and deleteSelectedWord.
	 */
	private String selectedWord = "";
	private AdView adView;
	
	// 画面状態管理変数
	private boolean history_flg = false;
	
	/**
	 * Preference file and key names; each method that reads or writes settings opens the same file
	 * by PREF_FILE.
	 */
	private String PREF_FILE = "kjpref";							// 設定ファイル名
	private String SEARCH_OPTION = "search_option";					// 現在選択中の検索オプション
	private String SEARCH_HISTORY = "search_history";
	private String CURRENT_WORD = "current_word";
	private String STORED_WORDS = "stored_words";
	/**
	 * Overwritten with the raw JSON string after every list load that produced at least one row.
	 */
	private String SEARCH_RESULT = "search_result";					// 検索毎に変化
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_top);
		
		// リストビューアダプターの設定
		items = new ArrayList<Item>();
		// Starts empty; the list only fills when a search, a MODE from the launching intent or a
		// menu action loads data.
		adapter = new KitajiroListAdapter(this,items);
		final ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		
		//表示位置の復元
		if(savedInstanceState != null){			
			// Both keys are written by onSaveInstanceState only when the list was non-empty; a
			// missing key reads as 0, which scrolls to the top.
			listView.setSelectionFromTop(
					savedInstanceState.getInt("listFirstVisiblePosition"),
					savedInstanceState.getInt("listGetTop"));
		}

		/**
		 * リストアイテムクリック → 詳細画面を表示する
		 */
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(
					final AdapterView<?> parent,
					final View view,
					final int position,
					final long id) {
				
				
				// In history mode a tap reruns the stored search instead of opening details; the
				// flag is cleared first, and ksearch also clears it.
				if(history_flg){
					history_flg = false;	// フラグをクリア					
					searchFromHistory(position);			// 履歴リストを検索条件・オプションに変換して検索					
				} else {
					// Only the row's four text fields are passed on, not the Item itself.
					Item item = items.get(position);
					Intent intent = new Intent(TopActivity.this, ItemDetailActivity.class);
					
					// インテントのデータ格納
					intent.putExtra("CHINESE",item.getChinese());
					intent.putExtra("JAPANESE",item.getJapanese());
					intent.putExtra("PINYIN",item.getPinyin());
					intent.putExtra("RADICAL",item.getRadical());
					// POSITION and ELEMENTS give the detail screen this row's index and the total
					// row count, e.g. 3 and 10 for the fourth of ten rows.
					intent.putExtra("POSITION",position);
					intent.putExtra("ELEMENTS",items.size());
					intent.putExtra("FROMLINK", false);
					startActivity(intent);
				}
			}
		});
		
		/**
		 * リストアイテムロングクリック
		 */
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					final AdapterView<?> adapterView,
					final View view,
					final int position,
					final long id) {
				
				// Returning false leaves history rows without a bookmark dialog.
				if(history_flg){
					return false;
				} else {
					// clear the top variable
					selectedWord = "";
					
					ListView list = (ListView) findViewById(R.id.list);
					// Reads the row through the ListView rather than items; with no header rows
					// the two give the same Item.
					Item item = (Item) list.getItemAtPosition(position);
					
					// store selected word
					selectedWord = item.getChinese();
					
				    // create the alert dialog
			        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TopActivity.this);
			        alertDialog.setTitle(getString(R.string.Bookmark));
			        
			        // store the word to the manage bookmark
			        ManageBookmark mbm  = new ManageBookmark(selectedWord,TopActivity.this);
			        
			        // if the selectedword existed already
			        if(mbm.exists()){
			            alertDialog.setMessage(getString(R.string.BookmarkDeleteMsg));
			            // set the button for delete
			            alertDialog.setPositiveButton(getString(R.string.Delete),new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(final DialogInterface dialog,final int which) {
			                	deleteSelectedWord();
			                }
			            });
			        } else {
			            alertDialog.setMessage(getString(R.string.BookmarkStoreMsg));
			            // set the button for store
			            alertDialog.setPositiveButton(getString(R.string.Append),new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(final DialogInterface dialog,final int which) {
			                	storeSelectedWord();
			                }
			            });
			        }
			        alertDialog.show();
			        // Returning true consumes the long press, so the normal click handler does not
			        // also run.
			        return true;
				}
			}
			
		});
		
        // 国際化
        SpinnerAdapter spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.search_option, android.R.layout.simple_spinner_dropdown_item);
        
        // actionbar に spinner を設置する
        actionBar = getSupportActionBar();
        // List navigation mode makes the action bar show the spinner built from
        // R.array.search_option in place of the title.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setListNavigationCallbacks(spinnerAdapter, new OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
                // The spinner index maps to a two-letter option code; an index above 5 leaves
                // searchOption unchanged. changeSearchOption and the restore code below use the
                // reverse mapping, so the three must stay in the same order.
                switch (itemPosition) {
                case 0:
                	searchOption = "fw";
                    break;
                case 1:
                    searchOption = "py";
                    break;
                case 2:
                	searchOption = "jp";
                    break;
                case 3:
                	searchOption = "bw";
                    break;
                case 4:
                	searchOption = "ex";
                    break;
                case 5:
                	searchOption = "ch";
                    break;
                }
                return false;
            }
        });
		
		// 選択中の検索オプション
		SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// Restores the option code saved by onPause; the chained ifs turn it back into a spinner
		// index, and an unknown code falls through to index 0.
		String saved_option = pref.getString(SEARCH_OPTION, "");
		if(saved_option != ""){
			searchOption = saved_option;
			// spinner position
			int pos = 0;
			if(searchOption.equals("fw")){
				pos = 0;
			} else if(searchOption.equals("py")){
				pos = 1;
			} else if(searchOption.equals("jp")){
				pos = 2;
			} else if(searchOption.equals("bw")){
				pos = 3;
			} else if(searchOption.equals("ex")){
				pos = 4;
			} else if(searchOption.equals("ch")){
				pos = 5;
			}
			actionBar.setSelectedNavigationItem(pos);
		}
		
		// adView を初期化
		adView = (AdView) findViewById(R.id.adView);
		// A default ad request with no targeting; the ad view is paused, resumed and destroyed
		// along with the activity below.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// インテントによって表示モードを変更する
		String mode = getIntent().getStringExtra("MODE");
		// MODE chooses the first content shown; any other value or no extra leaves the list empty
		// until the user searches.
		if(mode != null){
			if(mode.equals("recent")){
				getRecentChanges();	// 最近の変更一覧を取得
			} else if(mode.equals("bookmark")){
				getStoredWords();	// ブックマーク一覧を取得
			} else if(mode.equals("history")){
				showSearchHistory();	// 検索履歴一覧を取得
			}
		}
	}
	
	
	/**
	 * アクティビティが利用できなくなった場合、
	 * 選択中の検索オプションを保存。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		Editor e = pref.edit();
		// Saving here, rather than on every spinner change, persists the option whenever the
		// screen leaves the foreground, and onCreate reads it back.
		e.putString(SEARCH_OPTION, searchOption);		// 検索オプションを保存
		e.commit();
		
		// pause adview.
		if (adView != null) {
			adView.pause();
		}
	}
	
	
	/**
	 * アクティビティ復帰時、広告を再開
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// resume adview
	    if (adView != null) {
	    	adView.resume();
	    }
	}
	
	
	/**
	 * アクティビティ終了時
	 */
	@Override
	public void onDestroy() {
	    // 広告用の overriding
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	    
	    
	/**
	 * オリエンテーション変更時処理
	 * 表示位置を保存
	 */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Skipped when the list is empty, so the scroll keys are only present when there were rows
        // to position.
        if(!items.isEmpty()){
	        ListView list = (ListView) findViewById(R.id.list);
			outState.putInt("listFirstVisiblePosition", list.getFirstVisiblePosition());
			outState.putInt("listGetTop", list.getChildAt(0).getTop());
        }
    }
	
    
	/**
	 * initialize searchable configuration then make the seach button working correctly.
	 */
    @SuppressLint("NewApi")
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_top, menu);

        // Get the SearchView and set the searchable configuration
        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for this activity's own component, so the
        // system search settings target this screen.
        SearchableInfo searchInfoObj = searchManager.getSearchableInfo(this.getComponentName());
        searchMenu = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenu.getActionView();
        searchView.setQueryHint("検索文字を入力");
        searchView.setSearchableInfo(searchInfoObj);
  
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
        	
        	/**
        	 * 検索決定ボタン
        	 */
        	@Override
        	public boolean onQueryTextSubmit(final String query) {
        		// A submitted query is run with the option current at that moment, then the search
        		// field collapses. Returning false still leaves the default submit handling to the
        		// view.
        		ksearch(query, searchOption);
        		searchMenu.collapseActionView();
				return false;
        	}
         
        	@Override
			public boolean onQueryTextChange(final String newText) {
				return false;
			}
        });
                      
        /**
         * 検索バーのフォーカスが変化した時
         */
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {     	
        	@Override
        	public void onFocusChange(final View v, final boolean hasFocus) {
        		// Collapses the search field on any change of the query text's focus, gaining or
        		// losing.
        		searchMenu.collapseActionView();
        	}        	
        });
         
        /**
         * 検索バーのフォーカスが変更された時。
         * 	- ソフトキーボードを非表示にする
         */
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        	@Override
        	public void onFocusChange(final View v, final boolean hasFocus) {
        		// Hides the soft keyboard on any focus change of the search view itself, using the
        		// window token of the view that changed.
        		InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
        	}
        });
        return true;
     }
    
    
    
	/**
	 * フローティングメニューが選択された時の処理
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Stays true for the items handled here; other ids, such as Home/Up, fall to the
		// superclass result.
		boolean ret = true;
		
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
		
		/*
		 * 選択するボタンの種類によって処理が分岐
		 * - search action
		 * - news
		 * - recent change
		 * - store words
		 * - history
		 */
		case R.id.action_search:	// 検索ボタンが押された場合
			// The search menu item only opens and prefills the field; the search itself starts
			// from the submit listener.
			setTargetWord();		// 検索前の候補設定
			break;
		case R.id.menu_news:		// 本日の 1 文字が表示された場合
			showTodayNews();
			break;
		case R.id.menu_recent:		// 更新辞典の履歴が表示された場合			
			getRecentChanges();		// 更新辞典一覧を表示
			break;
		case R.id.menu_bookmark:	// 保存した文字が表示された場合
			getStoredWords();
			break;
		case R.id.menu_history:		// 検索履歴が表示された場合
			showSearchHistory();	// 検索履歴一覧を表示
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	
	/**
	 * set the target word at the search text box
	 */
	@SuppressLint("NewApi")
	public void setTargetWord() {
		// The item is expanded before setting the query, so the text goes into the visible field.
		searchMenu.expandActionView();
		
		// 最後に選択中の文字列を取得
		SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		String w = pref.getString(CURRENT_WORD, "");
		// Prefills with the CURRENT_WORD preference, or an empty string if it is unset; false puts
		// the text in without submitting it.
		searchView.setQuery(w, false);
	}
	
	
	/**
	 * 辞書検索に接続
	 * @param target 検索する文字列
	 * @param option 検索オプション
	 */
	public void ksearch(final String target, final String option) {
		// 文字列が空だった場合
		if(target.length() == 0){
			// An empty query only shows a toast; the current list, header and history_flg stay
			// unchanged.
			String err = getString(R.string.searchWordEmpty);
			Toast.makeText(this, err, Toast.LENGTH_LONG).show();
		} else {
			history_flg = false;		// 検索結果一覧フラグ設定
			
			// 辞書検索実行
			KitajiroSearch kj = new KitajiroSearch(target,option,this);
			// An empty string means no match. In that case the previous list stays on screen,
			// because clear() only runs in the branch below.
			String result = kj.searchExecute();
			if(result.equals("")){
				dataNotFound();			// 見つからなかった場合の処理
			} else {
				// Cleared before parsing, so if the JSON is malformed the rows parsed before the
				// error remain and earlier rows are gone.
				adapter.clear();	// 今あるリストビューデータを削除
				
				// 検索結果をリストに設定
				try {
					// Each array element must be an object with the string fields chn, jpn, pyn
					// and rad. A missing field throws, which ends the loop at that element.
					JSONArray words = new JSONArray(result);
					for (int i = 0; i < words.length(); i++) {
						JSONObject word = words.getJSONObject(i);
						
						// text view に単語を設定
						Item currentItem = new Item();
						currentItem.setChinese(word.getString("chn"));
						currentItem.setJapanese(word.getString("jpn"));
						currentItem.setPinyin(word.getString("pyn"));
						currentItem.setRadical(word.getString("rad"));
						adapter.add(currentItem);
					}
				} catch (Exception e) {
					// Parse errors are only logged; the isEmpty check below turns a total failure
					// into the not-found message.
					e.printStackTrace();
				}
				/*
				 * リストビューアダプちゃん中にデータを挿入
				 */
				if(adapter.isEmpty()){
					// Reached when the result string was non-empty but produced no rows, such as
					// "[]" or a failure on the first element.
					dataNotFound();		// 文字が見つからなかった
				} else {
					setHeaderText(getString(R.string.search_result));
					
					TextView header_text = (TextView) findViewById(R.id.listheader);
					header_text.setTextColor(Color.parseColor("#cccccc"));
                    
					adapter.notifyDataSetChanged();		// リストを更新
					
					// 検索結果を端末に保存
					SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
					// Only a result that produced rows replaces the stored SEARCH_RESULT.
					Editor e = pref.edit();
					e.putString(SEARCH_RESULT, result);
					e.commit(); 			
					
					// スクロール位置を初期化
					ListView list = (ListView) findViewById(R.id.list);
					list.setSelection(0);
				}
			}
		}
	}
	
	
	/**
	 * 保存されている検索履歴から再度検索を開始する
	 * @param pos 取得したい検索履歴の選択番号(position)
	 */
	public void searchFromHistory(final int pos) {
		// 選択されたアイテムを辞書検索に投げる
		SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// History is read as comma-separated option:word pairs. For example, "fw:好,py:hao" with
		// pos 1 yields ["py","hao"], which searches "hao" with option py and moves the spinner to
		// index 1.
		String history = pref.getString(SEARCH_HISTORY, "");
		
		// 終端文字で分割し履歴配列にする
		String[] history_arr = history.split(",");
		// 実行
		try {
			// pos is the tapped row index and is used directly as an index into the stored pairs.
			// A missing entry or a pair without ':' throws and is caught below.
			String[] op_wrd = history_arr[pos].split(":");

			// 取得した履歴を再度検索
			ksearch(op_wrd[1], op_wrd[0]);

			// 検索オプションを更新
			// actionbar を初期化
			changeSearchOption(op_wrd[0]);
		} catch (Exception e){
			// On failure nothing is searched and the spinner is left as it was; the keyboard is
			// still hidden below.
			e.printStackTrace();
		}
		
		// キーボードを隠す
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
        // 行のタップ後はフォーカスを持つビューが無いことがあるので、画面のウィンドウから隠す
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	
	/**
	 * 検索オプションを選択する
	 */
	public void changeSearchOption(final String searchOption) {
		// spinner position
		int pos = 0;
		// Reverse of the spinner mapping in onCreate; an unknown code selects index 0.
		if(searchOption.equals("fw")){
			pos = 0;
		} else if(searchOption.equals("py")){
			pos = 1;
		} else if(searchOption.equals("jp")){
			pos = 2;
		} else if(searchOption.equals("bw")){
			pos = 3;
		} else if(searchOption.equals("ex")){
			pos = 4;
		} else if(searchOption.equals("ch")){
			pos = 5;
		}
		// Moving the spinner lets its navigation listener map the index back to searchOption, so
		// later searches use the option from history.
		actionBar.setSelectedNavigationItem(pos);
	}
	
	
	/**
	 * これまで行った検索を履歴として表示
	 * 履歴に保存されているのは、
	 * 検索オプション、検索文字列。
	 */
	public void showSearchHistory() {
		// ユーザが保存している検索履歴を取得。
		SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		// An unset preference gives "", and "".split(",") returns one empty entry. That entry is
		// skipped below, so the list ends up empty with no header.
		String history = pref.getString(SEARCH_HISTORY, "");
		
		// 終端文字で分割し、履歴配列にする
		String[] history_arr = history.split(",");
		// 検索文字列が無い
		int hlen = history_arr.length;
		// hlen is 0 only when the stored string holds nothing but commas, e.g. ",", because split
		// drops trailing empty strings.
		if(hlen != 0){
			adapter.clear();
			for (int i = 0; i < hlen; i++) {
				try {
					// Only the first ':' matters for the check; a word that itself contains ':' is
					// cut at that point.
					String[] op_wrd = history_arr[i].split(":");
					
					// オプション:文字列の構成になっていなかった場合
					if(op_wrd.length < 2){
						// Entries without a ':' are skipped, so row indexes here may not match
						// pair indexes in searchFromHistory.
						continue;
					} 
					// 2つ以上の場合
					String cur_option = getSearchOption(op_wrd[0]);
					
					// text view に単語を設定
					Item currentItem = new Item();
					currentItem.setChinese(op_wrd[1]);
					// History rows reuse Item: the searched word goes in the Chinese field and the
					// readable option name in the pinyin field.
					currentItem.setPinyin(cur_option);
					adapter.add(currentItem);
				} catch(Exception e){
					e.printStackTrace();
					// Any unexpected error stops reading further entries; rows added so far are
					// kept.
					break;
				}
			}
			/*
			 * リストビューアダプちゃん中にデータを挿入
			 */
			if(adapter.isEmpty()){
				// history_flg is set on every path of this method, so Back then falls to default
				// handling even when the history is empty.
				setHeaderText("");
				history_flg = true;
			} else {
				// 検索履歴一覧を表示するメッセージを設定
				setHeaderText(getString(R.string.search_history));
                
				// 再読み込み
				adapter.notifyDataSetChanged();
				
				TextView header_text = (TextView) findViewById(R.id.listheader);
				header_text.setTextColor(Color.parseColor("#4682b4"));
				
				// フラグを設定
				history_flg = true;
				
				// スクロール位置を初期化
				ListView list = (ListView) findViewById(R.id.list);
				list.setSelection(0);
			}
		} else {
			// 表示する履歴がない場合
			setHeaderText("");
			
			// フラグを設定
			history_flg = true;
		}
	}
	
	
	/**
	 * return japanese search option name
	 * @param searchOption search option abbreviation
	 * @return searchOption japanese search option name
	 */
	public String getSearchOption(final String searchOption) {
		// Codes other than the five listed, including "ch", get the full-text search label.
		return (searchOption.equals("fw") ? "前方一致検索" :			// forward match search
						  (searchOption.equals("py") ? "ピンイン検索" :			// pinyin search
						  (searchOption.equals("jp") ? "日本語検索" :			// japanese search
						  (searchOption.equals("bw") ? "後方一致検索" :			// backward match search
						  (searchOption.equals("ex") ? "完全一致検索" : 			// exact match search
						   "全文検索"											// default is full text search
						  )))));
	}
	
	
	/**
	 * kdic の最新の辞典一覧を取得
	 */
	public void getRecentChanges() {
		// Cleared first, so taps and Back behave as in a result list even if nothing is found.
		history_flg = false;		// 「履歴」表示フラグを削除
		
		// Search from Kitajiro
		KitajiroSearch kj = new KitajiroSearch("","",this);
		// The search object gets empty target and option strings; only its getRecentChanges result
		// is used.
		String result = kj.getRecentChanges();
		// As in ksearch, an empty result keeps the previous rows on screen.
		if(result.equals("")){
			dataNotFound();			// 見つからなかった場合の処理
		} else {
			// 更新辞典一覧を意味するメッセージを設定
			setHeaderText(getString(R.string.recent_words));
            
			// 既存の一覧を削除
			adapter.clear();
			
			// 検索結果をリストに設定
			try {
				JSONArray words = new JSONArray(result);
				for (int i = 0; i < words.length(); i++) {
					JSONObject word = words.getJSONObject(i);
					
					// text view に単語を設定
					Item currentItem = new Item();
					currentItem.setChinese(word.getString("chn"));
					currentItem.setJapanese(word.getString("jpn"));
					currentItem.setPinyin(word.getString("pyn"));
					currentItem.setRadical(word.getString("rad"));
					adapter.add(currentItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*
			 * リストビューアダプちゃん中にデータを挿入
			 */
			if(adapter.isEmpty()){
				dataNotFound();
			} else {
				adapter.notifyDataSetChanged();
                
				TextView header_text = (TextView) findViewById(R.id.listheader);
				header_text.setTextColor(Color.parseColor("#cccccc"));
				
				// 検索結果を端末に保存
				SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
				Editor e = pref.edit();
				e.putString(SEARCH_RESULT, result);
				e.commit(); 			
				
				// スクロール位置を初期化
				ListView listView = (ListView) findViewById(R.id.list);
				listView.setSelection(0);
			}
		}
	}
	
	
	/**
	 * 保存済みの文字・熟語一覧を取得する
	 */
	public void getStoredWords() {
		// Cleared first, so Back from the bookmark list returns to history.
		history_flg = false;		// 「履歴」表示フラグを削除
		
		SharedPreferences pref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		String stored = pref.getString(STORED_WORDS, "");
		
		// With no bookmarks stored, the list is emptied right away and no search object is
		// created.
		if(stored.equals("")){						// 保存されているデータが無い場合
			adapter.clear();
			adapter.notifyDataSetChanged();
			
			String err = getString(R.string.noStoredData);
			Toast.makeText(this, err, Toast.LENGTH_LONG).show();
			
			setHeaderText("");
		} else {
			// The whole stored bookmark string goes to KitajiroSearch as the target, and
			// getBookmarks returns the same JSON row format as a search.
			KitajiroSearch kj = new KitajiroSearch(stored,"bt",this);
			String result = kj.getBookmarks();
			if(result.equals("")){
				dataNotFound();			// 見つからなかった場合の処理
			} else {
				// リストビューアダプちゃんの中身を削除
				adapter.clear();
				
				// 検索結果をリストに設定
				try {
					JSONArray words = new JSONArray(result);
					for (int i = 0; i < words.length(); i++) {
						JSONObject word = words.getJSONObject(i);
						
						// text view に単語を設定
						Item currentItem = new Item();
						currentItem.setChinese(word.getString("chn"));
						currentItem.setJapanese(word.getString("jpn"));
						currentItem.setPinyin(word.getString("pyn"));
						currentItem.setRadical(word.getString("rad"));
						adapter.add(currentItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				/*
				 * リストビューアダプちゃん中にデータを挿入
				 */
				if(adapter.isEmpty()){
					dataNotFound();		// 文字が見つからなかった
				} else {
					// ブックマーク一覧を意味するメッセージを設定
					setHeaderText(getString(R.string.Bookmark));
                               
					TextView header_text = (TextView) findViewById(R.id.listheader);
					header_text.setTextColor(Color.parseColor("#cccccc"));
					
					adapter.notifyDataSetChanged();		// リストを更新
					
					// 検索結果を端末に保存
					Editor e = pref.edit();
					e.putString(SEARCH_RESULT, result);
					e.commit(); 			
					
					// スクロール位置を初期化
					ListView list = (ListView) findViewById(R.id.list);
					list.setSelection(0);
				}
			}
        }
	}
	
	
	/**
	 * 検索結果をブックマークに保存する
	 */
	public void storeSelectedWord() {
		// store the word
        ManageBookmark mbm  = new ManageBookmark(selectedWord,this);
        // Uses the word captured by the last long press; the success toast is shown whatever
        // append() does.
        mbm.append();
        String msg = getString(R.string.storeSuccess);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 選択中の文字をブックマークから削除する
	 */
	public void deleteSelectedWord() {
		// delete from the store,
		ManageBookmark mbm  = new ManageBookmark(selectedWord,this);
        // Deletes the word captured by the last long press.
        mbm.delete();
	
        // if the action is from the bookmark, the list clear after changing
        if("bookmark".equals(getIntent().getStringExtra("MODE"))){
        	Toast.makeText(this, "show!!!!", Toast.LENGTH_LONG).show();
        	// Only when this screen was opened with MODE "bookmark" is the bookmark list reloaded,
        	// so the deleted word disappears. Other lists keep showing it.
        	getStoredWords();
        }
        String msg = getString(R.string.deleteSuccess);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 本日の 1 文字を表示する
	 */
	public void showTodayNews() {
		// The loading toast is shown before the News activity starts, since that screen may take
		// time to appear.
		String msg = getString(R.string.loadingMsg);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		
		// /News.java
		Intent intent = new Intent(this, News.class);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	
	
	/**
	 * 検索結果が見つからなかった場合メッセージを表示
	 */
	public void dataNotFound(){
		// リストビューの見出しを削除
		setHeaderText("");
        
		// エラーメッセージ表示
		String err = getString(R.string.searchErrorMsg);
		// Clears the header but not the rows; callers decide whether the list was already cleared.
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * リストビューの見出しをセットする
	 * @param str
	 */
	public void setHeaderText(final String str){
		// Looks up the header view on each call, so it works from any method once the layout is
		// set.
		TextView header_text = (TextView) findViewById(R.id.listheader);
		header_text.setText(str);
	}
	
	

	/**
	 * ボタンが押された時の処理
	 * 
	 * - 戻るボタンが押され、検索履歴一覧以外を表示している場合
	 * 	- 検索履歴一覧を表示
	 * - それ以外
	 * 	- 標準の処理に任せる
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// ret:処理実行後にメソッド終了を define
		boolean ret = true;
		// Back on any list other than history shows the history list and consumes the event. Only
		// when history_flg is already true does Back go to the default handling, which can leave
		// the activity.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(history_flg){
				// super の処理に任せる				
				ret = super.dispatchKeyEvent(event);	
			} else {
				// 履歴表示
				showSearchHistory();
				// False is returned after the history is shown, and the event is not passed to the
				// superclass, so the activity stays open.
				ret = false;					
			}
		} else {
			// super の処理に任せる
			ret = super.dispatchKeyEvent(event);	
		}
		return ret;
	}
}
