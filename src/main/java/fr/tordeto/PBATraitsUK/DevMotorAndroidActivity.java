/*
 * Shows a sequence of pages whose layout, type, option, links, background, text and audio all come
 * from WorkingRessources, keyed by the page id in id_curent. InitView is the single entry point
 * for showing a page. It releases any audio, sets the layout and background, then either starts
 * the timed Temporisation screen or wires the page's buttons through setListeners. Forward moves
 * push the old id on previousPage, and the Back key pops it. Video pages and timed pages hand
 * control to another activity and resume in onActivityResult. Audio pages own one MediaPlayer plus
 * a ThreadSeekBar, which audioRelease tears down together.
 */
package fr.tordeto.PBATraitsUK;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class DevMotorAndroidActivity extends Activity implements OnClickListener {

	/**
	 * Only source of page data; every query takes a page id, or a link index for button ids.
	 */
	private WorkingRessources WR;
	/**
	 * Popup opened by setDialogPopup; its button listeners cancel it before navigating.
	 */
	private Dialog dialog;
	/**
	 * History stack of page ids used by Back. Menu and start pages clear it, and sousmenu pages
	 * prune it unless the visited-page feature is on.
	 */
	private ArrayList<Integer> previousPage;
	/**
	 * Pages left towards a video, audio or pagecomspecial page. setButtonText greys menu buttons
	 * that point to them. An id can appear more than once.
	 */
	private ArrayList<Integer> visitedPageCom;
	/**
	 * Temporary copy of the history, used only to pick id_previous for focus. It is emptied before
	 * the buttons are wired.
	 */
	private ArrayList<Integer> previousPagefocus;
	private int id_curent;
	/**
	 * Page most recently left, or -1 before any move. Used to focus the matching button on
	 * menu-like pages.
	 */
	private int id_previous;
	/**
	 * Popup page id kept for the popup button listeners, which run after setDialogPopup has
	 * returned.
	 */
	private int tempointlink;
	private boolean debugButtonLink;
	private boolean debugNoBackground;
	private boolean ButtonByType;

	/**
	 * Activity reference usable inside anonymous listeners, where this is the listener; it is
	 * handed to ThreadSeekBar.
	 */
	private DevMotorAndroidActivity ici;
	/**
	 * Duration parsed from a pagetemp page's option and passed to Temporisation.
	 */
	int tempo;

	// audio
	private MediaPlayer mP;
	/**
	 * True between audioPlay and audioPause. Both check it, so repeated calls neither toggle twice
	 * nor desync the button icon.
	 */
	private boolean isMP_onPlay;
	private Button PlayPauseButton;
	private SeekBar mediaSeekBar;
	private ThreadSeekBar ThSeekBar;
	private TextView Timeleft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ici = this;
		id_previous = -1;
		WR = new WorkingRessources(getResources()); // Init de la classe.
		// Only logs whether the OBB folder exists; start-up goes on either way.
		if (WR.is_APK_exp_pack_activate()) {
			Log.i("TordetoMotor", "APK Expansion Package Mode Activated");
			File expansionFile;
			File root = Environment.getExternalStorageDirectory();
			expansionFile = new File(root.toString() + "/Android/obb/"
					+ getApplicationContext().getPackageName());
			if (!(expansionFile.exists())) {
				Log.e("TordetoMotor", "Fichier OBB non prÈsent !");
			} else {
				Log.d("TordetoMotor", "Fichier OBB prÈsent");
			}
		}
		if (WR.isForcedLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (WR.isForcedPortrait()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// requestWindowFeature must run before setContentView, which first happens in InitView at
		// the end of onCreate.
		if (!WR.isTitleEnabled()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (WR.isFullScreen()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Debug and button-label settings are read once here and stay fixed for the activity's
		// life.
		debugButtonLink = WR.isDebugButtonLink();
		debugNoBackground = WR.isDebugNoBackground();
		ButtonByType = WR.isButtonByType();
		id_curent = WR.get_startPage(); // Rep de dÈmarage
		previousPage = new ArrayList<Integer>();
		visitedPageCom = new ArrayList<Integer>();
		previousPagefocus = new ArrayList<Integer>();

		// InitView checks mP, so the audio state must be reset before the first call.
		mP = null;
		isMP_onPlay = false;
		PlayPauseButton = null;
		mediaSeekBar = null;
		ThSeekBar = null;
		InitView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the activity only pauses audio. The player is released on navigation, Back or
		// destroy.
		if (mP != null) {
			audioPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mP != null) {
			audioRelease();
		}
	}

	/**
	 * On surcharge l'intercetion du bouton "Retour"
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent envent) {
		// Example: history [2,5] on page 7. Back sets id_previous to 7, shows page 5 and leaves
		// [2]. On an empty history the activity finishes.
		boolean answer = false; // false : KeyUp gÈrÈ
								// par le DevMotor
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Si on presse retour
			if (mP != null) {
				audioRelease();
			}
			if (previousPage.isEmpty())
				{
				finish(); // Si previousPage est vide, on quitte
			answer = true; // true : android se charge du KeyUp !!!
			}else
			{
			id_previous = id_curent;
				int previous = previousPage.size() - 1;
				this.id_curent = previousPage.get(previous); // Sinon,
																	// on met
																	// la
																	// page_curent
																	// a la
																	// valeur
			previousPage.remove(previous); // du
																			// dernier
																			// ÈlÈme
																			// de
																			// l'ArrayList
																			// de
																			// previous

			InitView();
				answer = false;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) { // Si on presse menu
			// The menu jump pushes nothing on previousPage. The InitView release that follows
			// finds mP already null.
			audioRelease();
			this.id_curent = WR.get_avMenuId(); // On va au menu
			InitView(); // Si le menu n'est pas defini, alors le comportement
						// est indÈfini.
		}
		return answer;
	}

	/**
	 * On affiche la page et met ‡ jour les boutons Utile pour mettre ‡ jour les
	 * diff√©rents layout et les diff√®rents liens de chaque pages (ainsi que les
	 * comportements des boutons.)
	 */
	public void InitView() {
		// Releasing first means a page change never leaves the previous page's player or seek
		// thread running.
		if (mP != null) {
			audioRelease();
		}
		String option = WR.get_avOption(id_curent);
		// The layout must be set before setLayoutBackground and setListeners look up views in it.
		setContentView(WR.get_avLayout(id_curent));
		setLayoutBackground();

		if (WR.get_avType(id_curent).compareTo("pagetemp") == 0) {
			// A failed parse leaves tempo at -1, so the check below also treats it as invalid.
			tempo = -1;
			try {
				tempo = Integer.parseInt(option);
			} catch (Exception e) {
				Log.e("TordetoMotor",
						"InitView() : Parse du temps ÈchouÈ (page de type pagetemp avec un temps non reconnu");
				e.printStackTrace();
				this.finish(); // On quitte.
			}
			if (tempo < 1) {
				Log.e("TordetoMotor",
						"InitView() : temps incorrect (nÈgatif ou =0)");
				this.finish();
			} else { // Si tout est ok, on lance la boite de dialogue.
				// Example: option "5" starts Temporisation with tempo 5 under request code 3. The
				// page's buttons are not wired in this branch.
				Intent myIntent = new Intent(this.getApplicationContext(),
						Temporisation.class);
				myIntent.putExtra("layout", WR.get_avLayout(id_curent));
				myIntent.putExtra("tempo", tempo);
				startActivityForResult(myIntent, 3);
			}
		} else { // Si c'est pas une pagetemp, on met ‡ jour les listeners AV...
			if (option != null) {
				// The showtitle option requires the layout to contain textView1 and writes the
				// page name into it.
				if (option.compareTo("showtitle") == 0) {
					TextView tv = (TextView) findViewById(R.id.textView1);
					tv.setText(WR.get_avName(id_curent));
				}
			}
			setListeners();
		}
	}

	/**
	 * Gestion des clicks sur les bouttons
	 * */
	@Override
	public void onClick(View v) {
		// The clicked view's id is matched against WR.get_avButton(index) for each link index of
		// the current page.
		int id = v.getId();

		ArrayList<Integer> tempALI = WR.get_avLink(id_curent);

		if (tempALI.isEmpty()) {
			Log.d("TordetoMotor", "page : " + id_curent
					+ ", pas de page suivante");
		}
		// On a start page the whole Layout1 is the click target and link 0 is followed. The start
		// page itself is not pushed on previousPage.
		if (WR.get_avType(id_curent).compareTo("start") != 0) {
			// Notre bouton a ÈtÈ cliquÈ !
			String typeTempC;
			// Ici, on vérifie toute la table des liens de la page courante
			for (int temp = 0; tempALI.size() > temp; temp++) {
				// The target page's type decides the action: open a video, open a popup, only
				// pause audio (pagegmap), or move to the target.
				typeTempC = WR.get_avType(tempALI.get(temp));
				// Si ce bouton correspond au lien i (pagepuzzle : actuellement non supporté !)
				if (id == WR.get_avButton(temp)
						&& typeTempC.compareTo("pagepuzzle") != 0) {
					if (typeTempC.compareTo("pagevideo") == 0) {
						audioPause();
						if (WR.get_avType(id_curent).compareTo("pagecom") == 0) {
							visitedPageCom.add(id_curent);
						}
						// The target id goes to VideoPlayer under request code 0. The move happens
						// in onActivityResult, so the video page never becomes id_curent.
						Intent myIntent = new Intent(v.getContext(),
								VideoPlayer.class);
						myIntent.putExtra("id_page", tempALI.get(temp));
						myIntent.putExtra("fichier",
								WR.get_avVideo(tempALI.get(temp)));
						startActivityForResult(myIntent, 0);
					} else {
						if (typeTempC.compareTo("pagecomspecial") == 0) {
							visitedPageCom.add(id_curent);
						}

						if (typeTempC.compareTo("pagegmap") == 0) {
							audioPause();
						} else if (typeTempC.compareTo("popup") == 0) {
							// A popup leaves id_curent unchanged; only a popup button moves on.
							setDialogPopup(tempALI.get(temp));
						} else if (typeTempC.compareTo("pageaudio") == 0) {
							if (WR.get_avType(id_curent).compareTo("pagecom") == 0) {
								visitedPageCom.add(id_curent);
							}
							previousPage.add(id_curent);
							id_previous = id_curent;
							id_curent = tempALI.get(temp);
							InitView();
						} else {
							previousPage.add(id_curent);
							id_previous = id_curent;
							id_curent = tempALI.get(temp);
							InitView();
						}
					}
				}
			}
		} else { // Si page de début, le lien doit être 0.
			id_curent = tempALI.get(0);
			WR.get_avType(id_curent);
			InitView();
		}
	}

	/**
	 * Builds a dialog from the popup page's layout. Popup link index i is bound to the button id
	 * WR.get_avButtonPopup(i).
	 */
	private void setDialogPopup(int id_popup) {
		Log.d("TordetoMotor", "popup");
		tempointlink = id_popup;
		dialog = new Dialog(this);
		dialog.setContentView(WR.get_avLayout(id_popup));
		ArrayList<Integer> tempintarray = WR.get_avLink(id_popup);

		for (int i = 0; i < tempintarray.size(); i++) {
			Button b = (Button) dialog.findViewById(WR.get_avButtonPopup(i));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page under the popup is pushed, so Back from the target returns there,
					// not to the popup.
					previousPage.add(id_curent);
					id_previous = id_curent;

					// Recovers the clicked button's link index by scanning popup button ids.
					// Example: the second popup button gives i = 1, so popup link 1 is followed.
					int temp = v.getId();
					int i = 0;
					boolean test = true;
					while (test) {
						if (temp == WR.get_avButtonPopup(i)) {
							test = false;
						} else {
							i++;
						}
					}
					id_curent = WR.get_avLink(tempointlink, i);

					dialog.cancel();
					InitView();
				}
			});
		}
		// The cancel button only closes the dialog; no history or page changes.
		Button b = (Button) dialog.findViewById(R.id.buttonPopupCancel);
		b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) // video->OK
		{
			// With result "OK", follows link 0 of the video page returned in id_page. The default
			// is -1 if the extra is absent.
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("resultat").compareTo("OK") == 0) {
					int tempID = data.getIntExtra("id_page", -1);// On suppose
																	// que
																	// l'ID_page
																	// de la page
																	// de
																	// retour est
																	// -1 si
																	// error
					previousPage.add(id_curent);
					id_previous = id_curent;
					id_curent = WR.get_avLink(tempID, 0);
					InitView();
				} else if (data.getStringExtra("touche").compareTo("MENU") == 0) {
					id_curent =WR.get_avMenuId();
					InitView();
				}
			} else {
				Log.e("TordetoMotor", "Retour de vidÈo en erreur !!!!");
			}

		}
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Request code 1 moves to the returned page id unless it is -1.
				int temp = data.getIntExtra("id_page", -1);
				if (temp != -1) {
					previousPage.add(id_curent);
					id_previous = id_curent;
					id_curent = temp;
					InitView();
				}
			}
		}
		// Reply from Temporisation: follows the timed page's link 0 whatever the result code. The
		// timed page is not pushed, so Back skips it.
		if (requestCode == 3) {
			id_curent = WR.get_avLink(id_curent, 0);
			InitView();
		}
	}

	private void setListeners() {
		ArrayList<Integer> links = WR.get_avLink(id_curent); // Comportement
																// liens

		int temp_button = 0;
		Log.d("TordetoMotor", "Type de la page actuelle : "
				+ WR.get_avType(id_curent));
		// Visited-page focus handling applies only to menu, sousmenu and pagetext pages, and only
		// when that feature is on.
		boolean testVPA = false;

		String temp_typePage = WR.get_avType(id_curent);
		if (WR.is_visitedPageActivate()) {
			if (temp_typePage.compareTo("menu") == 0
					|| temp_typePage.compareTo("sousmenu") == 0
					|| temp_typePage.compareTo("pagetext") == 0) {
				testVPA = true;
			}
		}
		Log.i("VISITTTTTEEEEE", "WR.is_visitedPageActivate() : "
				+ WR.is_visitedPageActivate());

		if (testVPA) {
			// The history is copied before the clear below, so the focus search still sees pages
			// visited before reaching a menu.
			previousPagefocus.addAll(previousPage);
		}
		if ((temp_typePage.compareTo("menu") == 0)
				|| (temp_typePage.compareTo("start") == 0)) { // Si menu ou start
			// After a menu or start page, Back exits the activity.
			previousPage.clear();
		}
		if ((temp_typePage.compareTo("sousmenu") == 0)) { // Si sous-menu
			if (!WR.is_visitedPageActivate()) {
				// Pas d'incrément après une suppression : l'élément suivant prend l'indice courant
				int i = 0;
				// Keeps only start and menu entries; the index advances only when an entry is
				// kept. Example: [1 menu, 4 pagetext, 6 sousmenu] becomes [1].
				while (i < previousPage.size()) {
					String temp = WR.get_avType(previousPage.get(i));
					if ((temp.compareTo("start") == 0)
							|| (temp.compareTo("menu") == 0)) {
						if ((temp.compareTo("sousmenu") == 0)
								&& (previousPage.get(i) == id_curent)) {
							previousPage.remove(i);
						} else {
							i++;
						}

					} else {
						previousPage.remove(i);
					}
				}
			}
		}
		// Gestion du TextView d'instruction
		if (!WR.is_avText_exist(id_curent)
				|| WR.get_avType(id_curent).compareTo("pageaudio") == 0) {
			if (temp_typePage.compareTo("pagetext") == 0) {
				WebView webview = (WebView) findViewById(R.id.web_engine);
				webview.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			String source = WR.get_avText(id_curent);
			WebView webview = (WebView) findViewById(R.id.web_engine);
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setPadding(0, 0, 0, 0);
			// The page text is used as a URL and loaded into web_engine.
			webview.loadUrl(source);
		}

		if (temp_typePage.compareTo("start") == 0) { // Si point dÈparts...
			setLayoutListener(); // On met √† jour le listener global.

		} else {
			if (links.isEmpty()) {
				Log.d("TordetoMotor", "page : " + id_curent
						+ ", pas de page suivante");
			} else {
				if (testVPA) {
					// Walks the copy from newest to oldest. Menu pages stop at an entry with
					// option "specialfocus"; other pages stop at a pagecom entry. Non-matching
					// entries are removed, and a match clears the copy, so the loop ends. Example:
					// [1, 8, 12] with 8 a pagecom stops at 8, and id_previous becomes 8.
					int i = previousPagefocus.size() - 1;
					while (!(previousPagefocus.isEmpty())) {
						if (WR.get_avType(id_curent).compareTo("menu") == 0) {
							if (WR.get_avOption(previousPagefocus
									.get(i)) != null) {
								if (WR.get_avOption(previousPagefocus.get(i))
										.compareTo("specialfocus") == 0) {
									id_previous = previousPagefocus.get(i);
									previousPagefocus.clear(); // On vide
								} else {
									previousPagefocus.remove(i);
									i--;
								} // Fin de if else specialfocus
							} else {
								previousPagefocus.remove(i);
								i--;
							}// Fin de if else (WR.get_avOption(previousPage.get(i))
								// != null)
						} else { // Si page courante est pagecom
							if (WR.get_avType(previousPagefocus.get(i))
									.compareTo("pagecom") == 0) {
								id_previous = previousPagefocus.get(i);
								previousPagefocus.clear(); // On vide

							} else {
								previousPagefocus.remove(i);
								i--;
							}// Fin de If else (WR.get_avType(previousPage.get(i))
								// == pagecom)
						} // Fin de i
					} // Fin de While
				} // Fin de if testVPA

				// If nothing matched, id_previous keeps its earlier value.
				previousPagefocus.clear();
				// Si cela n'est pas un menu ou départ
				boolean focusNext = false;

				// Link index n uses the button id WR.get_avButton(n). A layout lacking that button
				// is logged and the link gets no listener.
				while (links.size() > temp_button) { // On met les
														// boutons
					Button b;
					b = (Button) findViewById(WR.get_avButton(temp_button));
					if (b != null) {
						setButtonText(b, temp_button);
						b.setOnClickListener(this);
						if (testVPA) {
							// When a button links to id_previous, focusNext stays true for the next
							// button, which also requests focus. The later request wins, so the
							// button after the match ends up focused when there is one.
							if (focusNext) {
								Log.d("TordetoMotor", "Focus : bouton "
										+ temp_button);
								b.requestFocus();

							}
							focusNext = false; // On remet le focusNext ‡ false;
							// -1 means no page has been left yet, so no button is matched.
							if (id_previous != -1
									&& links.get(temp_button) == id_previous) {
								focusNext = true;
								Log.d("TordetoMotor", "Focus prÈvue : bouton "
										+ (temp_button + 1));
								b.requestFocus();
							}
						}
					} else {
						Log.e("TordetoMotor",
								"Button rÈcupÈrÈ est ‡ null !!!");
					}
					temp_button++;
				}
			} // Fin de la gestion des boutons.
			if (temp_typePage.compareTo("pageaudio") == 0) {
				// Audio is set up after the buttons, so the player exists only once the page is
				// fully wired.
				initAudioPage();
			}
		}

	}

	private void setButtonText(Button b, int indice) {
		String text = "";
		// $$$ Seulement pour debug
		if (debugButtonLink) {
			// Example: in debug mode, a link to page 12 is labelled "12: " plus the text chosen
			// below.
			text = Integer.toString(WR.get_avLink(id_curent, indice)) + ": ";
		}
		String tempL = WR.get_avType(WR.get_avLink(id_curent, indice));
		if (tempL.compareTo("pageaudio") == 0 && !debugButtonLink) {
			text += WR.get_avName(WR.get_avLink(id_curent, indice));
		} else if (tempL.compareTo("pagevideo") == 0 && !debugButtonLink && ButtonByType) {
			text += getString(R.string.video_button_text);
		} else if (tempL.compareTo("pagegmap") == 0 && !debugButtonLink) {
			text += getString(R.string.gmap_button_text);
		} else {
			text += WR.get_avName(WR.get_avLink(id_curent, indice));
		}

		b.setText(text);
		if (WR.is_visitedPageActivate()) {
			// Greys a menu or sousmenu button whose target page is in visitedPageCom.
			if (!visitedPageCom.isEmpty()
					&& (WR.get_avType(id_curent).compareTo("menu") == 0 || WR
							.get_avType(id_curent).compareTo("sousmenu") == 0)) {
				for (int i = 0; i < visitedPageCom.size(); i++) {
					if (WR.get_avLink(id_curent, indice) == visitedPageCom.get(i)) {
						b.setTextColor(Color.GRAY);
					}
				}
			}
		}
	}

	private void setLayoutListener() {

		// Start layouts must contain a LinearLayout Layout1; clicks anywhere on it reach onClick.
		LinearLayout l = (LinearLayout) findViewById(R.id.Layout1);
		l.setOnClickListener(this);
	}

	/**
	 * Pour le multi-thread il faut faire appel a cette mÈthode grace en
	 * faisant un RunOnUiThread
	 */
	public void updateTimeAudio() {
		// Posts to the UI thread itself, so it can be called from a worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mP == null) {
					Log.e("TordetoMotor", "updateTimeAudio : mP a null !!");
				} else {
					// Remaining time is duration minus position, in ms. Example: 125000 − 20000 =
					// 105000 ms gives 105 s, shown as "01:45".
					int timesecInt = ((mP.getDuration() - mP
							.getCurrentPosition()) / 1000) % 60;
					int timeminInt = ((mP.getDuration() - mP
							.getCurrentPosition()) / 1000) / 60;
					String timesec = Integer.toString(timesecInt);
					String timeMin = Integer.toString(timeminInt);

					if (timesecInt < 10) {
						timesec = "0" + timesec;
					}
					// Minutes are padded only below 10; 100 minutes would show "100".
					if (timeminInt < 10) {
						timeMin = "0" + timeMin;
					}
					Timeleft.setText(timeMin + ":" + timesec);
				}
			}
		});
	}

	private void initAudioPage() {
		if (!WR.is_APK_exp_pack_activate()) {
			String temp;
			// Without the expansion pack, audio is a raw resource named by the page. With it,
			// audio comes through the package's ZipFileContentProvider with ".mp3" appended.
			temp = "android.resource://" + this.getPackageName() + "/raw/"
					+ WR.get_avAudio_String(this.id_curent);
			Log.i("TordetoMotor", "Chargement audio : " + temp);
			Uri uri = Uri.parse(temp);
			mP = MediaPlayer.create(this.getApplicationContext(), uri);
		} else {
			String temp;
			temp = "content://" + this.getPackageName() + ".provider.ZipFileContentProvider/"+ WR.get_avAudio_String(this.id_curent)+".mp3"; 
			Log.i("TordetoMotor", "Chargement audio : " + temp);
			Uri uri = Uri.parse(temp);
			mP = MediaPlayer.create(this.getApplicationContext(), uri);
		}
		// MediaPlayer.create returns null when the source cannot be opened or prepared.
		if (mP == null) { // Audio missing or unreadable: the page stays without a player.
			Log.e("TordetoMotor", "initAudioPage : audio illisible");
			return;
		}
		PlayPauseButton = (Button) findViewById(R.id.buttonPlayPause);
		mediaSeekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		Timeleft = (TextView) findViewById(R.id.textViewTimeLeft2);
		mP.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The seek thread exists only once this callback runs, so the seek listeners check
				// ThSeekBar for null.
				ThSeekBar = new ThreadSeekBar(mP, mediaSeekBar, ici);
				ThSeekBar.start();
			}
		});
		/* If the media is ended */
		mP.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the track ends, the page releases its player and moves on to its link 0,
				// pushing itself on the history.
				mP.start();
				audioPause();
				audioRelease();
				previousPage.add(id_curent);
				id_previous = id_curent;
				id_curent = WR.get_avLink(id_curent, 0);
				InitView();
			}
		});
		mediaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek position is the bar's progress. Playback resumes only if isMP_onPlay is
				// still set, which the pause in onStartTrackingTouch does not clear.
				mP.seekTo(mediaSeekBar.getProgress());
				if (isMP_onPlay) {
					mP.start();
				}
				if (ThSeekBar != null) {
					ThSeekBar.signalEndTouch();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback is paused while the thumb is dragged, and the thread is told a drag is
				// in progress.
				if (mP.isPlaying()) {
					mP.pause();
				}
				if (ThSeekBar != null) {
					ThSeekBar.signalStartTouch();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}// DO NOTHING
		});

		PlayPauseButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMP_onPlay) {
					audioPlay();
				} else {
					audioPause();
				}
			}
		});
		// Audio pages start playing as soon as they are shown.
		audioPlay();
	}

	private void audioPlay() {
		if (mP != null) {
			if (!isMP_onPlay) {
				// The button shows the action the next tap will perform, so it shows pause while
				// playing.
				PlayPauseButton.setBackgroundResource(R.drawable.audio_pause);
				mP.start();
				isMP_onPlay = true;
			}
		}
	}

	private void audioPause() {
		if (mP != null) {
			if (isMP_onPlay) {
				PlayPauseButton.setBackgroundResource(R.drawable.audio_play);
				mP.pause();
				isMP_onPlay = false;
			}
		}
	}

	void audioRelease()
	{
		if (mP != null) {
			audioPause();
			// The seek thread is stopped and joined before stop and release, so it no longer
			// touches mP. Nulling the fields then lets later checks see that no player exists.
			ThSeekBar.signal_end();
			try {
				ThSeekBar.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ThSeekBar = null;
			mP.stop();
			mP.release();
			mP = null;
			isMP_onPlay = false;
			PlayPauseButton = null; // GC
			mediaSeekBar = null; // GC
		}
	}

	private void setLayoutBackground() {
		if (!debugNoBackground) {
			// -1 means the page has no background. Otherwise the image is decoded downsampled for
			// a target of about 800x480.
			int refBG = WR.get_avBackground(id_curent);
			if (refBG != -1) {
				LinearLayout l = (LinearLayout) findViewById(R.id.Layout1);
				BitmapDrawable BD = new BitmapDrawable(decodeSampledBitmapFromResource(
						getResources(), refBG, 800, 480));
				l.setBackgroundDrawable(BD);
			}
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Landscape images are scaled by their height ratio, others by their width ratio. Example:
		// 1600x960 for 800x480 gives round(960/480) = 2. 960x1600 gives round(960/800) = 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight, without allocating pixels. The second
		// decode uses the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options); // Seulement pour
															// calculer
		// InSample

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
