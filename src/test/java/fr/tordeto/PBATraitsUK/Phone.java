/*
 * The phone's stand-in. Robolectric plays an Android phone, and this class does the phone's part for
 * a person at a terminal: it starts DevMotorAndroidActivity as the launcher does, reads one command a
 * line from standard input and prints what the screen shows after each. As a phone does, it runs each
 * activity that the app starts for a result and hands the result back, gives every media source a
 * duration (10 s) and delivers the player's prepared event after create. Start it with
 * mvn -q test-compile exec:java
 */
package fr.tordeto.PBATraitsUK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {

	public static void main(String[] args) {
		// Runs Session through JUnit so that RobolectricTestRunner provides the Android
		// environment the interactive session needs.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 when the session ran without failure and 1 otherwise, after the
		// traces above are printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		/**
		 * app lives for the whole session; child holds the activity started for a result while it
		 * is in front and is null otherwise.
		 */
		private ActivityController<DevMotorAndroidActivity> app;
		private ActivityController<? extends Activity> child;
		/**
		 * The request that started child, kept so its intent can go back with the result.
		 */
		private IntentForResult request;
		/**
		 * Set by the create listener to the last player the app made; stays null until an audio
		 * page creates one.
		 */
		private MediaPlayer player;

		@Test
		public void use() throws Exception {
			// Both hooks are installed before the app is built so the first player is covered; the
			// prepared listener is read only when the posted task runs, after the app has
			// registered it.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
			ShadowMediaPlayer.setCreateListener((created, shadow) -> {
				player = created;
				new Handler(Looper.getMainLooper()).post(() -> shadow.getOnPreparedListener().onPrepared(created));
			});
			// Built with the MAIN action and LAUNCHER category, the intent a home screen sends.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			app = Robolectric.buildActivity(DevMotorAndroidActivity.class, launcher).setup();
			settle();
			System.out.println(screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// The loop ends when the app finishes, standard input closes or the line reads quit;
			// each command is followed by settle so the printed screen reflects finished work and
			// any child started.
			for (String line; !app.get().isFinishing() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				// An empty line splits into one empty word, which command rejects as unknown.
				String said = command(line.trim().split("\\s+"));
				if (said != null) {
					System.out.println(said);
				}
				settle();
				System.out.println(screen());
			}
		}

		private Activity front() {
			// A running child covers the app, so it is the one that receives commands.
			return child != null ? child.get() : app.get();
		}

		private Dialog popup() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a dialog that is still showing counts, since getLatestDialog can return one
			// that has already closed.
			return dialog != null && dialog.isShowing() ? dialog : null;
		}

		/**
		 * Each command takes no argument or one number, written N here; the same list checks input
		 * and is printed in the help message.
		 */
		private static final List<String> COMMANDS = Arrays.asList("tap", "tap N", "back", "menu", "play", "seek N",
				"wait N", "ok", "end", "popup N", "cancel");

		private String command(String[] words) {
			// The first word plus " N" when a second word exists must match an entry: "tap 3"
			// matches "tap N", "tap" matches "tap", while "back 2" or three words are refused.
			if (words.length > 2 || !COMMANDS.contains(words[0] + (words.length == 2 ? " N" : ""))) {
				return "Unknown command: " + String.join(" ", words) + ". Commands: " + COMMANDS + ", quit.";
			}
			int number;
			try {
				// -1 marks that no number was given, which tap reads as a tap on the page itself;
				// a minus sign fails parseUnsignedInt and gives the message below.
				number = words.length == 2 ? Integer.parseUnsignedInt(words[1]) : -1;
			} catch (NumberFormatException e) {
				return "Not a number: " + words[1];
			}
			// Taken from whichever activity is in front, so tap, play and ok act on the child when
			// one is running.
			Window screen = front().getWindow();
			Dialog popup = popup();
			// While a popup shows, only popup, cancel and back pass, since the other commands act
			// on views behind it.
			if (popup != null && !words[0].equals("popup") && !words[0].equals("cancel") && !words[0].equals("back")) {
				return "A popup is open: popup N, cancel or back.";
			}
			switch (words[0]) {
			case "tap":
				return number < 0 ? click(screen, "Layout1", "page") : click(screen, "button" + number, "button " + number);
			case "back":
			case "menu":
				int code = words[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
				// Only back reaches this with a popup open, as menu was refused above, and it goes
				// to the popup instead of the activity.
				if (popup != null) {
					popup.onBackPressed();
				} else {
					front().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
				}
				return null;
			case "play":
				return click(screen, "buttonPlayPause", "play/pause button");
			case "seek":
				SeekBar bar = front().findViewById(R.id.mediaSeekBar);
				if (bar == null || !bar.isShown()) {
					return "There is no seek bar on the screen.";
				}
				// Same three calls as a finger drag, so the app's listener sees start, the new
				// progress and stop in that order; N goes straight into the bar's progress.
				SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
				drag.onStartTrackingTouch(bar);
				bar.setProgress(number);
				drag.onStopTrackingTouch(bar);
				return null;
			case "wait":
				// Advances the main looper's clock by N ms and runs every delayed task falling due
				// in that time, such as Temporisation's timer or the audio end.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(number));
				return null;
			case "ok":
				return click(screen, "buttonVideoOK", "OK button");
			case "end":
				VideoView video = front().findViewById(R.id.videoView1);
				if (video == null) {
					return "No video is playing.";
				}
				// Calls the view's completion listener with no player, as when the video reaches
				// its end.
				shadowOf(video).getOnCompletionListener().onCompletion(null);
				return null;
			case "popup":
				return popup == null ? "No popup is open."
						: click(popup.getWindow(), "buttonpopup" + number, "popup button " + number);
			default:
				// Only cancel reaches this, because every other valid command has its own case.
				return popup == null ? "No popup is open." : click(popup.getWindow(), "buttonPopupCancel", "cancel button");
			}
		}

		private <T extends View> T find(Window window, String name) {
			// Resolves the id by name through the app's resources, so button numbers from input
			// need no table; an unknown name gives 0 and so null. The app's ids also serve the
			// child and popup windows.
			int id = app.get().getResources().getIdentifier(name, "id", app.get().getPackageName());
			return id == 0 ? null : window.findViewById(id);
		}

		private String click(Window window, String name, String what) {
			View view = find(window, name);
			// A view that exists but is hidden counts as missing, so a button left in the layout
			// cannot be clicked.
			if (view == null || !view.isShown()) {
				return "There is no " + what + " on the screen.";
			}
			view.performClick();
			return null;
		}

		/** Idles the main thread and runs the activities that the app started for a result, as a phone does. */
		private void settle() throws InterruptedException {
			Thread.sleep(200); // lets the audio page's seek-bar thread refresh the time left
			shadowOf(Looper.getMainLooper()).idle();
			// A child that finished during the last command goes back first, so the loop below may
			// start the next one.
			if (child != null && child.get().isFinishing()) {
				handBack();
			}
			IntentForResult next;
			// Only one child runs at a time; the app is paused before the child is built, as when
			// another activity covers it.
			while (child == null && (next = shadowOf(app.get()).getNextStartedActivityForResult()) != null) {
				try {
					app.pause();
					request = next;
					// The class comes from the intent's component name, so any activity the app
					// starts can be run.
					child = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
							.asSubclass(Activity.class), next.intent).setup();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				System.out.println(child.get().getClass().getSimpleName() + " started.");
				shadowOf(Looper.getMainLooper()).idle();
				// A child that finishes during setup or its first idle is handed back at once, and
				// the loop then looks for another request.
				if (child.get().isFinishing()) {
					handBack();
				}
			}
		}

		private void handBack() {
			Activity done = child.get();
			// Code and result intent are read before the child is destroyed; clearing child lets
			// settle's loop take a request the result itself causes.
			int code = shadowOf(done).getResultCode();
			System.out.println(done.getClass().getSimpleName() + " finished with result "
					+ (code == Activity.RESULT_OK ? "OK" : code) + ".");
			child.pause().stop().destroy();
			child = null;
			shadowOf(app.get()).receiveResult(request.intent, code, shadowOf(done).getResultIntent());
			// The app resumes after its result arrives, as onActivityResult comes before onResume
			// on a phone.
			app.resume();
			shadowOf(Looper.getMainLooper()).idle();
		}

		private String screen() throws Exception {
			StringBuilder s = new StringBuilder("---- ");
			if (app.get().isFinishing()) {
				return s.append("The app has closed.").toString();
			}
			// Temporisation shows only a timed layout, so the hint points to wait.
			if (child != null && child.get() instanceof Temporisation) {
				return s.append("Temporisation in front: wait MS").toString();
			}
			if (child != null) {
				VideoView video = child.get().findViewById(R.id.videoView1);
				int orientation = child.get().getRequestedOrientation();
				return s.append("VideoPlayer in front\nvideo: ").append(shadowOf(video).getVideoURIString())
						.append("\norientation: ").append(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
								? "landscape" : orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "unset")
						.append("\nbuttons: ok, or end the video; back, menu").toString();
			}
			DevMotorAndroidActivity a = app.get();
			// id_curent is private, so it is read by reflection; renaming the field breaks this at
			// run time, not at compile time.
			Field current = DevMotorAndroidActivity.class.getDeclaredField("id_curent");
			current.setAccessible(true);
			int id = current.getInt(a);
			// A fresh WorkingRessources gives the page's name, type and option; a null option
			// prints nothing after the type.
			WorkingRessources pages = new WorkingRessources(a.getResources());
			String option = pages.get_avOption(id);
			s.append("DevMotorAndroidActivity in front\npage ").append(id).append(": ").append(pages.get_avName(id))
					.append(" (").append(pages.get_avType(id)).append(option == null ? "" : ":" + option).append(")");
			TextView title = a.findViewById(R.id.textView1);
			if (title != null && title.getText().length() > 0) {
				s.append("\ntitle: ").append(title.getText());
			}
			// Buttons are found by name, button1 to button99, and only shown ones are listed, with
			// marks for grey text and focus.
			for (int n = 1; n < 100; n++) {
				Button b = find(a.getWindow(), "button" + n);
				if (b != null && b.isShown()) {
					s.append("\n  [").append(n).append("] ").append(b.getText())
							.append(b.getCurrentTextColor() == Color.GRAY ? " (grey)" : "")
							.append(b.isFocused() ? " (focused)" : "");
				}
			}
			WebView web = a.findViewById(R.id.web_engine);
			if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
				s.append("\ntext: ").append(shadowOf(web).getLastLoadedUrl());
			}
			TextView timeLeft = a.findViewById(R.id.textViewTimeLeft2);
			// The audio line needs a player and the page type pageaudio, so a player left from an
			// earlier audio page is not reported on other pages.
			if (timeLeft != null && player != null && "pageaudio".equals(pages.get_avType(id))) {
				s.append("\naudio: ").append(timeLeft.getText()).append(" left, ")
						.append(player.isPlaying() ? "playing" : "paused");
			}
			Dialog popup = popup();
			if (popup != null) {
				s.append("\npopup:");
				// The popup's two link buttons and its cancel button are printed by their labels
				// when present.
				for (String name : new String[] {"buttonpopup1", "buttonpopup2", "buttonPopupCancel"}) {
					TextView b = find(popup.getWindow(), name);
					if (b != null) {
						s.append(" [").append(b.getText()).append("]");
					}
				}
			}
			return s.toString();
		}
	}
}
