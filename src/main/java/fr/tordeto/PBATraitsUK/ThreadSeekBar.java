/*
 * Runs on its own thread, copying a MediaPlayer's position onto a seek bar and the activity's time
 * display. The activity pauses these updates with signalStartTouch and signalEndTouch while the
 * user drags the bar, and stops the loop with signal_end.
 */
package fr.tordeto.PBATraitsUK;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Polls the player every 100 ms, moving the seek bar and refreshing the activity's time display,
 * until signal_end() is called.
 */
public class ThreadSeekBar extends Thread{

	private MediaPlayer mP;
	private SeekBar mediaSeekBar;
	/**
	 * Volatile, so flags set from another thread are seen by the loop on its next pass.
	 */
	private volatile boolean signalKill;
	private volatile boolean seekBarTouch;
	private DevMotorAndroidActivity activity;

	public ThreadSeekBar(MediaPlayer mP, SeekBar mediaSeekBar, DevMotorAndroidActivity activity){
		this.signalKill 	= false;
		this.mP				= mP;
		this.mediaSeekBar 	= mediaSeekBar;
		this.seekBarTouch	= false;
		this.activity		= activity;
	}

	public void run(){
		Log.i("Etiquette","ThreadSeekBar start !");
		// The max and the progress both use the player's milliseconds.
		mediaSeekBar.setMax(mP.getDuration());
		while(!signalKill){
			if(!seekBarTouch){
				mediaSeekBar.setProgress(mP.getCurrentPosition());
				activity.updateTimeAudio();
			}
			try{
				Thread.sleep(100);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("Etiquette","ThreadSeekBar end !");
	}

	public void signal_end(){
		signalKill=true;
	}

	public void signalStartTouch(){
		seekBarTouch=true;
	}

	public void signalEndTouch(){
		seekBarTouch=false;
	}


}
