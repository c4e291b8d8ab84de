/*
 * Shows a full-screen layout chosen by the caller for a given time, then finishes with RESULT_OK
 * so the calling activity can go on.
 */
package fr.tordeto.PBATraitsUK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class Temporisation extends Activity{

	private int layout;
	private int tempo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//FénAtre AU COMPLET
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Both values come from the starting intent: layout is a layout resource id, and tempo is
		// the display time in milliseconds, so 2000 keeps the layout up for two seconds.
		layout = getIntent().getIntExtra("layout", -1);
		tempo = getIntent().getIntExtra("tempo", -1);		
		setContentView(layout);
		Log.i("Etiquette", "TEMPO : "+tempo+"ms");

		// The end is posted for later, so the UI thread draws the layout meanwhile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent resultat = new Intent();
				setResult(RESULT_OK, resultat);
				finish();
			}
		}, tempo);
	}

}
