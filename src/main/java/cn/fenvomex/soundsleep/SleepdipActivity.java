/*
 * Runs a single sleep-sound screen: a ViewFlipper of eight pages, each tied through the shared
 * index to a looping track in musics, plus a looping background layer that the mixer button
 * toggles. Swipes and the prev/next buttons move index and swap the track, while a radio-button
 * list replaces the current page's track. The seek bar and the volume keys set the music stream
 * volume through onProgressChanged. A countdown starts at launch with 15 minutes and can be reset
 * from a time-picker dialog. It ticks once a second on a Timer thread that posts to mHandler, and
 * when it runs out both players are released and the process exits.
 */
package cn.fenvomex.soundsleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SleepdipActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private static final int MSG_TIMEOUT = 0;
	private static final int MSG_CLOCK_TIME = 1;
	private ViewFlipper viewFlipper;
	/**
	 * Current page and slot, 0 to musics.length - 1; it indexes musics, musicNames, musicBtnId and
	 * bgpicNames together.
	 */
	private int index = 0;
	private ScrollView musicListView;
	private boolean isOpen = false;

	/**
	 * The check* arrays are only read and act as the fixed catalog, while musics, musicNames and
	 * musicBtnId are per-page slots that selectChange overwrites.
	 */
	private int[] checkMusics = { R.raw.music1, R.raw.music2, R.raw.music3,
			R.raw.music4, R.raw.music5, R.raw.music6, R.raw.music7,
			R.raw.music8, };
	private int[] musics = { R.raw.music1, R.raw.music2, R.raw.music3,
			R.raw.music4, R.raw.music5, R.raw.music6, R.raw.music7,
			R.raw.music8, };

	private int[] checkmusicNames = { R.string.music_title_1,
			R.string.music_title_2, R.string.music_title_3,
			R.string.music_title_4, R.string.music_title_5,
			R.string.music_title_6, R.string.music_title_7,
			R.string.music_title_8, };
	
	private int[] musicNames = { R.string.music_title_1,
			R.string.music_title_2, R.string.music_title_3,
			R.string.music_title_4, R.string.music_title_5,
			R.string.music_title_6, R.string.music_title_7,
			R.string.music_title_8, };
	
	private int[] bgpicNames = { R.string.pic_1,
			R.string.pic_2 ,R.string.pic_3,
			R.string.pic_4 ,R.string.pic_5,
			R.string.pic_6 ,R.string.pic_7,
			R.string.pic_8
	};

	private int[] checkMusicBtnId = { R.id.rbtn_music1, R.id.rbtn_music2,
			R.id.rbtn_music3, R.id.rbtn_music4, R.id.rbtn_music5,
			R.id.rbtn_music6, R.id.rbtn_music7, R.id.rbtn_music8, };
	private int[] musicBtnId = { R.id.rbtn_music1, R.id.rbtn_music2,
			R.id.rbtn_music3, R.id.rbtn_music4, R.id.rbtn_music5,
			R.id.rbtn_music6, R.id.rbtn_music7, R.id.rbtn_music8, };

	private MediaPlayer mediaPlayer;
	private MediaPlayer backmPlayer;
	private AudioManager audiomanage;
	private GestureDetector gestureDetector;
	private Button btnMixer;
	private LinearLayout showMusicList;
	private TextView timetext;
	private TextView modetext;
	private TextView musicnametext;

	private AlertDialog.Builder setTimeDialog;

	private Timer timer;
	/**
	 * Remaining countdown time, decremented once a second by mHandler and shown through strTime.
	 */
	private int clock_Hour;
	private int clock_Minute;
	private int clock_Sec;

	private View checkMusicView;
	private TimePicker pickerTime;
	private TextView txt_currentVolume;

	private SeekBar soundSeekBar;
	/**
	 * Stream volume in the AudioManager's steps, 0 to maxVolume, not a percentage.
	 */
	private int currentVolume;
	private int maxVolume;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The key only moves the seek bar; setProgress fires onProgressChanged, which writes
			// the stream volume, so going past maxVolume is clamped back without touching the bar.
			currentVolume++;
			if (currentVolume <= maxVolume) {
				soundSeekBar.setProgress(currentVolume);
				// Shown as a percentage, e.g. 7 of 15 gives 700 / 15 = 46.
				txt_currentVolume.setText(Integer.toString(currentVolume * 100
						/ maxVolume));

			} else
				currentVolume = maxVolume;
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentVolume--;
			if (currentVolume >= 0) {
				soundSeekBar.setProgress(currentVolume);
				txt_currentVolume.setText(Integer.toString(currentVolume * 100
						/ maxVolume));

			} else
				currentVolume = 0;
			return true;
		// Swallowing this key code also makes the cancel button below a no-op apart from closing
		// the dialog.
		case KeyEvent.KEYCODE_HOME:
			return true;

		case KeyEvent.KEYCODE_BACK:
			{
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("退出程序")
					.setMessage("您确定要退出程序吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									onKeyDown(KeyEvent.KEYCODE_HOME, event);
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Players are stopped and released before System.exit so no
									// audio keeps playing.
									if (mediaPlayer != null) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer = null;
									}
									if (backmPlayer != null) {
										backmPlayer.stop();
										backmPlayer.release();
										backmPlayer = null;
									}
									System.exit(0);
								}
							}).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the display on while this screen is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置萤幕常亮
		super.onCreate(savedInstanceState);
		// Registers error reporting and an update check with the analytics agent, then logs a
		// create event.
		MobclickAgent.onError(this);
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		MobclickAgent.onEvent(this, "create");
		setContentView(R.layout.main);

		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		init();
	}

	private void init() {

		gestureDetector = new GestureDetector(this);

		btnMixer = findViewById(R.id.mixer);// 混音按钮
		showMusicList = findViewById(R.id.musiclist);// 放音乐列表的Layout
		musicListView = findViewById(R.id.musiclistview);// 音乐列表
		 txt_currentVolume = findViewById(R.id.currentVolume);
		 soundSeekBar = findViewById(R.id.musicProgress);

		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The max is set before the progress so that the progress is not clipped to the seek bar's
		// default range.
		maxVolume = audiomanage
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		soundSeekBar.setMax(maxVolume);
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundSeekBar.setProgress(currentVolume);
		txt_currentVolume.setText(Integer.toString(currentVolume * 100
				/ maxVolume));
		// The listener is attached only after the initial progress is set, so startup does not
		// write the volume back to the AudioManager.
		soundSeekBar.setOnSeekBarChangeListener(this);
		viewFlipper = findViewById(R.id.ViewFlipper);
		viewFlipper.setFlipInterval(1000000);
		index = 0;
		musicnametext = findViewById(R.id.musicnametext);

		// The background layer is created looping but not started; the mixer button starts and
		// pauses it.
		backmPlayer = MediaPlayer.create(SleepdipActivity.this, R.raw.alpha);
		backmPlayer.setLooping(true);
		btnMixer.setBackgroundResource(R.xml.e_button_off);
		btnMixer.setOnClickListener(this);
		// With no player yet, ChangeMusic creates the first track in a paused state.
		ChangeMusic(musics[index]);
		ChangeMusicName(musicNames[index]);
		setTimeDialog = new AlertDialog.Builder(this);
		timetext = findViewById(R.id.timetext);
		modetext = findViewById(R.id.modetext);

		// setTime writes to timetext and modetext, so it must run after they are looked up; it
		// also starts the countdown immediately.
		setTime(0, 15, 0); // 设置默认倒计时为15分钟

		checkMusicView = LayoutInflater.from(SleepdipActivity.this).inflate(
				R.layout.musiclist, null);
		showMusicList.addView(checkMusicView);

		findViewById(R.id.prvframe).setOnClickListener(this);// 上一首图片
		findViewById(R.id.nextframe).setOnClickListener(this);// 下一首图片
		findViewById(R.id.playbutton).setOnClickListener(this);// 播放按钮
		findViewById(R.id.timeChecBox).setOnClickListener(this);// 定时按钮
		findViewById(R.id.modeChecBox).setOnClickListener(this);// 配置按钮

		findViewById(R.id.openmusiclist).setOnClickListener(this);
		for (int i = 0; i < checkMusicBtnId.length; i++) {
			checkMusicView.findViewById(checkMusicBtnId[i]).setOnClickListener(
					this);
		}
		((RadioButton) checkMusicView.findViewById(musicBtnId[index]))
				.setChecked(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// A destroyed screen, e.g. one recreated on rotation, releases its players and countdown,
		// so that only the new screen's track plays and its countdown ticks.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (backmPlayer != null) {
			backmPlayer.stop();
			backmPlayer.release();
			backmPlayer = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the detector, whose onFling turns horizontal
		// swipes into page changes.
		return gestureDetector.onTouchEvent(event);
	}

	private void flipperToNext(int inId, int outId) {
		MobclickAgent.onEvent(this, "flipperToNext");
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, inId));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, outId));
		// 切换下一个view
		viewFlipper.showNext();
		// Wraps from the last page back to 0, e.g. 7 becomes 0 with eight tracks.
		index++;
		if (index == musics.length)
			index = 0;
		ChangeMusic(musics[index]);
		ChangeMusicName(musicNames[index]);
		((RadioButton) checkMusicView.findViewById(musicBtnId[index]))
				.setChecked(true);
	}

	private void flipperToPre(int inId, int outId) {
		MobclickAgent.onEvent(this, "flipperToPre");
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, inId));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, outId));
		// 切换上一个view
		viewFlipper.showPrevious();
		// Wraps below 0 to the last page, e.g. 0 becomes 7.
		index--;
		if (index < 0)
			index = musics.length - 1;
		ChangeMusic(musics[index]);
		ChangeMusicName(musicNames[index]);
		((RadioButton) checkMusicView.findViewById(musicBtnId[index]))
				.setChecked(true);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe of more than 60 px (e.g. from x=300 to x=200, difference 100) goes to
		// the previous page, and a rightward one of more than 60 px goes to the next; shorter
		// moves are not consumed.
		if (e1.getX() - e2.getX() > 60) {
			flipperToPre(R.anim.push_right_in, R.anim.push_left_out);
			return true;
		} else if (e1.getX() - e2.getX() < -60) {
			flipperToNext(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		} else
			return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mixer:
			// The button background is switched to match the new state of the background layer.
			if (backmPlayer.isPlaying()) {
				btnMixer.setBackgroundResource(R.xml.e_button_off);
				pauseSong(backmPlayer);

			} else {
				btnMixer.setBackgroundResource(R.xml.e_button_on);
				playSong(backmPlayer);
			}
			break;
		case R.id.prvframe:
			flipperToPre(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.playbutton:
			if (mediaPlayer.isPlaying())
				pauseSong(mediaPlayer);
			else
				playSong(mediaPlayer);
			break;
		case R.id.nextframe:
			flipperToNext(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.timeChecBox:
			setTimer();
			break;
		case R.id.modeChecBox:
			// Builds a short status toast from the current page's background name, track name and
			// play state.
			String msg = "当前背景: " + getResources().getString(bgpicNames[index]) + "\n"+
					"背景音乐: "+ getResources().getString(musicNames[index]) +"\n"+
							"背景音乐播放状态: ";
			if (mediaPlayer.isPlaying()) {
				msg += "播放";
			} else {
				msg += "暂停";
			}
			Toast.makeText(SleepdipActivity.this,msg, Toast.LENGTH_SHORT).show();
			break;
		case R.id.openmusiclist:

			// The flag is toggled here and read by showMusicList to decide between sliding the
			// list in or out.
			isOpen =!isOpen ;
			showMusicList(isOpen);
			break;
		case R.id.rbtn_music1:
			selectChange(0);
			break;
		case R.id.rbtn_music2:
			selectChange(1);
			break;
		case R.id.rbtn_music3:
			selectChange(2);
			break;
		case R.id.rbtn_music4:
			selectChange(3);
			break;
		case R.id.rbtn_music5:
			selectChange(4);
			break;
		case R.id.rbtn_music6:
			selectChange(5);
			break;
		case R.id.rbtn_music7:
			selectChange(6);
			break;
		case R.id.rbtn_music8:
			selectChange(7);
			break;
		default:
			break;

		}
	}

	/**
	 * track is the catalog position; index is the current page whose slot gets
	 * replaced, so the same track can end up on several pages.
	 */
	private void selectChange(int track) {
		// Example: on page 2, picking track 5 sets musics[2] = checkMusics[5], so that page now
		// plays that track with its name and radio button.
		MobclickAgent.onEvent(this, "selectChange" + Integer.toString(track));
		// Resets the toggle so the next tap on the list button opens the list again.
		isOpen = false;
		((CheckBox)findViewById(R.id.openmusiclist)).setChecked(false);
		musics[index] = checkMusics[track];
		musicNames[index] = checkmusicNames[track];
		musicBtnId[index] = checkMusicBtnId[track];
		// ChangeMusic keeps the previous play or pause state for the new track.
		ChangeMusic(musics[index]);
		ChangeMusicName(musicNames[index]);
		musicListView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		musicListView.setVisibility(View.INVISIBLE);

	}

	private void setTimer() {
		// The picker is inflated fresh each time, but the single shared builder is reused, with
		// its view and buttons replaced on every call.
		View view = LayoutInflater.from(SleepdipActivity.this).inflate(
				R.layout.alarmclocktime, null);
		pickerTime = view.findViewById(R.id.timePicker);

		pickerTime.setIs24HourView(true);

		// Pre-fills the picker with the hours and minutes still left on the countdown.
		pickerTime.setCurrentHour(clock_Hour);
		pickerTime.setCurrentMinute(clock_Minute);
		setTimeDialog.setIcon(R.drawable.icon).setTitle("运行时间设置");
		setTimeDialog.setView(view);
		setTimeDialog
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})

				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								saveTime();
							}
						}).show();
	}

	private void setTime(int hour, int minute, int sec) {
		clock_Hour = hour;
		clock_Minute = minute;
		clock_Sec = sec;
		String strtime = strTime();
		timetext.setText("倒计时: " + strtime);
		Toast.makeText(SleepdipActivity.this, "您设置的程序运行时间为："+strtime, Toast.LENGTH_SHORT).show();
		modetext.setText(getResources().getString(R.string.autoclose));
		startCountdown();
	}

	private void saveTime() {
		// Clearing focus makes the picker commit a value still being typed before it is read.
		pickerTime.clearFocus();
		// The fields only change through setTime below.
		int hour = pickerTime.getCurrentHour(); // 获取选择时间的小时

		int minute = pickerTime.getCurrentMinute(); // 获取选择时间的分钟
		// A 0:00 choice is ignored, so the running countdown continues unchanged.
		if (hour == 0 && minute == 0)
			return;
		// The old timer is cancelled first; otherwise two timers would each post a tick and the
		// countdown would run twice as fast.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		setTime(hour, minute, 0);

	}

	/**
	 * Zero-pads each part to two digits, e.g. 1 h 5 min 9 s gives "01:05:09".
	 */
	private String strTime() {
		String strtime;

		if (clock_Hour < 10)
			strtime = "0" + Integer.toString(clock_Hour) + ":";
		else
			strtime = Integer.toString(clock_Hour) + ":";
		if (clock_Minute < 10)
			strtime = strtime + "0" + Integer.toString(clock_Minute) + ":";
		else
			strtime = strtime + Integer.toString(clock_Minute) + ":";
		if (clock_Sec < 10)
			strtime = strtime + "0" + Integer.toString(clock_Sec);
		else
			strtime = strtime + Integer.toString(clock_Sec);
		return strtime;
	}

	/**
	 * Created on the UI thread, so ticks posted from the Timer thread are handled there and may
	 * update views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMEOUT:
				// Decrements with borrow, e.g. 00:15:00 becomes 00:14:59; from 00:00:00 the hour
				// drops below 0 and the shutdown runs, one tick after the display first shows
				// zero.
				clock_Sec--;
				if (clock_Sec < 0) {
					clock_Sec = 59;
					clock_Minute--;
					if (clock_Minute < 0) {
						clock_Minute = 59;
						clock_Hour--;
						if (clock_Hour < 0) {
							clock_Sec = clock_Minute = clock_Hour = 0;
							timetext.setText(getResources().getString(
									R.string.off));
							if (mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							}
							if (backmPlayer != null) {
								backmPlayer.stop();
								backmPlayer.release();
								backmPlayer = null;
							}
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							
							System.exit(0);

							return;
						}
					}
				}

				timetext.setText("倒计时: " + strTime());
				break;
			case MSG_CLOCK_TIME:
				// Stops the countdown and shows the off text with the fields reset to 0.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				clock_Sec = clock_Hour = clock_Minute = 0;
				timetext.setText(getResources().getString(R.string.off));
				modetext.setText("");

				break;

			}
		}
	};

	private void startCountdown() {
		TimerTask alarmClockTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = MSG_TIMEOUT;
				mHandler.sendMessage(message);
			}
		};
		// A daemon Timer whose first tick comes after 1 s and then every 1 s; callers must cancel
		// any earlier timer before calling this.
		timer = new Timer(true);
		timer.schedule(alarmClockTask, 1000, 1000);
	}

	private void ChangeMusicName(int musicNameId) {
		musicnametext.setText(getResources().getString(musicNameId));
	}

	private void ChangeMusic(int musicId) {
		// The old player's state is read before release so that switching tracks keeps playing if
		// it was playing.
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			isPlaying = mediaPlayer.isPlaying();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = MediaPlayer.create(SleepdipActivity.this, musicId);
		mediaPlayer.setLooping(true);
		if (isPlaying)
			mediaPlayer.start();
	}

	private void pauseSong(MediaPlayer mp) {
		if (mp != null)
			mp.pause();
	}

	private void playSong(MediaPlayer mp) {
		if (mp != null)
			mp.start();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Flags 0 changes the stream without showing the system volume panel.
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		// The actual stream level is read back and pushed to the bar, so the bar shows what the
		// AudioManager accepted.
		currentVolume= audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		soundSeekBar.setProgress(currentVolume);
		txt_currentVolume.setText(Integer.toString(currentVolume * 100
				/ maxVolume));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void showMusicList(boolean isOpen) {
		if (isOpen) {
			
			// Opening makes the list visible before the slide-in animation, and closing animates
			// first and then hides it.
			musicListView.setVisibility(View.VISIBLE);
			musicListView.startAnimation(AnimationUtils.loadAnimation(
					SleepdipActivity.this, R.anim.musiclistin));
		} else {
			musicListView.startAnimation(AnimationUtils.loadAnimation(
					SleepdipActivity.this, R.anim.musiclistout));
			musicListView.setVisibility(View.INVISIBLE);

		}
	}
}
