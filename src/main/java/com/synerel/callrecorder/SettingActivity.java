/*
 * Settings screen for a call recorder. It reads each stored option through PreferencesUtils, shows
 * it on toggles and labels, and writes option changes back as soon as the user makes them. Taps on
 * a row layout are forwarded to that row's toggle, and the toggle listeners save the value and
 * show or hide dependent rows, so the stored preference is the record of state. Audio format and
 * audio source are picked in small radio dialogs keyed by integer codes, and their labels are
 * refreshed from storage in onResume. The passcode toggle starts EditPassCodeActivity with an
 * action extra, and its listener is attached only in onResume after the toggle has been synced; a
 * banner ad and a static instance handle follow the activity lifecycle.
 */
package com.synerel.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.synerel.callrecorder.utils.NotificationRecorder;

public class SettingActivity extends Activity {
	private LinearLayout layoutIgnoreList, layoutAllowRecord, layoutRecordOutCall, layoutRecordIncall, layoutAudioExtension, layoutShowNotification, layoutAudioSource, layoutRateMe, layoutShare, layoutAbout, layoutPassEnable, layoutChangePass;
	private ToggleButton toggleAllowRecord, toggleRecordOutCall, toggleRecordInCall, toggleShowNotification, togglePassEnable;
	private TextView tvCurrentAudioExtension, tvCurrentAudioSource;
	
	/**
	 * Set to this activity in onCreate and used by listeners that need a Context (notification
	 * removal, rate, share, more apps), so it is null until onCreate has run.
	 */
	Context context;

	View.OnClickListener layoutIgnoreListOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(SettingActivity.this, IgnoreCallActivity.class);
			startActivity(i);
		}
	};
						
	/**
	 * Saves the outgoing-call flag; the log line reads it back from storage, so it shows the value
	 * that was actually saved rather than the toggle state.
	 */
	CompoundButton.OnCheckedChangeListener toggleRecordOutCallCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferencesUtils.setRecordOutCallEnable(SettingActivity.this, isChecked);	
			
			Log.d("Check", PreferencesUtils.getRecordOutCallEnable(SettingActivity.this) + "");
		}
	}; 
	
	/**
	 * Saves the master recording switch, then shows or hides the incoming and outgoing rows from
	 * the stored value, matching the same check in onCreate so both paths give the same layout.
	 */
	CompoundButton.OnCheckedChangeListener toggleAllowRecordCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferencesUtils.setAllowRecord(SettingActivity.this, isChecked);

			if (PreferencesUtils.getAllowRecord(SettingActivity.this)) {
				layoutRecordIncall.setVisibility(View.VISIBLE);
				layoutRecordOutCall.setVisibility(View.VISIBLE);
			} else {
				layoutRecordIncall.setVisibility(View.GONE);
				layoutRecordOutCall.setVisibility(View.GONE);
			}
			
		}
	};
	
	CompoundButton.OnCheckedChangeListener toggleRecordInCallCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferencesUtils.setRecordInCallEnable(SettingActivity.this, isChecked);	
		}
	};
	
	/**
	 * Tapping anywhere on the row flips its toggle; the toggle's own listener does the saving, so
	 * row listeners like this one never write preferences directly.
	 */
	View.OnClickListener layoutAllowRecordOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			toggleAllowRecord.setChecked(!toggleAllowRecord.isChecked());			
		}
	};
	
	View.OnClickListener layoutRecordIncallOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			toggleRecordInCall.setChecked(!toggleRecordInCall.isChecked());					
		}
	};
	
	View.OnClickListener layoutRecordOutCallOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			toggleRecordOutCall.setChecked(!toggleRecordOutCall.isChecked());					
		}
	};
	
	View.OnClickListener layoutAudioExtensionOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showDialogChooseFileType();	
		}
	};
	
	
	
	/**
	 * Saves the notification flag, then calls NotificationRecorder.removeNotification; any
	 * exception from that call is caught and dropped, so the new flag stays saved even when that
	 * call fails.
	 */
	CompoundButton.OnCheckedChangeListener toggleShowNotificationOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    PreferencesUtils.setShowNotification(SettingActivity.this, isChecked);
		    try
		    {
		    	NotificationRecorder.removeNotification(context,true);
		    }
		    catch( Exception e )
		    {
		    }			
		    
		}
	};
	
	View.OnClickListener layoutShowNotificationOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			toggleShowNotification.setChecked(!toggleShowNotification.isChecked());			
		}
	};
	
	
	/**
	 * Attached only in onResume. Checking asks EditPassCodeActivity to create a passcode and
	 * unchecking asks it to destroy one; no preference is written here, so the toggle is synced
	 * from storage again when this activity resumes.
	 */
	CompoundButton.OnCheckedChangeListener togglePassEnableOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				Intent i = new Intent(SettingActivity.this, EditPassCodeActivity.class);
				i.putExtra("action", "passcode_action_create_new");
				startActivity(i);
			
			} else {
				Intent i = new Intent(SettingActivity.this, EditPassCodeActivity.class);
				i.putExtra("action", "passcode_action_destroy");
				startActivity(i);
			}
		}
	};
	
	/**
	 * Flips from the stored passcode flag rather than from the toggle state; for example, with a
	 * stored false it checks the toggle, and togglePassEnableOnCheckedChange then starts the
	 * create flow.
	 */
	View.OnClickListener layoutPassEnableOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			togglePassEnable.setChecked(!PreferencesUtils.getPassEnable(SettingActivity.this));
		}
	};
	
	/**
	 * Opens EditPassCodeActivity in change mode; this row is only visible while a passcode is
	 * enabled.
	 */
	View.OnClickListener layoutChangePassOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(SettingActivity.this, EditPassCodeActivity.class);
			i.putExtra("action", "passcode_action_change");
			startActivity(i);
		}
	};
	
	View.OnClickListener layoutAudioSourceOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showDialogChooseAudioSource();	
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// The icon is made transparent and home-as-up is enabled; onOptionsItemSelected handles
		// the resulting android.R.id.home tap as Back.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		context = this;
		
		layoutIgnoreList = (LinearLayout) findViewById(R.id.ll_ignore_list);
		layoutIgnoreList.setOnClickListener(layoutIgnoreListOnClick);
		
		layoutAllowRecord = (LinearLayout) findViewById(R.id.layout_allow_record);
		layoutRecordOutCall = (LinearLayout) findViewById(R.id.layout_record_out_call);
		layoutRecordIncall = (LinearLayout) findViewById(R.id.layout_record_in_call);
	
		
		toggleAllowRecord = (ToggleButton) findViewById(R.id.toggle_allow_record);
		toggleRecordOutCall = (ToggleButton) findViewById(R.id.toggle_record_out_call);
		toggleRecordInCall = (ToggleButton) findViewById(R.id.toggle_record_in_call);
		
		layoutAudioExtension = (LinearLayout) findViewById(R.id.layout_audio_extension);
		tvCurrentAudioExtension = (TextView) findViewById(R.id.tv_current_audio_extension);
		
		layoutShowNotification = (LinearLayout) findViewById(R.id.layout_show_notification);
		toggleShowNotification = (ToggleButton) findViewById(R.id.toggle_show_notification);
		
		layoutAudioSource = (LinearLayout) findViewById(R.id.layout_audio_source);
		tvCurrentAudioSource = (TextView) findViewById(R.id.tv_current_audio_source);
		
		layoutPassEnable = (LinearLayout) findViewById(R.id.ll_password_enable);
		togglePassEnable = (ToggleButton) findViewById(R.id.toggle_pass_enable);
		
		layoutChangePass = (LinearLayout) findViewById(R.id.layout_change_password);
		
		layoutRateMe = (LinearLayout) findViewById(R.id.layout_rate_me);
		layoutShare = (LinearLayout) findViewById(R.id.layout_share);
		layoutAbout = (LinearLayout) findViewById(R.id.layout_about);
		
		// This text is replaced in onResume, which always follows onCreate, by
		// setTextCurrentFileType with the stored code.
		tvCurrentAudioExtension.setText("dsadsa");
		
		// Toggles are set from storage before any checked-change listener is attached below, so
		// these initial setChecked calls save nothing and launch nothing.
		toggleAllowRecord.setChecked(PreferencesUtils.getAllowRecord(this));
		toggleRecordOutCall.setChecked(PreferencesUtils.getRecordOutCallEnable(this));
		toggleRecordInCall.setChecked(PreferencesUtils.getRecordInCallEnable(this));
		toggleShowNotification.setChecked(PreferencesUtils.getShowNotification(this));
		// The change-password row is shown only while a passcode is enabled; onResume repeats this
		// because the flag can change while EditPassCodeActivity is in front.
		if (!PreferencesUtils.getPassEnable(this)) {
			layoutChangePass.setVisibility(View.GONE);
		} else {
			layoutChangePass.setVisibility(View.VISIBLE);
		}

		// Incoming and outgoing rows exist only under the master switch, so they are hidden while
		// recording is not allowed.
		if (PreferencesUtils.getAllowRecord(this)) {
			layoutRecordIncall.setVisibility(View.VISIBLE);
			layoutRecordOutCall.setVisibility(View.VISIBLE);
		} else {
			layoutRecordIncall.setVisibility(View.GONE);
			layoutRecordOutCall.setVisibility(View.GONE);
		}
	
		
		
		
		toggleAllowRecord.setOnCheckedChangeListener(toggleAllowRecordCheckedChange);
		toggleRecordOutCall.setOnCheckedChangeListener(toggleRecordOutCallCheckedChange);
		toggleRecordInCall.setOnCheckedChangeListener(toggleRecordInCallCheckedChange);
		toggleShowNotification.setOnCheckedChangeListener(toggleShowNotificationOnCheckedChange);
		
		layoutAllowRecord.setOnClickListener(layoutAllowRecordOnClick);
		layoutRecordIncall.setOnClickListener(layoutRecordIncallOnClick);
		layoutRecordOutCall.setOnClickListener(layoutRecordOutCallOnClick);
		layoutShowNotification.setOnClickListener(layoutShowNotificationOnClick);
		layoutPassEnable.setOnClickListener(layoutPassEnableOnClick);
		layoutChangePass.setOnClickListener(layoutChangePassOnClick);
		layoutAudioExtension.setOnClickListener(layoutAudioExtensionOnClick);
		layoutAudioSource.setOnClickListener(layoutAudioSourceOnClick);
		
		layoutRateMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Opens the store page through the market scheme; if no app handles it,
                // startActivity throws ActivityNotFoundException, which is caught here and only
                // logged.
                try {
                    
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		
		layoutShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The share text carries a store link built from the package name, and the chooser
                // dialog is titled with the app name.
                String shareBody = "The best app for call recorder " + "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
					
			}
		});
		
		layoutAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(i);
			}
		});
		
	
		// Static handle returned by getInstance; it is set before callAds, so it is in place even
		// if ad setup throws.
		instance = this;
		    // Ad setup errors are caught so onCreate still finishes and the settings stay usable
		    // without a banner.
		    try {
				callAds();
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * Builds a title-less dialog with a transparent background, preselects the radio button for
	 * the stored file-type code and saves a new code as soon as one is picked. Codes 1 to 5 map to
	 * 3gp, mpg, amr, mp3 and ogg; any other stored value preselects mp3.
	 */
	private void showDialogChooseFileType() {
		final Dialog dialog = new Dialog(this);
		//remove title dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//remove background dialog
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setContentView(R.layout.dialog_choose_file_type);
		
		int currentFileType = PreferencesUtils.getFileExtension(this);
		
		RadioGroup radGrpFileType = (RadioGroup) dialog.findViewById(R.id.rad_group_file_type);
		if (currentFileType == 1) {
			radGrpFileType.check(R.id.rad_3gp);
		} else if (currentFileType == 2) {
			radGrpFileType.check(R.id.rad_mpg);
		} else if (currentFileType == 3) {
			radGrpFileType.check(R.id.rad_amr);
		} else if (currentFileType == 4) {
			radGrpFileType.check(R.id.rad_mp3);
		} else if (currentFileType == 5) {
			radGrpFileType.check(R.id.rad_ogg);
		} else {
			radGrpFileType.check(R.id.rad_mp3);
		}
		
		// check() above runs before this listener is attached, so preselecting neither saves nor
		// dismisses. A pick saves its code, reads it back, updates the label and closes the
		// dialog; an unknown id saves 4, the mp3 code, so a pick always leaves a code from 1 to 5.
		radGrpFileType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rad_3gp) {
					PreferencesUtils.setFileExtension(SettingActivity.this, 1);
				} else if(checkedId == R.id.rad_mpg) {
					PreferencesUtils.setFileExtension(SettingActivity.this, 2);
				} else if(checkedId == R.id.rad_amr) {
					PreferencesUtils.setFileExtension(SettingActivity.this, 3);
				} else if(checkedId == R.id.rad_mp3) {
					PreferencesUtils.setFileExtension(SettingActivity.this, 4);
				} else if(checkedId == R.id.rad_ogg) {
					PreferencesUtils.setFileExtension(SettingActivity.this, 5);
				} else {
					PreferencesUtils.setFileExtension(SettingActivity.this, 4);	
				}	
				
				int currentFileType = PreferencesUtils.getFileExtension(SettingActivity.this);
				setTextCurrentFileType(currentFileType);
				dialog.dismiss();
			}
		});
		dialog.show();
	} 
	
	/**
	 * Same dialog pattern for the audio source: code 0 is microphone and 1 is voice call, and any
	 * other stored value preselects voice call.
	 */
	private void showDialogChooseAudioSource() {
		final Dialog dialog = new Dialog(this);
		//remove title dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//remove background dialog
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setContentView(R.layout.dialog_choose_audio_source);
		
		int currentAudioSource = PreferencesUtils.getAudioSource(this);
		
		RadioGroup radGrpAudioSource = (RadioGroup) dialog.findViewById(R.id.rad_group_audio_source);
		if (currentAudioSource == 0) {
			radGrpAudioSource.check(R.id.rad_mic);
		} else if (currentAudioSource == 1) {
			radGrpAudioSource.check(R.id.rad_voice_call);
		} else {
			radGrpAudioSource.check(R.id.rad_voice_call);
		}

		// Saves 0 or 1, with unknown ids stored as 1, then refreshes the label from storage and
		// closes the dialog.
		radGrpAudioSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rad_mic) {
					PreferencesUtils.setAudioSource(SettingActivity.this, 0);
				} else if(checkedId == R.id.rad_voice_call) {
					PreferencesUtils.setAudioSource(SettingActivity.this, 1);
				} else {
					PreferencesUtils.setAudioSource(SettingActivity.this, 1);	
				}	
				
				int currentAudioSource = PreferencesUtils.getAudioSource(SettingActivity.this);
				setTextCurrentAudioSource(currentAudioSource);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		        // Resumes the banner paused in onPause; adView is null when callAds failed before
		        // assigning it.
		        if (adView != null) {
		            adView.resume();
		        }
		// Labels are rebuilt from storage each time the screen returns, so they reflect any change
		// saved while this activity was away.
		int currentFileType = PreferencesUtils.getFileExtension(this);
		setTextCurrentFileType(currentFileType);
		int currentAudioSource = PreferencesUtils.getAudioSource(this);
		setTextCurrentAudioSource(currentAudioSource);
		
		// Both passcode listeners are detached before syncing, so setChecked does not start
		// EditPassCodeActivity; without this, coming back from that activity with a changed flag
		// would launch another create or destroy flow.
		togglePassEnable.setOnCheckedChangeListener(null);
		layoutPassEnable.setOnClickListener(null);
		
		togglePassEnable.setChecked(PreferencesUtils.getPassEnable(this));
		
		// Reattached only after the toggle matches storage, so later changes come from the user.
		togglePassEnable.setOnCheckedChangeListener(togglePassEnableOnCheckedChange);
		layoutPassEnable.setOnClickListener(layoutPassEnableOnClick);
		
		if (!PreferencesUtils.getPassEnable(this)) {
			layoutChangePass.setVisibility(View.GONE);
		} else {
			layoutChangePass.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Uses the same code table as showDialogChooseFileType; for example, code 1 shows .3gpp, and
	 * unknown codes show .mp3 to match the dialog's fallback.
	 */
	private void setTextCurrentFileType(int currentFileType) {
		if (currentFileType == 1) {
			tvCurrentAudioExtension.setText(".3gpp");
		} else if (currentFileType == 2) {
			tvCurrentAudioExtension.setText(".mpg");
		} else if (currentFileType == 3) {
			tvCurrentAudioExtension.setText(".amr");
		} else if (currentFileType == 4) {
			tvCurrentAudioExtension.setText(".mp3");
		} else if (currentFileType == 5) {
			tvCurrentAudioExtension.setText(".ogg");
		} else {
			tvCurrentAudioExtension.setText(".mp3");
		}
	}
	
	/**
	 * Only code 0 shows MIC; every other code, including unknown ones, shows VOICE CALL, matching
	 * the dialog's fallback.
	 */
	private void setTextCurrentAudioSource(int currentAudioSource) {
		if (currentAudioSource == 0) {
			tvCurrentAudioSource.setText("MIC");
		} else if (currentAudioSource == 1) {
			tvCurrentAudioSource.setText("VOICE CALL");
		} else {
			tvCurrentAudioSource.setText("VOICE CALL");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// android.R.id.home is the action-bar up button enabled in onCreate and acts like Back;
		// both branches still fall through to super, whose result is returned.
		if (id == android.R.id.home) {
			onBackPressed();
			
		} else if (id == R.id.more_apps) {
			try {
			    // Errors from the library call are logged and otherwise ignored, leaving the user
			    // on this screen.
			    AppSelfLib.openMoreAppActivity(context);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Holds the latest created instance; it is null before onCreate and after that instance is
	 * destroyed, so callers of getInstance need a null check.
	 */
	public static SettingActivity instance;

	public static SettingActivity getInstance() {
		return instance;
	}

	AdView adView;

	/**
	 * Looks up the banner and keeps it GONE until onAdLoaded fires, so a slow or failed load takes
	 * up no space in the layout. The adView field is assigned first, so onPause, onResume and
	 * onDestroy can manage the banner.
	 */
	private void callAds() {
	adView = (AdView)this.findViewById(R.id.adView);

	adView.setVisibility(View.GONE);
	adView.setAdListener(new AdListener() {
		 @Override
		public void onAdLoaded()
		{
		    adView.setVisibility(View.VISIBLE);
		super.onAdLoaded();
		}
	}
	);
	AdRequest adRequest = new AdRequest.Builder().build();
	adView.loadAd(adRequest);
	    }

	@Override
	public void onPause() {
	    // The banner is paused before super.onPause; adView stays null when callAds failed before
	    // assigning it.
	    if (adView != null) {
	        adView.pause();
	     }
	    super.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Clears the static handle only while it still points to this activity, so destroying an
	    // older instance does not wipe a newer one created in the meantime.
	    if (instance == this) instance = null;
	    // Destroys the banner after super.onDestroy; the null check covers the case where callAds
	    // failed before assigning adView.
	    if (adView != null) {
	      adView.destroy();
	     }
	    }
	
	
}
