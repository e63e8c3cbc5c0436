/*
 * Lists the words WordDao returns as new words through a DeletableAdapter and offers two actions.
 * Recite sets SoundWordActivity's static reciteNew to "1", resets its two indexes to 0 and closes
 * the screen. Clear marks each word "00" in the store, resets the same static state and empties
 * the list in place.
 */
package com.talrefen.vword4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sword.dao.DeletableAdapter;
import com.sword.dao.WordDao;

import java.util.ArrayList;

public class NewWordsActivity extends Activity {
	Button btnReciteNewWords;
	Button btnClearNewWords;
	private DeletableAdapter adapter;
	private ArrayList<String> newWords;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_words);

		ListView list_view = (ListView) findViewById(R.id.list_view);
		WordDao wordDao = new WordDao(this);
		newWords = wordDao.getNewWords();
		// The list passed here is the same object that the clear button empties before calling
		// notifyDataSetChanged.
		adapter = new DeletableAdapter(this, newWords);
		list_view.setAdapter(adapter);
		
		btnReciteNewWords = (Button)findViewById(R.id.btnReciteNewWords);
		btnReciteNewWords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundWordActivity.reciteNew = "1";
	    		SoundWordActivity.newWordIndex = 0;
	    		SoundWordActivity.curIndex = 0;
				displayToast("");
				NewWordsActivity.this.finish();
			}
		});
		
		btnClearNewWords = (Button)findViewById(R.id.btnClearNewWords);
		btnClearNewWords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundWordActivity.reciteNew = "";
	    		SoundWordActivity.newWordIndex = 0;
	    		SoundWordActivity.curIndex = 0;
				// Marks are reset in the store before the in-memory list is cleared, since the
				// loop needs the words.
				for (String w : newWords)
					wordDao.setMark(w, "00");
				newWords.clear();
				adapter.notifyDataSetChanged();
				displayToast("");
			}
		});
		
		// With an empty list both buttons start disabled; clearing does not disable them, so a
		// second clear only resets the static state.
		if(newWords.size()<=0){
			btnClearNewWords.setEnabled(false);
			btnReciteNewWords.setEnabled(false);
		}

	}
	
	private void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}
}
