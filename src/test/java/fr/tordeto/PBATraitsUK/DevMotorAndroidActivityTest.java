/*
 * Drives DevMotorAndroidActivity under Robolectric as a user would, by clicking views and sending
 * keys, then idling the main looper so posted work runs before each assertion. The media player
 * shadow is set up before the activity is built, so every player reports a 10 s source and gets
 * its prepared event only on a later idle. Activities that the page engine starts for a result are
 * taken from the shadow's queue and built by hand. handBack then returns their results to the
 * caller. Labels and titles are checked as text, so the tests follow the page data the app ships.
 */
package fr.tordeto.PBATraitsUK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DevMotorAndroidActivityTest {

	private ActivityController<DevMotorAndroidActivity> controller;
	private DevMotorAndroidActivity activity;
	private MediaPlayer player;

	@Before
	public void launch() {
		// As a device does: every source lasts 10 s, and the prepared event comes after create.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Keeps the latest created player in the field so tests can inspect it; a page that never
		// creates one leaves the field as it was.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			// The prepared listener is looked up when the posted task runs, not at creation, so
			// the activity has registered it by then; a player with no listener would throw a
			// NullPointerException on that idle.
			new Handler(Looper.getMainLooper()).post(() -> shadow.getOnPreparedListener().onPrepared(created));
		});
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// start page is on screen when each test begins.
		controller = Robolectric.buildActivity(DevMotorAndroidActivity.class).setup();
		activity = controller.get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling after the click lets work the click posted, such as a page change, finish before the
	 * caller asserts.
	 */
	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Calls onKeyDown directly, so the key reaches the activity's handler without passing through
	 * any focused view first.
	 */
	private void key(int keyCode) {
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private IntentForResult started(Class<? extends Activity> expected) {
		// Takes the request off the shadow's queue, so each call consumes one started activity;
		// callers that also need the request afterwards peek it first.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** Hands the finished activity's result back to the caller, as Android does. */
	private void handBack(IntentForResult started, Activity child) {
		// A result is handed back only once the child has finished, as on a device.
		assertTrue(child.isFinishing());
		// receiveResult calls the activity's onActivityResult with the original request, and the
		// idle then runs any page change it posts.
		shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/**
	 * Portrait, no title bar and full screen are expected from the first frame; the missing
	 * button1 shows the start page has no link buttons, and a tap anywhere on Layout1 follows link
	 * 0.
	 */
	@Test
	public void startPageOpensInTheConfiguredWindowAndItsTapFollowsLinkZero() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(activity.findViewById(R.id.button1));

		tap(R.id.Layout1);

		assertEquals("Sub-menu", text(R.id.button1));
	}

	/**
	 * Each button reads the name of the page it opens, except the video link, which takes a string
	 * resource. From the text page MENU goes to the page with the Sub-menu button, BACK from the
	 * Sub-menu page returns there, and BACK on that page finishes the activity.
	 */
	@Test
	public void linkButtonsAreLabelledByTypeAndOpenTheirPagesBackAndMenuKeysNavigate() {
		tap(R.id.Layout1);
		assertEquals("Text page", text(R.id.button2));
		assertEquals(activity.getString(R.string.video_button_text), text(R.id.button5));

		tap(R.id.button2);
		assertEquals("Text page", text(R.id.textView1));
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("Sub-menu", text(R.id.button1));
		tap(R.id.button1);
		assertEquals("Sub-menu", text(R.id.textView1));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("Sub-menu", text(R.id.button1));
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textPageShowsItsNameAndLoadsItsAsset() {
		tap(R.id.Layout1);
		tap(R.id.button2);

		assertEquals("Text page", text(R.id.textView1));
		assertEquals("file:///android_asset/page.html",
				shadowOf((WebView) activity.findViewById(R.id.web_engine)).getLastLoadedUrl());
	}

	@Test
	public void timedPageShowsItsLayoutForItsTimeThenFollowsLinkZero() {
		tap(R.id.Layout1);
		tap(R.id.button3);

		// The timed page starts Temporisation for a result and passes the layout and a 1500 ms
		// time as extras.
		IntentForResult started = started(Temporisation.class);
		assertEquals(R.layout.maintempo, started.intent.getIntExtra("layout", -1));
		assertEquals(1500, started.intent.getIntExtra("tempo", -1));
		Temporisation timed = Robolectric.buildActivity(Temporisation.class, started.intent).setup().get();
		assertFalse(timed.isFinishing());
		// Advancing the clock by exactly the 1500 ms from the extra is enough for Temporisation to
		// finish; its result then brings the caller to the text page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		handBack(started, timed);

		assertEquals("Text page", text(R.id.textView1));
	}

	@Test
	public void popupOffersOneButtonPerLinkAndCancelCloses() {
		tap(R.id.Layout1);
		tap(R.id.button6);
		// getLatestDialog gives the most recently shown dialog, which is why the second tap
		// fetches it again instead of reusing the closed one.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.buttonPopupCancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals("Sub-menu", text(R.id.button1));

		tap(R.id.button6);
		popup = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.buttonpopup1).getVisibility());
		// buttonpopup2 leads to the Special page and also closes the dialog.
		popup.findViewById(R.id.buttonpopup2).performClick();
		idle();

		assertFalse(popup.isShowing());
		assertEquals("Special page", text(R.id.textView1));
	}

	@Test
	public void visitedCommentedPageIsGreyAndFocusGoesPastTheButtonOfThePageJustLeft() {
		tap(R.id.Layout1);
		tap(R.id.button1);
		assertEquals("Commented page", text(R.id.button1));
		// The first tap opens the Commented page and the second follows its button1 to the Special
		// page, so two BACKs return to the Sub-menu page with the Commented page already visited.
		tap(R.id.button1);
		tap(R.id.button1);
		assertEquals("Special page", text(R.id.textView1));
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);

		assertEquals("Sub-menu", text(R.id.textView1));
		assertEquals(Color.GRAY, ((Button) activity.findViewById(R.id.button1)).getCurrentTextColor());
		// Focus lands on button2, the one after the button that opened the page just left, not on
		// button1.
		assertTrue(activity.findViewById(R.id.button2).isFocused());
	}

	@Test
	public void pageBackgroundIsSetOnItsLayout() {
		// The start page's background is expected at its full 480 by 800, so it is not
		// down-sampled; after the tap Layout1 has no background, so the old one is removed, not
		// kept.
		BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.Layout1).getBackground();
		assertEquals(480, background.getBitmap().getWidth());
		assertEquals(800, background.getBitmap().getHeight());

		tap(R.id.Layout1);
		assertNull(activity.findViewById(R.id.Layout1).getBackground());
	}

	@Test
	public void audioPagePlaysPausesSeeksCountsDownAndMovesOnAtTheEnd() throws Exception {
		tap(R.id.Layout1);
		tap(R.id.button4);
		// player is the field filled by the create listener, so it is the player the audio page
		// made.
		ShadowMediaPlayer shadow = shadowOf(player);
		assertEquals("android.resource://fr.tordeto.PBATraitsUK/raw/tone", shadow.getSourceUri().toString());
		assertTrue(player.isPlaying());
		View playPause = activity.findViewById(R.id.buttonPlayPause);
		// The button starts on the pause icon because playback begins as soon as the prepared
		// event arrives.
		assertEquals(R.drawable.audio_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());

		playPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.audio_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
		playPause.performClick();

		// The pause and play clicks take no clock time, so 3500 ms played of the 10 s source
		// leaves 6500 ms, shown as 00:06: the partial second is dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertTimeLeft("00:06");

		SeekBar bar = activity.findViewById(R.id.mediaSeekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// The listener calls around setProgress imitate a drag; afterwards the player should be at
		// 8000 ms and playing again.
		bar.setProgress(8000);
		drag.onStopTrackingTouch(bar);
		idle();
		assertEquals(8000, player.getCurrentPosition());
		assertTrue(player.isPlaying());

		// Pausing the activity pauses the player; after resume it stays paused until play/pause is
		// tapped, which the completion below depends on.
		controller.pause();
		assertFalse(player.isPlaying());
		controller.resume();
		playPause.performClick();
		// From 8000 ms, 3 s passes the 10 s end, so completion fires and the page moves on to the
		// one with the Sub-menu button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals("Sub-menu", text(R.id.button1));
	}

	private void assertTimeLeft(String expected) throws InterruptedException {
		// The seek-bar thread refreshes the time every 100 ms of real time.
		for (int i = 0; i < 50 && !expected.equals(text(R.id.textViewTimeLeft2)); i++) {
			// Polls at most 50 times 50 ms, 2.5 s of real time, because the refresh comes from
			// another thread and only real sleeping gives it time; each idle runs what that thread
			// has posted.
			Thread.sleep(50);
			idle();
		}
		assertEquals(expected, text(R.id.textViewTimeLeft2));
	}

	@Test
	public void audioPageWhoseAudioCannotBeReadStaysWithItsLinks() {
		// With no create listener no prepared event is delivered, and the added exception makes
		// setting that resource as a source throw, so the page never gets a playable player;
		// play/pause and the links must still work.
		ShadowMediaPlayer.setCreateListener(null);
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://fr.tordeto.PBATraitsUK/raw/tone"),
				new IOException("missing"));
		tap(R.id.Layout1);
		tap(R.id.button4);
		activity.findViewById(R.id.buttonPlayPause).performClick();
		tap(R.id.button1);

		assertEquals("Sub-menu", text(R.id.button1));
	}

	@Test
	public void mapLinkOnTheAudioPageIsLabelledAsAMapAndPausesTheAudio() {
		tap(R.id.Layout1);
		tap(R.id.button4);
		// The map link takes its label from gmap_button_text, not a page name, and following it
		// pauses the audio and puts the play icon back.
		assertEquals(activity.getString(R.string.gmap_button_text), text(R.id.button2));

		tap(R.id.button2);

		assertFalse(player.isPlaying());
		assertEquals(R.drawable.audio_play,
				shadowOf(activity.findViewById(R.id.buttonPlayPause).getBackground()).getCreatedFromResId());
	}

	private VideoPlayer playVideo() {
		IntentForResult started = started(VideoPlayer.class);
		assertEquals("clip", started.intent.getStringExtra("fichier"));
		return Robolectric.buildActivity(VideoPlayer.class, started.intent).setup().get();
	}

	@Test
	public void videoPageReturnsToLinkZeroOfTheVideoPageAfterOkOrTheEnd() {
		tap(R.id.Layout1);
		tap(R.id.button5);
		// Peeked, not taken, so playVideo can still take the same request while this copy is kept
		// for handBack.
		IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		VideoPlayer video = playVideo();
		// The caller's page id travels with the file name in the extras.
		assertEquals(6, started.intent.getIntExtra("id_page", -1));
		VideoView view = video.findViewById(R.id.videoView1);
		assertEquals("android.resource://fr.tordeto.PBATraitsUK/raw/clip", shadowOf(view).getVideoURIString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());

		video.findViewById(R.id.buttonVideoOK).performClick();
		handBack(started, video);
		assertEquals("Text page", text(R.id.textView1));

		key(KeyEvent.KEYCODE_MENU);
		tap(R.id.button5);
		started = shadowOf(activity).peekNextStartedActivityForResult();
		video = playVideo();
		// The completion listener is called with no player, standing for the video reaching its
		// end; the result again returns the caller to the text page.
		shadowOf((VideoView) video.findViewById(R.id.videoView1)).getOnCompletionListener().onCompletion(null);
		handBack(started, video);
		assertEquals("Text page", text(R.id.textView1));
	}

	@Test
	public void videoOfAPageWithoutOptionKeepsTheDefaultOrientation() {
		// Built directly for page 1, which the test name describes as having no option, so the
		// orientation stays unspecified instead of landscape.
		Intent intent = new Intent(activity, VideoPlayer.class).putExtra("id_page", 1).putExtra("fichier", "clip");
		VideoPlayer video = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, video.getRequestedOrientation());
	}

	@Test
	public void videoBackLeavesTheCallerWhereItWasAndMenuSendsItToTheMenu() {
		tap(R.id.Layout1);
		tap(R.id.button7);
		tap(R.id.button2);
		IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		VideoPlayer video = playVideo();
		// BACK in the video gives a result that leaves the caller on the Commented page, while
		// MENU below gives one that sends it to the menu page.
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(started, video);
		assertEquals("Commented page", text(R.id.textView1));

		tap(R.id.button2);
		started = shadowOf(activity).peekNextStartedActivityForResult();
		video = playVideo();
		video.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		handBack(started, video);
		assertEquals("Sub-menu", text(R.id.button1));
	}

	@Test
	public void backgroundsAreDownSampledByTheRatioOfTheirShorterSideOnlyWhenTooLarge() {
		// Against an 800 by 480 target, 800x480 and 720x1200 keep full size even though 1200
		// exceeds 480, while 2400x720 and 1600x4000 are halved.
		assertEquals(1, sampleSize(800, 480));
		assertEquals(1, sampleSize(720, 1200));
		assertEquals(2, sampleSize(2400, 720));
		assertEquals(2, sampleSize(1600, 4000));
	}

	/**
	 * Only outWidth and outHeight are set, as after a bounds-only decode; calculateInSampleSize is
	 * static, so no activity is needed.
	 */
	private static int sampleSize(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return DevMotorAndroidActivity.calculateInSampleSize(options, 800, 480);
	}
}
