/*
 * Plays one video full screen and reports back to the calling activity. The file name and page id
 * arrive as intent extras, and the page's av option may force landscape. The expansion-pack flag
 * decides whether the video loads from the app's raw resources or through a content provider URI.
 * Natural completion or the OK button returns resultat "OK" with the page id, while BACK or MENU
 * returns "NOK" with the key name. Every path sets RESULT_OK, so callers must read the resultat
 * extra.
 */
package fr.tordeto.PBATraitsUK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity{

	/**
	 * Static, so one value is shared by every instance and each onCreate overwrites it.
	 */
	private static String fichier;
	private int id_curent;
	private boolean EXP_mode;
	private WorkingRessources WR;
	private Button ok; 

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		WR=new WorkingRessources(getResources());

		//FénAtre AU COMPLET
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//NE PAS METTRE EN VEILLE
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//LECTURE DES PARAMETRES reçus
		id_curent 	= this.getIntent().getIntExtra("id_page",-1);
		fichier 	= this.getIntent().getStringExtra("fichier");

		Log.i("Etiquette","id_pagevideo : "+id_curent+" fichier ‡ charger : "+fichier);

		//RECUPERATION VALEUR EXP APK
		EXP_mode=WR.is_APK_exp_pack_activate();

		//RECUPERATION VALEUR D'ORIENTATION
		if("landscape".equals(WR.get_avOption(id_curent))){
			// Only the exact option "landscape" forces landscape. Any other value, or no option,
			// keeps the default orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		//LOGIQUE DE LA PAGE
		setContentView(R.layout.video);
		VideoView v = (VideoView) findViewById(R.id.videoView1);

		ok = (Button) findViewById(R.id.buttonVideoOK);
		MediaController mc = new MediaController(this);
		v.setMediaController(mc);
		Uri uri;
		//MODE NORMAL
		if(EXP_mode==false){
			uri = Uri.parse("android.resource://"+ getPackageName() +"/raw/" + fichier);
		}
		else{
			Log.i("Etiquette","EXP_mode = true");
			uri = Uri.parse("content://" + getPackageName() +".provider.ZipFileContentProvider/"+fichier+".mp4");
		}

		v.setVideoURI(uri);

		v.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Intent resultat = new Intent();
				// setResult keeps this same Intent object, so extras added after the call still
				// reach the caller.
				setResult(RESULT_OK, resultat);
				resultat.putExtra("resultat", "OK");
				resultat.putExtra("id_page", id_curent);
				finish();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent resultat = new Intent();
				setResult(RESULT_OK, resultat);
				resultat.putExtra("resultat", "OK");
				resultat.putExtra("id_page", id_curent);
				finish();
			}
		});
		v.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent envent){

		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent resultat = new Intent();
			setResult(RESULT_OK, resultat);
			resultat.putExtra("resultat", "NOK");
			resultat.putExtra("touche", "BACK");
			finish();
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){
			Intent resultat = new Intent();
			setResult(RESULT_OK, resultat);
			resultat.putExtra("resultat", "NOK");
			resultat.putExtra("touche", "MENU");		
			finish();
		}
		return false;
	}
}
