/*
 * Backs the new-word list view with a word list it shares with its caller, not a copy. A click on
 * a row's second view writes mark "00" for that word in the database, removes the word from the
 * list and redraws the view.
 */
package com.sword.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrefen.vword4.R;

import java.util.ArrayList;

/** The new-word list: each row shows a word and a delete control that takes it out of the book. */
public class DeletableAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> words;
	private final WordDao dao;

	public DeletableAdapter(Context context, ArrayList<String> words) {
		this.context = context;
		this.words = words;
		this.dao = new WordDao(context);
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; the listener is set again on each call, so a
		// reused row deletes the word it now shows.
		View row = convertView != null ? convertView : LayoutInflater.from(
				context).inflate(R.layout.row_simple_list_item_2, parent, false);
		final String word = words.get(position);
		((TextView) row.findViewById(R.id.simple_item_1)).setText(word);
		row.findViewById(R.id.simple_item_2).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// "00" takes the word out of the book and also clears its remembered flag.
						dao.setMark(word, "00");
						// remove(Object) takes out the first equal string, so the row's position
						// is not needed when the click arrives.
						words.remove(word);
						notifyDataSetChanged();
					}
				});
		return row;
	}
}
