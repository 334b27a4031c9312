/*
 * Checks the video screen's exits and error handling, with the movie served by the local news
 * server. play starts VideoActivity with the movie address and waits for mInit. Done and playback
 * completion both return to the reader. A stream error for progressive playback makes the screen
 * download the movie and play the file. Any other error shows a dialog whose negative button
 * returns to the reader.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(HostRunner.class)
public class VideoActivityTest {

	/**
	 * Movie address handed to the screen; the download test expects the same file name under the
	 * download folder.
	 */
	private static final String MOVIE = "http://localhost:8642/video/dock.mp4";
	/**
	 * Where the download test expects the movie to be saved.
	 */
	private final File download = new File("/sdcard/download/dock.mp4");

	@Rule
	public final ExternalResource newsServer = Host.newsServer();

	/**
	 * Deleted before and after each test, so a file left by another run cannot satisfy the
	 * download check.
	 */
	@Before
	@After
	public void deleteDownload() {
		download.delete();
	}

	private static VideoActivity play() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra(VideoActivity.MOVIE_KEY, MOVIE);
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		Host.idleUntil(() -> video.mInit);
		return video;
	}

	/**
	 * Robolectric's shadow of the screen's VideoView, which exposes the URI it was given and its
	 * listeners.
	 */
	private static ShadowVideoView view(VideoActivity video) {
		return shadowOf((VideoView) video.findViewById(R.id.video_view));
	}

	/**
	 * Leaving is expected to start ReaderActivity and finish the video screen.
	 */
	private static void assertBackToReader(VideoActivity video) {
		assertEquals(ReaderActivity.class.getName(), Host.next().getComponent().getClassName());
		assertTrue(video.isFinishing());
	}

	@Test
	public void doneAndCompletionReturnToTheReader() throws Exception {
		VideoActivity video = play();
		assertEquals(MOVIE, view(video).getVideoURIString());
		video.findViewById(R.id.done_button).performClick();
		assertBackToReader(video);
		VideoActivity completed = play();
		// The completion listener is called directly, with no player.
		view(completed).getOnCompletionListener().onCompletion(null);
		assertBackToReader(completed);
	}

	@Test
	public void streamThatCannotPlayIsDownloadedAndPlayedFromThere() throws Exception {
		VideoActivity video = play();
		// onError is called directly with the progressive-playback error, and the looper runs
		// until the view is switched to the downloaded file.
		video.onError(null, MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, 0);
		Host.idleUntil(() -> ("file://" + download.getPath()).equals(view(video).getVideoURIString()));
		// The download must be as long as the file the server reads from disk.
		assertEquals(new File("stubs/news/video/dock.mp4").length(), download.length());
	}

	@Test
	public void otherErrorsAreToldAndReturnToTheReader() throws Exception {
		VideoActivity video = play();
		// Other errors show a Video Error dialog; its negative button leads back to the reader.
		video.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Video Error", shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleFor(0);
		assertBackToReader(video);
	}
}
