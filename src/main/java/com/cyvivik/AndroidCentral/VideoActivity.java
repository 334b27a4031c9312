/*
 * Plays a movie whose URL arrives as an intent extra in a full-screen VideoView, and returns to
 * ReaderActivity when playback ends, the done button is pressed or an error dialog is dismissed.
 * onCreate wires the listeners once, and onResume starts playback from the current intent's extra
 * and shows the progress panel until the player is prepared. If the stream can't be played
 * progressively, onError plays a copy under /sdcard/download or asks NoticeServer to download one,
 * and the download result comes back through mDownloadHandler. onResume sets mMovieUri, which
 * onError and playFile then use.
 */
package com.cyvivik.AndroidCentral;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyvivik.AndroidCentral.support.NoticeServer;

import java.io.File;

public class VideoActivity extends NNActivity implements MediaPlayer.OnErrorListener {
	
	/**
	 * Intent extra key for the movie URL as a string; onResume reads it and onNewIntent rewrites
	 * it.
	 */
	public static final String MOVIE_KEY = "movie_url";
	private VideoView mVideoView;
	private MediaController mController;
	private ImageButton mDoneButton;
	/**
	 * Last URI given to the VideoView by onResume; playFile takes the local file name from its
	 * last path segment.
	 */
	private Uri mMovieUri = null;
	/**
	 * Progress panel shown in onResume and hidden by onPrepared, playFile or showVideoError.
	 */
	private LinearLayout mProg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.video);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        // The custom controller disables the done button while the playback controls are visible.
        mController = new VideoController(this);
        mVideoView.setMediaController(mController);
        mVideoView.setOnErrorListener(this);
        mProg = (LinearLayout) findViewById(R.id.video_prog_panel);
        
		mDoneButton = (ImageButton) findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The panel stays hidden until the next onResume shows it again.
				mProg.setVisibility(View.INVISIBLE);
				mp.setLooping(false);				
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				goBack();
			}
		});
	}
	
	/**
	 * Android calls this after onNewIntent, so a URL delivered to a running activity is picked up
	 * here. With no URL nothing is started, yet the progress panel is still shown.
	 */
	public void onResume() {
		super.onResume();
		String movie_url = getIntent().getStringExtra(MOVIE_KEY);
		
		if (movie_url != null) {						
	        mMovieUri = Uri.parse(movie_url);
	        mVideoView.setVideoURI(mMovieUri);
	        mVideoView.requestFocus();
	        mVideoView.start();  
		}
        mDoneButton.setEnabled(true);
        mProg.setVisibility(View.VISIBLE);
	}
	
	public void onPause() {
		NoticeServer.instance(getApplicationContext()).stopVideoDownload();
		super.onPause();  // put this last
	}
	
	/**
	 * Copies the new URL into the intent returned by getIntent(), which onResume reads. Removing
	 * the extra first means an intent without a URL leaves none behind, so onResume starts
	 * nothing.
	 */
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = intent.getStringExtra(MOVIE_KEY);
		getIntent().removeExtra(MOVIE_KEY);
		if (url != null) {
			getIntent().putExtra(MOVIE_KEY, url);
		}
	}
	
	public void goBack() {
		Intent intent = new Intent(this, ReaderActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Returning true marks every error as handled, so VideoView neither shows its own error dialog
	 * nor reports completion, which would call goBack.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			try {
				// not streamable: play a downloaded copy, or download it first
				if (!playFile()) {									
					NoticeServer.instance(
							getApplicationContext()).downloadVideoAsync(
							mMovieUri, mDownloadHandler);
					startProgress(
						getResources().getString(R.string.video_downloading_title),
						getResources().getString(R.string.video_downloading));
				}
			}
			catch (Exception e) {
				Log.e("VideoActivity.onError", "*** Problem with movie uri: " + mMovieUri + " ***");
				showVideoError();
			}
		}
		else {
			showVideoError();
		}
		return true;
	}
	
	/**
	 * Looks for a readable file named after the last segment of mMovieUri, so a URL ending in
	 * clip.mp4 maps to /sdcard/download/clip.mp4. Any exception counts as not played.
	 */
	private boolean playFile() {	
		boolean played;
		try {
			File file = new File("/sdcard/download/" + mMovieUri.getLastPathSegment());
			if (!file.canRead()) {			
				played = false;
			}
			else {
				mVideoView.setVideoURI(Uri.fromFile(file));
		        mVideoView.requestFocus();
		        mVideoView.start();
		        stopProgress();
		        played = true;
			}
		}
		catch (Exception e) { played = false; }
		return played;
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on that thread. A what of 0 leads to playing the downloaded file, and any other code
	 * or an unreadable file shows the error dialog. Nothing happens once isDead() returns true.
	 */
	private Handler mDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (!isDead()) {
				if (m.what != 0 || !playFile())					
					showVideoError();
			}
		}
	};
	
	private void showVideoError() {
		if (!isDead()) {
			stopProgress();

			// The dialog is built on NNActivity.getLastSelected(), and its OK button leaves
			// through goBack.
			AlertDialog.Builder dlg = new AlertDialog.Builder(NNActivity.getLastSelected())
					.setTitle(getResources().getString(R.string.error_video_title))
					.setMessage(getResources().getString(R.string.error_video))
					.setNegativeButton(getResources().getString(R.string.button_ok), 
						new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					goBack();
				}				
			});
			
			dlg.show();
		}
	}
	
	private class VideoController extends MediaController {
		public VideoController(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public VideoController(Context context, boolean useFastForward) {
			super(context, useFastForward);
		}
		public VideoController(Context context) {
			super(context);
		}
		/**
		 * The done button is disabled while the playback controls are shown; hide turns it back on
		 * before hiding them.
		 */
		public void show() {
			super.show();
			mDoneButton.setEnabled(false);
		}
		public void show(int timeout) {
			super.show(timeout);
			mDoneButton.setEnabled(false);
		}
		public void hide() {
			mDoneButton.setEnabled(true);
			super.hide();
		}
	}
}
