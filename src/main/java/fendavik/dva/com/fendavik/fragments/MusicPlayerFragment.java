/*
 * Plays the music file of the reminder selected in PositiveReminderManager and shows its title,
 * artist, album art, progress, elapsed and remaining time and a volume bar. setView builds the
 * screen, looks up the track's metadata in the MediaStore, starts or resumes the shared
 * AudioPlayer and wires the controls. The rewind and forward buttons share one seek state: a press
 * pauses playback and starts a one-second timer that moves a target time, and the release seeks
 * there and resumes if audio was playing. The player calls back into onPlaybackPositionUpdated and
 * onCompletion, and the fragment detaches itself as listener in onPause and reattaches in
 * onResume.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.util.AudioPlayer;
import fendavik.dva.com.fendavik.util.DateUtil;

/**
 * 
 * Music Reminder Fragment Start the music player
 * 
 */
public class MusicPlayerFragment extends BaseFragment implements View.OnClickListener,
		AudioPlayer.AudioPlayerListener {
	private static final String LTAG = MusicPlayerFragment.class.getSimpleName();

	private View mHelpButton;

	private View mView;

	private ProgressBar mProgressBar;

	private TextView mTimeElapsedView;

	private TextView mTimeRemainingView;

	private TextView mTitleView;

	private TextView mArtistView;

	private View mPlayButton;

	private AudioPlayer mPlayer;

	private AudioManager mAudioManager = null;

	private SeekBar mVolumeBar;

	private ImageView mImageView;

	private View mRewindButton;

	private View mForwardButton;

	/**
	 * Mirrors what the play button shows; onClick uses it to choose between play and pause.
	 */
	private Boolean isPlaying = false;

	/**
	 * True from a rewind or forward press until its release; this keeps a second press from
	 * starting another timer and lets timer ticks know whether to update.
	 */
	private Boolean seeking = false;

	/**
	 * Whether audio was playing when the seek press began, so the release can resume it.
	 */
	private Boolean wasPlaying = false;

	private long seekStartTime = 0;

	/**
	 * Target position in seconds, clamped to the range from zero to the duration; the release
	 * seeks the player here.
	 */
	private long seekToTime = 0;

	/**
	 * Created on each seek press and cancelled on release, completion or pause.
	 */
	private Timer mSeekTimer;

	private Integer mode;

	/**
	 * Maps the stored user mode to an analytics category; any mode other than on-board or
	 * settings, including regular, gives the plain category.
	 */
	private String getTrackingCategory() {
		return (mode == Consts.USER_MODE_ON_BOARD) ? "Setup - Positive Reminders"
				: (mode == Consts.USER_MODE_SETTINGS) ? "My Settings - Positive Reminders"
						: "Positive Reminders";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = getActivity().getSharedPreferences(
				"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
		// Mode defaults to regular when the preference is absent; a value matching none of the
		// three branches below leaves the action bar title unset.
		mode = sp.getInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_REGULAR);

		if (mode == Consts.USER_MODE_REGULAR) {
			setActionbarTitle(getString(R.string.music_reminder));
		} else if (mode == Consts.USER_MODE_ON_BOARD) {
			setActionbarTitle(getString(R.string.setup));
		} else if (mode == Consts.USER_MODE_SETTINGS) {
			setActionbarTitle(getString(R.string.personal_settings));
		}

		FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
				"positive-reminders/music-reminder");

	}

	@Override
	public View setView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_music_player, container, false);

		mHelpButton = mView.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(this);

		mImageView = (ImageView) mView.findViewById(R.id.image_view);
		mTitleView = (TextView) mView.findViewById(R.id.title_view);
		mArtistView = (TextView) mView.findViewById(R.id.artist_view);

		mRewindButton = mView.findViewById(R.id.rewind_button);
		mRewindButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Ignores a press while another seek is running or before a player exists,
					// though the event is still consumed.
					if (seeking == false && mPlayer != null) {
						
						seekStartTime = System.currentTimeMillis();
						seekToTime = mPlayer.getPositionInSeconds();
						wasPlaying = mPlayer != null && mPlayer.getIsPlaying();
						// Playback is paused during the seek; stopAudio also marks the fragment
						// paused and redraws the time views.
						if (mPlayer.getIsPaused() == false) {
							stopAudio();
						}

						seeking = true;
						mSeekTimer = new Timer();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								getActivity().runOnUiThread(new Runnable() {

									public void run() {
										if (seeking) {
											long now = System.currentTimeMillis();
											long elapsed = now - seekStartTime;
											if (mPlayer != null) {
												long position = mPlayer.getPositionInSeconds();
												long duration = mPlayer.getDuration();
												// The player is paused, so position stays at its
												// value from the press and the target moves 4
												// seconds per held second. Example: from 30 s, a
												// press held for 2500 ms gives 30 - 4*2500/1000 = 20
												// s.
												seekToTime = position - 4 * elapsed / 1000;
												if (seekToTime > duration) {
													seekToTime = duration;
												}
												if (seekToTime < 0) {
													seekToTime = 0;
												}
												mProgressBar.setProgress(mPlayer.getProgress());
												mTimeElapsedView.setText(DateUtil
														.formatToMinutesFromSeconds((int) seekToTime));
												// Duration is used here in the same unit as
												// seekToTime, seconds, for the remaining time.
												long remaining = mPlayer.getDuration()
														- (int) seekToTime;
												mTimeRemainingView.setText(DateUtil
														.formatToMinutesFromSeconds(remaining));
											}
										}
									}
								});
							}
						};
						// The first tick comes one second after the press and then once per
						// second. Before the first tick, seekToTime is the position at the press.
						mSeekTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
					}

					result = true;

				} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && seeking) {
					seeking = false;
					// The timer is cancelled before seeking so no late tick overwrites seekToTime
					// or the time views.
					mSeekTimer.cancel();
					if(wasPlaying) {
						playAudio();
					}
					if (mPlayer != null) {
						// seekToTime is in seconds and seekTo receives it multiplied by 1000.
						mPlayer.seekTo((int) seekToTime * 1000);
						
						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								mProgressBar.setProgress(mPlayer.getProgress());
							}
							
						});
						
						
					}
					result = true;
				}

				return result;
			}

		});

		mPlayButton = mView.findViewById(R.id.play_button);
		mPlayButton.setOnClickListener(this);

		mForwardButton = mView.findViewById(R.id.forward_button);
		mForwardButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (seeking == false && mPlayer != null) {
						seekStartTime = System.currentTimeMillis();
						seekToTime = mPlayer.getPositionInSeconds();
						wasPlaying = mPlayer != null && mPlayer.getIsPlaying();
						if (mPlayer.getIsPaused() == false) {
							stopAudio();
						}

						seeking = true;
						mSeekTimer = new Timer();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								getActivity().runOnUiThread(new Runnable() {

									public void run() {
										if (seeking) {
											long now = System.currentTimeMillis();
											long elapsed = now - seekStartTime;
											if (mPlayer != null) {
												
												long position = mPlayer.getPositionInSeconds();
												long duration = mPlayer.getDuration();
												// Same timing as rewind but moving forward: a 2500
												// ms hold from 30 s targets 40 s, clamped to the
												// duration.
												seekToTime = position + 4 * elapsed / 1000;
												if (seekToTime > duration) {
													seekToTime = duration;
												}
												if (seekToTime < 0) {
													seekToTime = 0;
												}
												mProgressBar.setProgress(mPlayer.getProgress());
												mTimeElapsedView.setText(DateUtil
														.formatToMinutesFromSeconds((int) seekToTime));
												long remaining = mPlayer.getDuration()
														- (int) seekToTime;
												mTimeRemainingView.setText(DateUtil
														.formatToMinutesFromSeconds(remaining));
											}
										}
									}
								});
							}
						};
						mSeekTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
					}
					result = true;

				} else {
					if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && seeking) {
						seeking = false;
						mSeekTimer.cancel();
						if(wasPlaying) {
							playAudio();
						}
						if (mPlayer != null) {
							mPlayer.seekTo((int) seekToTime * 1000);
							
							getActivity().runOnUiThread(new Runnable() {

								public void run() {
									mProgressBar.setProgress(mPlayer.getProgress());
								}
								
							});
						}
						result = true;
					}
				}

				return result;
			}

		});

		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
		mTimeElapsedView = (TextView) mView.findViewById(R.id.time_elapsed_view);
		mTimeRemainingView = (TextView) mView.findViewById(R.id.time_remaining_view);
		mVolumeBar = (SeekBar) mView.findViewById(R.id.volume_bar);

		// Set when the player already held this file; it then keeps its playback instead of being
		// stopped.
		Boolean wasAlreadyLoaded = false;
		try {
			String filename = PositiveReminderManager.getInstance().getSelectedItem()
					.getString("uri");
			mPlayer = AudioPlayer.getInstance(getActivity(), this);

			// Compared before setFilename overwrites the player's current filename.
			wasAlreadyLoaded = (filename.equals(mPlayer.getFilename()));
			mPlayer.setFilename(filename);

			String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID };

			// The selected reminder's uri is queried directly; columns 1 to 3 below follow the
			// order of proj: artist, title, album id.
			Cursor cursor = getActivity().getContentResolver().query(Uri.parse(filename), proj,
					null, null, null);
			cursor.moveToFirst();

			String artist = cursor.getString(1);
			String title = cursor.getString(2);

			Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
			// Album art is addressed by appending the track's album id to the MediaStore album art
			// uri.
			Uri albumArt = ContentUris.withAppendedId(albumArtUri, cursor.getInt(3));
			cursor.close();
			// The bitmap is decoded off the UI thread and shown when ready.
			new LoadImageTask().execute(albumArt.toString());

			mTitleView.setText(title);
			mArtistView.setText(artist);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mPlayer != null) {
			if (!wasAlreadyLoaded) {
				// stop whatever was playing before
				mPlayer.stop();
			}
			if (mPlayer.getIsPlaying()) {

				if (!wasAlreadyLoaded) {
					mPlayer.play();
				}
				isPlaying = true;
				uiPlaying();
			} else {
				uiPaused();
				// automatically start playing when first loaded.
				playAudio();
			}
			try {
				mAudioManager = mPlayer.getAudioManager();
				if (mAudioManager != null) {
					// The volume bar works directly in STREAM_MUSIC steps, from zero to the
					// stream's maximum.
					mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					mVolumeBar.setProgress(mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC));

					mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Every progress change, including ones set in code, is written to the
							// stream; flags 0 means no system volume UI is shown.
							mAudioManager
									.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		try {
			// Renames the first item of menu_next_done to the delete label; a menu without items
			// throws, which is caught and logged.
			menu.getItem(0).setTitle(getString(R.string.delete));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menu.clear();
		menuInflater.inflate(R.menu.menu_next_done, menu);
	}
	
	@Override
	public boolean setOnActionbarNextClick() {
		
		// Audio is paused before the confirmation so it does not keep playing behind the dialog.
		stopAudio();
		
		new AlertDialog.Builder(getActivity())
	    .setTitle(getString(R.string.delete_warning_title))
	    .setMessage(getString(R.string.delete_warning_text, getString(R.string.reminder_type_music)))
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	// The selected reminder is deleted, and the fragment is popped only when
	        	// deleteReminder reports success.
	        	Boolean result = PositiveReminderManager.getInstance().deleteReminder(PositiveReminderManager.getInstance().getSelectedItem());
	        	if (result) {
	        		popFragment();
	        	}
	        }
	     })
	    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            // do nothing
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
		
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == mHelpButton.getId()) {
			FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
					"Positive Reminders", "Need Help Now", "Option Select");
			startHelpFragmentWithAnimation();
		} else if (view.getId() == mPlayButton.getId()) {
			if (!isPlaying) {
				FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
						getTrackingCategory(), "Play Reminder", "Music Reminder");
				playAudio();
			} else {
				FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
						getTrackingCategory(), "Stop Reminder", "Music Reminder");
				stopAudio();
			}
		}
	}

	void playAudio() {
		try {
			// If play throws, isPlaying and the button icon stay as they were.
			mPlayer.play();
			isPlaying = true;

			((ImageView) mPlayButton).setImageDrawable(getResources().getDrawable(
					R.drawable.audiocontrols_pause));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses rather than stops, so the position is kept for the next play; with no player only the
	 * UI is reset.
	 */
	void stopAudio() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
		isPlaying = false;
		uiPaused();
	}

	void uiPlaying() {
		((ImageView) mPlayButton).setImageDrawable(getResources().getDrawable(
				R.drawable.audiocontrols_pause));
	}

	void uiPaused() {
		try {
			// Reloads mPlayer from the no-argument getInstance before reading it; if that call
			// throws, the previous reference is kept.
			mPlayer = AudioPlayer.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mPlayer != null) {
			long position = mPlayer.getPositionInSeconds();
			mProgressBar.setProgress(mPlayer.getProgress());
			mTimeElapsedView.setText(DateUtil.formatToMinutesFromSeconds(position));
			// Example: position 45 with duration 200 shows 155 seconds remaining.
			long remaining = mPlayer.getDuration() - position;
			mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(remaining));
		} else {
			// With no player the display falls back to zero progress and zero times.
			mProgressBar.setProgress(0);
			mTimeElapsedView.setText("0:00");
			mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(0));
		}

		((ImageView) mPlayButton).setImageDrawable(getResources().getDrawable(
				R.drawable.audiocontrols_play));
	}

	@Override
	public void onCompletion() {
		isPlaying = false;
		if (mSeekTimer != null) {
			mSeekTimer.cancel();
		}

		uiPaused();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The UI is marked paused even though the player is not paused here.
		isPlaying = false;
		if (mSeekTimer != null) {
			mSeekTimer.cancel();
		}

		uiPaused();
		if (mPlayer != null) {
			// Detaching the listener stops position updates and completion calls from reaching
			// this fragment while it is not shown.
			mPlayer.setListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Playback that went on while the screen was paused shows as playing again, with its
		// position updates.
		if (mPlayer != null && mPlayer.getIsPlaying()) {
			isPlaying = true;
			uiPlaying();
			mPlayer.setListener(this);
		}
	}

	@Override
	public void onPlaybackPositionUpdated(final long position) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					// Leaves the display unchanged when the player is paused and reports position
					// 0; any other update redraws progress and both times.
					if (!mPlayer.getIsPaused() || position != 0) {
						mProgressBar.setProgress(mPlayer.getProgress());

						mTimeElapsedView.setText(DateUtil.formatToMinutesFromSeconds(position));
						long remaining = mPlayer.getDuration() - position;
						mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(remaining));
					}
				}

			});
		}
	}
	
	
	/**
	 * Decodes the album art bitmap from a content uri in the background and puts it in mImageView.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
	    @Override
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap illustration = null;
	        try {
	        	// Any failure to open or decode, such as a track with no album art, is logged and
	        	// gives null.
	        	InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.parse(urldisplay));
	        	illustration = BitmapFactory.decodeStream(inputStream);
	        	inputStream.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return illustration;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	// A null result leaves the image view with whatever it already shows.
	    	if (result != null) {
	    		mImageView.setImageBitmap(result);
	    	}
	    }
	}
}
