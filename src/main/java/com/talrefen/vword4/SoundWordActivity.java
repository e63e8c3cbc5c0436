/*
 * Steps through words from WordDao one at a time on a timer, showing each word's spelling,
 * phonetic mark and meaning and playing a matching mp3 asset. onCreate restores the saved position
 * and timing through readConfig, reads the word count, then posts runnable, which reposts itself
 * every delay seconds, advances the positions while isPlay is true, and calls setWord. setWord
 * wraps the positions, loads the Word, fills the views, sets isNew and the add icon, then calls
 * readAloud, which replaces any earlier MusciPlayTask on the shared Timer. Buttons and menu items
 * change the static fields that runnable and setWord read, and saveConfig writes the position and
 * timing back before exit.
 */
package com.talrefen.vword4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.gfan.sdk.statitistics.GFAgent;
import com.talrefen.config.ConfigInfo;
import com.talrefen.task.MusciPlayTask;
import com.sword.dao.WordDao;
import com.sword.model.Word;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundWordActivity extends Activity {

	public static boolean activited = false;
	/**
	 * Seconds between automatic steps; runnable reposts itself after delay * 1000 ms, and the menu
	 * sets 3, 5, 10 or 15.
	 */
	public static int delay = 10;
	/**
	 * Menu choice of 0 to 3, or -1, which makes resetRealSoundingRepeat derive realSoundingRepeat
	 * from delay.
	 */
	public static int soundingRepeat = 3;
	/**
	 * Upper bound for index in setWord; onCreate reads it once through getCount, while new-word
	 * mode asks WordDao for its own count on each call.
	 */
	public static long count = 0;
	public static long index = 0;
	/**
	 * "1" makes setWord use newWordIndex instead of index; it is also passed to WordDao to choose
	 * which list is counted and read.
	 */
	public static String reciteNew = "0";
	public static int newWordIndex = 0;
	/**
	 * The position actually passed to getWord, copied by setWord from newWordIndex or index.
	 */
	public static long curIndex = 0;
	/**
	 * "1" while the shown word's mark does not start with "1"; btnAdd writes isNew + isRemember as
	 * the mark, so "1" + "0" gives "10" and "0" + "0" gives "00".
	 */
	public static String isNew = "1";
	private static String isRemember = "0";
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * When false, runnable still ticks and calls setWord but leaves the positions unchanged, so
	 * the same word is shown and replayed.
	 */
	private static Boolean isPlay = true;
	private static String DIANLE_APP_ID = "YOUR_DIANLE_APP_ID";
	private ImageButton btnPrevious, btnNext, btnSounding, btnPlay, btnAdd,
			btnRemember;
	private TextView txtWord, txtSoundmark, txtMeaning;
	/**
	 * setWord adds the note and reads aloud only while index is below this value; onCreate sets it
	 * to count.
	 */
	private long trialLimitationCount = 5000;
	public static int hasPlayCount = 0;
	/**
	 * With soundingRepeat -1 and delay 10, resetRealSoundingRepeat gives 10 * 100 / 250 = 4.
	 */
	public static int realSoundingRepeat = 3;
	Handler handler = new Handler();

	public MediaPlayer mediaPlayer = null;// 音频播放器
	private SharedPreferences sharedPreferences;
	WordDao dbHelper = new WordDao(this);

	RelativeLayout mAdContainer;
	DomobAdView mAdview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// readConfig runs before runnable is posted, so the first tick starts from the saved index
		// and uses the saved delay.
		readConfig();

		count = getCount();
		try {
			trialLimitationCount = count + 10;
			trialLimitationCount = count;
		} catch (Exception e) {
			System.err.println("trialLimitationCount--errror");
		}

		btnPrevious = (ImageButton) findViewById(R.id.imgBtnPrevious);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnSounding = (ImageButton) findViewById(R.id.btnSounding);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnRemember = (ImageButton) findViewById(R.id.btnOk);

		txtWord = (TextView) findViewById(R.id.txtWord);
		txtSoundmark = (TextView) findViewById(R.id.txtSoundmark);
		txtMeaning = (TextView) findViewById(R.id.txtMeaning);


		// The first run advances index by one right away while playing; ConfigInfo stores the
		// position one less, so the saved word shows first.
		handler.post(runnable);//主程序，开始主循环
		
		// The mark is "01" for a word outside the new-word list and "11" for one inside it; both
		// positions then step back one so the next advance reaches the position the marked word
		// held.
		btnRemember.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String w = txtWord.getText().toString();
				String mark = "01";
				if (isNew.equals("0"))
					mark = "11";
				dbHelper.setMark(w, mark);
				displayToast("已记住，不再显示。");
				curIndex--;
				index--;
			}
		});
		// isRemember stays "0" here, so the mark written is "10" to add and "00" to remove.
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String w = txtWord.getText().toString();
				dbHelper.setMark(w, isNew + isRemember);
				if (isNew.equals("1"))
					displayToast("成功写入生词本。");
				else
					displayToast("从生词本中删除。");
				// The button now does the opposite, as setWord would set it.
				isNew = isNew.equals("1") ? "0" : "1";
				btnAdd.setImageDrawable(getResources().getDrawable(
						isNew.equals("1") ? R.drawable.ic_add : R.drawable.ic_substract));
			}
		});
		// This button opens AboutActivity; it does not trigger playback.
		btnSounding.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SoundWordActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		// Both positions move together so whichever one setWord uses advances by one.
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				index++;
				newWordIndex++;
				setWord();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back from the first word makes index negative; setWord wraps it to the last.
				index--;
				newWordIndex--;
				setWord();
			}
		});
		// Only isPlay and the icon change; runnable keeps ticking either way.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isPlay) {
					isPlay = false;
					btnPlay.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_play));
				} else {
					isPlay = true;
					btnPlay.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_pause));
				}
			}
		});

		// 广告条
		mAdContainer = (RelativeLayout) findViewById(R.id.adcontainer1112);
		// The listener only logs ad events and hands the ad view this activity as its context.
		mAdview = new DomobAdView(this, "YOUR_PUBLISHER_ID",
				"YOUR_PLACEMENT_ID");
		mAdview.setKeyword("game");
		mAdview.setUserGender("male");
		mAdview.setUserBirthdayStr("2000-08-08");
		mAdview.setUserPostcode("123456");
		mAdview.setAdEventListener(new DomobAdEventListener() {
			@Override
			public void onDomobAdReturned(DomobAdView adView) {
				Log.i("DomobSDKDemo", "onDomobAdReturned");
			}

			@Override
			public void onDomobAdOverlayPresented(DomobAdView adView) {
				Log.i("DomobSDKDemo", "overlayPresented");
			}

			@Override
			public void onDomobAdOverlayDismissed(DomobAdView adView) {
				Log.i("DomobSDKDemo", "Overrided be dismissed");
			}

			@Override
			public void onDomobAdClicked(DomobAdView adView) {
				Log.i("DomobSDKDemo", "onDomobAdClicked");
			}

			@Override
			public void onDomobAdFailed(DomobAdView adView,
					DomobAdManager.ErrorCode errorCode) {
				Log.i("DomobSDKDemo", "onDomobAdFailed");
			}

			@Override
			public void onDomobLeaveApplication(DomobAdView adView) {
				Log.i("DomobSDKDemo", "onDomobLeaveApplication");
			}

			@Override
			public Context onDomobAdRequiresCurrentContext() {
				return SoundWordActivity.this;
			}
		});
		// The banner is wrapped to its content and centred horizontally in the container.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mAdview.setLayoutParams(layout);
		mAdContainer.addView(mAdview);
	}
	
	/**
	 * Runs each MusciPlayTask that readAloud schedules; onDestroy cancels it, after which it
	 * cannot take new tasks.
	 */
	Timer timer = new Timer();
	/**
	 * Posted through the Handler as a Runnable rather than scheduled on timer; clearing both flags
	 * lets the next Back press start a new two-press cycle.
	 */
	TimerTask taskExit = new TimerTask() {
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	/**
	 * The repost comes before setWord, so each tick is timed from the start of the one before.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (isPlay) {
				index++;
				newWordIndex++;
			}
			handler.postDelayed(runnable, delay * 1000);
			setWord();

		}
	};

	/**
	 * Back needs two presses. The first arms isExit and posts taskExit to clear it after 2 s;
	 * hasTask is true while it is pending.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("TabHost_Index.java onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				displayToast("再按一次后退键退出应用程序");
				if (!hasTask) {
					handler.postDelayed(taskExit, 2000);
					hasTask = true;
				}
			} else {
				// The position and settings are saved before the process ends, so readConfig can
				// restore them at the next start.
				saveConfig();
				finish();
				System.exit(0);
			}
		}
		return false;
	}

	private long getCount() {
		return dbHelper.getCount(reciteNew);
	}

	/**
	 * Wraps index to 0 once it reaches count, and to the last word below 0. In new-word mode
	 * (reciteNew "1") newWordIndex is the position used instead, wrapped against the current
	 * new-word count; otherwise index is used.
	 */
	private void setWord() {
		String w = "";
		if (index >= count)
			index = 0;
		if (index < 0)
			index = count - 1;
		if (reciteNew.equals("1")) {
			// The new-word count is read from WordDao here, so words added or removed from that
			// list during the session are taken into account.
			if (newWordIndex >= dbHelper.getCount("1")) {
				newWordIndex = 0;
			}
			if (newWordIndex < 0)
				newWordIndex = (int) dbHelper.getCount("1") - 1;
			curIndex = newWordIndex;
		} else {
			curIndex = index;
		}
		Word word = dbHelper.getWord(reciteNew, (int) curIndex);
		// A null word resets index to 0 and leaves w empty, and the views keep the previous word.
		if (word != null) {
			w = word.getName();
			txtWord.setText(w);
			String soundmark = "";
			// A stored "null" string or empty mark is treated as absent, leaving the phonetic view
			// empty.
			if (word.getSoundMark() != null
					&& !word.getSoundMark().equals("null")
					&& !word.getSoundMark().equals("")) {
				soundmark = "[" + word.getSoundMark() + "]";
				Typeface mFace = Typeface.createFromAsset(getAssets(),
						"font/lingoes.ttf");
				txtSoundmark.setTypeface(mFace);
			}
			txtSoundmark.setText(soundmark);
			// A mark starting with "1" means the word is in the new-word list, so the button
			// switches to removal.
			if (word.getMark() != null && word.getMark().startsWith("1")) {
				isNew = "0";
				btnAdd.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_substract));

			} else {
				isNew = "1";
				btnAdd.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_add));
			}

			String meaning = word.getMeaning();
			// The note is appended in a second colour, with 【 turned into [ and 】 into ] plus a
			// line break; "【n】book" becomes "[n]<br>book".
			if (index < trialLimitationCount) {
				if(word.getNote()!=null && !word.getNote().equals("")){
					
					meaning = "<font color='#336633'>"+meaning +"</font><br><br><br><font color='#223322'>"
							+word.getNote().replace("【", "[")
							.replace("】", "]<br>") +"</font>";
				}
			}
			txtMeaning.setText(Html.fromHtml(meaning));
		} else {
			index = 0;
		}
		if (index < trialLimitationCount)
			readAloud(w);
	}

	MusciPlayTask task;

	/**
	 * Any earlier task is cancelled and hasPlayCount reset before a new one starts, so only the
	 * latest word plays; the new task first runs after 1 s, then every 2 s.
	 */
	private void readAloud(String word) {

		if (task != null) {
			task.cancel();
			hasPlayCount = 0;
		}
		Log.d("read", "read:" + word + "repeat:" + hasPlayCount);
		AssetManager asm = this.getAssets();
		
		try {
			

			// If voice/<word>.mp3 is missing, the IOException is logged and no new task is
			// scheduled, while the earlier one is already cancelled.
			AssetFileDescriptor afd = asm.openFd("voice/"+word + ".mp3");
			task = new MusciPlayTask(afd);
			timer.schedule(task, 1000, 2000);
		} catch (IOException e1) {

			System.err.println(e1.toString());
		}

	}

	private void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 导入Menu布局
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/** 选项菜单的事件响应方法 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean process = true;
		switch (item.getItemId()) {
		// Each delay change calls resetRealSoundingRepeat, because a repeat of -1 is derived from
		// delay.
		case R.id.groupDelay1:
			delay = 3;
			resetRealSoundingRepeat();

			break;
		case R.id.groupDelay2:
			delay = 5;
			resetRealSoundingRepeat();

			break;
		case R.id.groupDelay3:
			delay = 10;
			resetRealSoundingRepeat();

			break;
		case R.id.groupDelay4:
			delay = 15;
			resetRealSoundingRepeat();

			break;
		case R.id.itemSound0:
			soundingRepeat = 0;
			realSoundingRepeat = 0;
			resetRealSoundingRepeat();
			break;
		case R.id.itemSound1:
			soundingRepeat = 1;
			realSoundingRepeat = 1;
			resetRealSoundingRepeat();
			break;
		case R.id.itemSound2:
			soundingRepeat = 2;
			realSoundingRepeat = 2;
			resetRealSoundingRepeat();
			break;
		case R.id.itemSound3:
			soundingRepeat = 3;
			realSoundingRepeat = 3;
			resetRealSoundingRepeat();
			break;
		case R.id.itemSound4:
			soundingRepeat = -1;
			realSoundingRepeat = -1;
			resetRealSoundingRepeat();
			break;

		// A letter jump sets only index from WordDao; while playing, runnable adds one before
		// setWord, so the word shown next is the one after that position.
		case R.id.itemLocationA:
			index = dbHelper.getIndex("a");
			break;
		case R.id.itemLocationB:
			index = dbHelper.getIndex("b");
			break;
		case R.id.itemLocationC:
			index = dbHelper.getIndex("c");
			break;
		case R.id.itemLocationD:
			index = dbHelper.getIndex("d");
			break;
		case R.id.itemLocationE:
			index = dbHelper.getIndex("e");
			break;
		case R.id.itemLocationF:
			index = dbHelper.getIndex("f");
			break;
		case R.id.itemLocationG:
			index = dbHelper.getIndex("g");
			break;
		case R.id.itemLocationH:
			index = dbHelper.getIndex("h");
			break;
		case R.id.itemLocationI:
			index = dbHelper.getIndex("i");
			break;
		case R.id.itemLocationJ:
			index = dbHelper.getIndex("j");
			break;
		case R.id.itemLocationK:
			index = dbHelper.getIndex("k");
			break;
		case R.id.itemLocationL:
			index = dbHelper.getIndex("l");
			break;
		case R.id.itemLocationM:
			index = dbHelper.getIndex("m");
			break;
		case R.id.itemLocationN:
			index = dbHelper.getIndex("n");
			break;
		case R.id.itemLocationO:
			index = dbHelper.getIndex("o");
			break;
		case R.id.itemLocationP:
			index = dbHelper.getIndex("p");
			break;
		case R.id.itemLocationQ:
			index = dbHelper.getIndex("q");
			break;
		case R.id.itemLocationR:
			index = dbHelper.getIndex("r");
			break;
		case R.id.itemLocationS:
			index = dbHelper.getIndex("s");
			break;
		case R.id.itemLocationT:
			index = dbHelper.getIndex("t");
			break;
		case R.id.itemLocationU:
			index = dbHelper.getIndex("u");
			break;
		case R.id.itemLocationV:
			index = dbHelper.getIndex("v");
			break;
		case R.id.itemLocationW:
			index = dbHelper.getIndex("w");
			break;
		case R.id.itemLocationX:
			index = dbHelper.getIndex("x");
			break;
		case R.id.itemLocationY:
			index = dbHelper.getIndex("y");
			break;
		case R.id.itemLocationZ:
			index = dbHelper.getIndex("z");
			break;

		case R.id.menuNewWords: {
			Intent intent = new Intent(SoundWordActivity.this,
					NewWordsActivity.class);
			startActivity(intent);
			
			process = true;
		}
			break;
		case R.id.menuAbout: {
			Intent intent = new Intent(SoundWordActivity.this,
					AboutActivity.class);
			startActivity(intent);
			
			process = true;
		}
			break;		
		// Exit follows the same save-then-exit order as the second Back press.
		case R.id.menuExit:
			saveConfig();
			finish();
			System.exit(0);
			break;
		default:
			// Unknown items report false so they are not treated as handled.
			process = false;
			break;
		}

		return process;
	}

	/**
	 * Only index, delay and soundingRepeat are written; newWordIndex and reciteNew are not saved.
	 */
	private void saveConfig() {

		sharedPreferences = getSharedPreferences("config",
				Context.MODE_WORLD_READABLE);
		ConfigInfo cinfo = new ConfigInfo(sharedPreferences);
		cinfo.setCurIndex((int) index);
		cinfo.setDelay(delay);
		cinfo.setSoundingRepeat(soundingRepeat);
	}

	/**
	 * Also reads the activited flag, then derives realSoundingRepeat from the restored values.
	 */
	private void readConfig() {
		sharedPreferences = getSharedPreferences("config",
				Context.MODE_WORLD_READABLE);
		ConfigInfo cinfo = new ConfigInfo(sharedPreferences);
		index = cinfo.getCurIndex();
		soundingRepeat = cinfo.getSoundingRepeat();
		delay = cinfo.getDelay();
		activited = cinfo.isActivited();
		resetRealSoundingRepeat();
	}

	/**
	 * With -1 the count is delay * 100 / 250 in integer maths, for example 15 gives 6 and 3 gives
	 * 1; any other value is copied.
	 */
	private void resetRealSoundingRepeat() {
		if (soundingRepeat == -1) {
			realSoundingRepeat = delay * 100 / 250;
		} else if (soundingRepeat < realSoundingRepeat) {
			realSoundingRepeat = soundingRepeat;
		} else {
			realSoundingRepeat = soundingRepeat;
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
		// GFAgent.onResume here pairs with GFAgent.onPause in onPause.
		GFAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing runnable stops further ticks, and cancelling timer stops any play task still
		// scheduled.
		handler.removeCallbacks(runnable);
		timer.cancel();
	}
}
