/*
 * Fills Android's built-in two-line row for each Item: the base ArrayAdapter inflates or reuses
 * the row and puts toString() in text1, then getView overwrites text1 with the word and pinyin and
 * text2 with the meaning.
 */
package jp.pelritia.android.kitajiro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 単語リストのアダプター
 * 1 行目に単語とピンイン、2 行目に日本語の意味を表示する
 */
public class KitajiroListAdapter extends ArrayAdapter<Item> {
	public KitajiroListAdapter(Context context, ArrayList<Item> items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Item item = getItem(position);
		// 履歴の行ではピンインの欄に検索オプション名が入り、意味は空
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getChinese() + "  " + item.getPinyin());
		((TextView) view.findViewById(android.R.id.text2)).setText(item.getJapanese());
		return view;
	}
}
