/*
 * Plays one call recording from a list passed in through the launching intent and shows the
 * caller's details beside it. onCreate reads the list and the selected index, binds the views and
 * listeners in initView, then starts playback with playFile. A Handler loop run by seekUpdation
 * every 100 ms moves the seek bar and elapsed time along. Next and previous buttons change the
 * shared index mCurrenSelection, refresh the views, release the old MediaPlayer through stopMedia
 * and open the new path. The activity can also delete, share or mark the recording as a favorite,
 * and it shows a banner ad once one loads.
 */
package com.synerel.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.synerel.callrecorder.adapter.GroupContactInfoAdapter;
import com.synerel.callrecorder.database.SQLController;
import com.synerel.callrecorder.model.ComplexObject;
import com.synerel.callrecorder.model.ContactInfo;
import com.synerel.callrecorder.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FilePlayActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy, so other classes can reach the live activity
	 * through getInstance; it is null when no instance exists.
	 */
	public static FilePlayActivity instance;
	private TextView tvName, tvPhone, tvFileName, tvFileSize, tvFilePath;
	private ImageView btnPlayPause, imageAvatar;
	private SeekBar progressSeekbar;
	private TextView elapseTime, durationTime;
	private MediaPlayer mPlayer;
	private String mTimerFormat = "";
	/**
	 * Key name kept for callers; the list this activity plays comes in under the adapter's own
	 * extra key instead.
	 */
	public static String CONTACT_INFO_DATA ="contact_info_data";
	private ContactInfo mContactInfo;
	private LinearLayout imageBack, imageUpload;
	private LinearLayout imageDelete, layoutFavor;
	private ImageView imageFavor;
	
	//ad view
	AdView adView;
		
	
	
	Context context;
	
	private Handler handler = new Handler();
	
	/**
	 * Each run calls seekUpdation, which posts this runnable again, so the loop goes on until
	 * stopMedia removes it from the handler.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};
	
	private ComplexObject object;
	private ArrayList<ContactInfo> allContact = new ArrayList<ContactInfo>();
	/**
	 * Index into allContact of the recording now loaded; mContactInfo always holds the entry at
	 * this index.
	 */
	private int mCurrenSelection = 0;
	private ImageView btnNext, btnPrevious;
	
	/**
	 * Forward and rewind jump by this many milliseconds, the unit MediaPlayer positions use.
	 */
	private final int STEP_UNIT = 3 * 1000; // 3s
	private ImageView btnForward, btnRewind;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_k_player);
		
		context = FilePlayActivity.this;
		
		object = (ComplexObject) getIntent().getSerializableExtra(GroupContactInfoAdapter.PUT_EXTRACT_GROUP_CONTACT_OBJECTS);
		allContact = object.getComplexList();
		mCurrenSelection = object.getSelectedPosition();
		// The selected position must be a valid index into the list, or get throws before any view
		// is set up.
		mContactInfo = allContact.get(mCurrenSelection);
		
		// initView must come before playFile, because playFile writes to the play button, seek bar
		// and duration label that initView looks up.
		initView();
		
		playFile(mContactInfo.getRecordPath());
		
		instance = this;
		
		// Ad setup failures are only logged, so the player keeps working without an ad.
		try {
			callAds();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);		
			
		// The ad view stays hidden until an ad actually loads, so no empty slot shows.
		adView.setVisibility(View.GONE);
			
		adView.setAdListener(new AdListener() {
				   @Override
				   public void onAdLoaded() {
				     adView.setVisibility(View.VISIBLE);
				     super.onAdLoaded();
				   }
		});
		
		AdRequest adRequest = new AdRequest.Builder()
		        .build();
		adView.loadAd(adRequest);
	} 
	
	@Override
	public void onResume() {
	  // The ad view is paused and resumed with the activity; the null check covers a failed
	  // callAds.
	  if(adView!=null) {adView.resume();}
	  super.onResume();
	}

	@Override
	public void onPause() {
	  if(adView!=null) {adView.pause();}
	  super.onPause();
	}
	
	private void initView() {
		
		btnPlayPause = (ImageView) findViewById(R.id.btn_play_pause);
		progressSeekbar = (SeekBar) findViewById(R.id.progress_seekbar);
		elapseTime = (TextView) findViewById(R.id.elapse_time);
		durationTime = (TextView) findViewById(R.id.duration_time);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		imageBack = (LinearLayout) findViewById(R.id.image_back);
		imageUpload = (LinearLayout) findViewById(R.id.image_upload);
		tvFileName = (TextView) findViewById(R.id.tv_file_name);
		tvFileSize = (TextView) findViewById(R.id.tv_file_size);
		tvFilePath = (TextView) findViewById(R.id.tv_file_path);
		imageAvatar = (ImageView) findViewById(R.id.image_avatar);
		imageDelete = (LinearLayout) findViewById(R.id.image_del);
		imageFavor = (ImageView) findViewById(R.id.image_favor);
		layoutFavor = (LinearLayout) findViewById(R.id.layout_favorite);
		//init new view
		btnForward = (ImageView) findViewById(R.id.btn_forward);
		btnNext = (ImageView) findViewById(R.id.btn_next);
		btnRewind = (ImageView) findViewById(R.id.btn_rewind);
		btnPrevious = (ImageView) findViewById(R.id.btn_previous);
		
		// Format string used for times of an hour or more; it receives hours, minutes and seconds
		// in that order.
		mTimerFormat = getString(R.string.timer_format_remain);
		
		btnPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// If the player is null, for example because the file could not be opened, the
				// exception lands here and only a toast is shown.
				try {
					if (mPlayer.isPlaying()) {
						mPlayer.pause();
						btnPlayPause.setImageResource(R.drawable.btn_play_selector);
					}
					else {
						// After playback has completed, start plays the file again from the
						// beginning.
						mPlayer.start();
						btnPlayPause.setImageResource(R.drawable.btn_pause_selector);
					}	
				}
				catch (Exception e) {
					Toast.makeText(context, 
							getString(R.string.fail_to_load_file), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Seek bar progress is in milliseconds, since playFile sets its maximum to the duration.
		progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A seek happens both when the drag starts and when it ends; updateSeekChange
				// applies it only while the player is playing.
				updateSeekChange(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				updateSeekChange(seekBar.getProgress());
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imageUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("check", mContactInfo.getRecordPath());
		        share(mContactInfo.getRecordPath());
			}
		});

		imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only after the user confirms in this dialog.
				AlertDialog.Builder confirmDelDialog = new AlertDialog.Builder(
						new ContextThemeWrapper(FilePlayActivity.this,
								R.style.KDialogLight));
				confirmDelDialog
						.setTitle(getString(R.string.delete_record_title));
				confirmDelDialog
						.setMessage(getString(R.string.delete_record_content));
				confirmDelDialog.setPositiveButton(
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The database row is removed before the file, and finish then
								// closes the player for the deleted recording.
								SQLController db = new SQLController(FilePlayActivity.this);
								db.deleteDataContact(mContactInfo);
								Utils.deleteFile(mContactInfo.getRecordPath());
								dialog.dismiss();
								finish();
							}
						});
				confirmDelDialog.setNegativeButton(
						getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				confirmDelDialog.create().show();
			}
		});

		layoutFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag between 0 and 1, then updates the icon and stores the new value;
				// any non-zero value turns into 0.
				mContactInfo
						.setImporttent(mContactInfo.getImporttent() == 0 ? 1 : 0);
				imageFavor
						.setImageResource(mContactInfo.getImporttent() == 0 ? R.drawable.ic_favor_white_disable
								: R.drawable.ic_favor_white_enable);
				SQLController mDb = new SQLController(FilePlayActivity.this);
				mDb.updateImprotent(mContactInfo);
			}
		});
		
		btnForward.setOnClickListener(onForwardClick);
		btnNext.setOnClickListener(onNextClick);
		btnRewind.setOnClickListener(onRewindClick);
		btnPrevious.setOnClickListener(onPreviousClick);
		
		updateView();
	}

	
	private void playFile(String filePath) {
		try {
			// MediaPlayer.create returns null when the file cannot be opened; the next call then
			// throws and the catch shows a toast.
			mPlayer = MediaPlayer.create(this, Uri.parse(filePath));
			mPlayer.setLooping(false);
			mPlayer.start();
			btnPlayPause.setImageResource(R.drawable.btn_pause_selector);
			progressSeekbar.setMax(mPlayer.getDuration());
			durationTime.setText(formatLongToTimeString(mPlayer.getDuration()));
			// Starts the 100 ms update loop for this player.
			seekUpdation();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					btnPlayPause.setImageResource(R.drawable.btn_play_selector);
					// On completion the bar is filled to the end and the icon goes back to play.
					progressSeekbar.setProgress(mPlayer.getDuration());
				}
			});		
		} 
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.fail_to_load_file), Toast.LENGTH_SHORT).show();
		}	
	}
	
	private void seekUpdation() {
		// While paused or stopped, nothing changes on screen, but the loop still reschedules
		// itself below.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				progressSeekbar.setProgress(mPlayer.getCurrentPosition()); // update position
				// Shows elapsed whole seconds. From 3600 s on it uses the hour format, e.g. 3725000
				// ms gives 3725 s, shown as hours 1, minutes 2, seconds 5. Otherwise it shows
				// mm:ss, e.g. 75 s gives "01:15".
				long second = mPlayer.getCurrentPosition() / 1000;
				
				String strTimer = second >= 3600 ?String.format(Locale.US, 
					mTimerFormat, 
					second / 3600, (second / 60) % 60, second % 60)
					: String.format(Locale.US, 
					"%02d:%02d", (second / 60) % 60, second % 60);
				
				elapseTime.setText(strTimer);
			}
		}
		handler.postDelayed(run, 100);
	}
	
	/**
	 * Converts a duration in milliseconds to text. Under one second it is raised to one, so 400 ms
	 * gives "00:01" rather than "00:00"; 3725000 ms uses the hour format with 1, 2 and 5.
	 */
	private String formatLongToTimeString(long timeLongMillis) {
		long timeLong = timeLongMillis / 1000;
		if (timeLong == 0) {
			timeLong = 1;
		}
		String strTime = timeLong >= 3600 ? String.format(Locale.US, 
				mTimerFormat, timeLong / 3600, (timeLong / 60) % 60, timeLong % 60)
				: String.format(Locale.US, "%02d:%02d", (timeLong / 60) % 60, timeLong % 60);
		return strTime;
	}
	
	/**
	 * Seeks to the given millisecond position, but only while playing; a drag while paused leaves
	 * the position unchanged.
	 */
	private void updateSeekChange(int progres) {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.seekTo(progres);
			}
		}
	}
	
	/**
	 * Stops playback, removes the pending update runnable so the loop ends, then releases the
	 * player. Setting the field to null makes the null checks in the click handlers and
	 * seekUpdation skip the released player.
	 */
	private void stopMedia() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				handler.removeCallbacks(run);
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		stopMedia();
		// Only clears the static reference if it still points at this activity, so a newer
		// instance is not cleared.
		if (instance == this) instance = null;
		
		// ad
		if(adView!=null) adView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Shows a warning dialog when the path is null; otherwise it offers the file through a share
	 * chooser as an audio/mpeg attachment with a file URI.
	 */
	private void share(String filePath) {
		try {
			if (filePath == null || new File(filePath) == null) {
				String title = getResources().getString(R.string.title_warning);
				String action = "No file was selected!";
				dialogWarning(title,action);
			} else {
				
				try {
					// A single empty address is put in the email field, so the recipient is left
					// for the user to fill in.
					String EXTRA_EMAIL = "";
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					// Set email information
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { EXTRA_EMAIL });
					// Set attachment file path
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.parse("file://" + filePath));
					// FileMime Type
					emailIntent.setType("audio/mpeg");

					startActivity(Intent.createChooser(emailIntent,
							"Share file "));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
		catch (Exception e) {
			/* Dialog Warning */
			String title = getResources().getString(R.string.title_warning);
			String action = getResources().getString(
					R.string.error_to_send_file);
			dialogWarning(title, action);
			e.printStackTrace();
		}
	}
	/**
	 * Builds and shows a one-button alert with the given title and message, and returns it already
	 * showing.
	 */
	private AlertDialog dialogWarning(String title, String action) {
		AlertDialog dialogDeleteNoFile = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(action)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		dialogDeleteNoFile.show();
		return dialogDeleteNoFile;
	}

	public static FilePlayActivity getInstance() {
		return instance;
	}
	
	/**
	 * Fills the labels, avatar and favorite icon from mContactInfo; it runs at startup and after
	 * each next or previous move.
	 */
	private void updateView() {
		tvPhone.setText(mContactInfo.getPhone_number());
		// With an empty stored name, the name label is cleared only when the contact lookup gives
		// back the number itself; otherwise the label keeps its text.
		if (!mContactInfo.getName().equals("")) {
			tvName.setText(mContactInfo.getName());
		}
		else if (Utils.getContactName(this, mContactInfo.getPhone_number())
				.equals(mContactInfo.getPhone_number())) {
			tvName.setText("");
		}
		
		tvFileName.setText(mContactInfo.getFileName());
		tvFileSize.setText(Utils.getFileSizeByPath(mContactInfo.getRecordPath()));
		tvFilePath.setSelected(true);
		tvFileName.setSelected(true);
		tvFilePath.setText(" " + mContactInfo.getRecordPath());

		Bitmap bitmap = Utils.getBitmapByContactNumberPlayFile(FilePlayActivity.this, 
				mContactInfo.getPhone_number(), true);

		// Without a contact picture, the avatar keeps whatever image it already shows.
		if (bitmap != null) {
			imageAvatar.setImageBitmap(bitmap);
		}
		imageFavor.setImageResource(mContactInfo.getImporttent() == 0 ? R.drawable.ic_favor_white_disable
						: R.drawable.ic_favor_white_enable);
	}
	/**
	 * Trigger when click forward button
	 */
	View.OnClickListener onForwardClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if(mPlayer != null) {
				// Moves ahead only if the target falls before the end: at 10000 ms of a 12000 ms
				// file, 13000 is not below 12000, so nothing happens.
				if(mPlayer.getCurrentPosition() + STEP_UNIT < mPlayer.getDuration()) {
					mPlayer.seekTo(mPlayer.getCurrentPosition() + STEP_UNIT);
				}
			}			
		}
	};
	
	View.OnClickListener onNextClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			Log.d("onNext", allContact.size() + "");
			Log.d("onNext", mCurrenSelection + "");
			// At the last index, for example 4 in a list of 5, only a toast is shown.
			if (mCurrenSelection >= allContact.size() - 1) {
				Toast.makeText(FilePlayActivity.this, getString(R.string.this_is_last), Toast.LENGTH_SHORT).show();
			}
			else {
				mCurrenSelection ++;
				mContactInfo = allContact.get(mCurrenSelection);
				updateView();
				// The old player is released before the new file opens, so only one MediaPlayer
				// and one update loop exist at a time.
				if (mPlayer != null) {
					stopMedia();
				}
				playFile(mContactInfo.getRecordPath());
			}
		}
	};
	
	View.OnClickListener onRewindClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if(mPlayer != null) {
				// Moves back only if the target stays above zero: at 2000 ms or exactly 3000 ms,
				// no seek happens.
				if(mPlayer.getCurrentPosition() - STEP_UNIT > 0) {
					mPlayer.seekTo(mPlayer.getCurrentPosition() - STEP_UNIT);
				}
			}	
		}
	};
	
	View.OnClickListener onPreviousClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// At index 0 only a toast is shown; otherwise this mirrors the next button and moves
			// one entry back.
			if (mCurrenSelection <= 0) {
				Toast.makeText(FilePlayActivity.this, getString(R.string.this_is_first), Toast.LENGTH_SHORT).show();
			}
			else {
				mCurrenSelection --;
				mContactInfo = allContact.get(mCurrenSelection);
				updateView();
				if (mPlayer != null) {
					stopMedia();
				}
				playFile(mContactInfo.getRecordPath());
			}
		}
	};
	
}
