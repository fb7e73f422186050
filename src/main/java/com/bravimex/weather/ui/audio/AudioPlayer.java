/*
 * Plays one raw audio resource once, without looping, through an Android MediaPlayer. Callers set
 * a resource id, and play2 resets and prepares the player synchronously from that resource.
 * Playback starts in onPrepared only if resume2 has already set the start flag, and stop2 clears
 * it. An I/O or state error during preparation releases the player, after which isReleased returns
 * true and later calls skip the player.
 */
package com.bravimex.weather.ui.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.bravimex.weather.core.service.util.Logger2;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnPreparedListener{
	private Context context;
	private MediaPlayer player;	
	/**
	 * Set by resume2 and cleared by stop2; onPrepared starts playback only while it is true.
	 */
	private boolean startPlay= false;
    private int resId = -1;
    /**
     * prepareAudio goes ahead only while this is nonzero; nothing here changes it from 1.
     */
    private int ready = 1;
	private boolean released = false;
	/**
	 * Only stored and returned; nothing in this class uses it for playback.
	 */
	private int position;
	
	public AudioPlayer(Context context){	
		this.context = context;
		player = new MediaPlayer();
		player.setLooping(false);
		player.setOnPreparedListener(this);
		released = false;
	}
	
	
	public void setResId(int resId){
		this.resId = resId;
	}
	
	/**
	 * Prepares but does not start playback directly; the start depends on startPlay when the
	 * prepared callback fires.
	 */
	public void play2(){
       Logger2.debug("AudioPlayer","play(), mStartPlay = " + startPlay);
		prepareAudio();
	}

	/**
	 * Only re-attaches the listener and sets the flag; audio begins at the next preparation, for
	 * example the next play2.
	 */
	public void resume2(){	
		Logger2.debug("AudioPlayer","resume()");
		if(player != null){
			player.setOnPreparedListener(this);
			startPlay = true;
		}
	}
	
	public void stop2(){
		Logger2.debug("AudioPlayer","stop()");
		startPlay = false;
		if(player != null){
			player.stop();
			player.setOnPreparedListener(null);
		}
	}
	
	
	public void release(){
		releasePlayer();
	}	
	
	
	/**
	 * A negative id, including the initial -1, means no sound, so the player is stopped instead of
	 * prepared.
	 */
	private void prepareAudio(){
         if(resId < 0){
         	stop2();
         }else{
        	 AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            try{
            	if(player != null && ready != 0){
        			// The data source can only be set on an idle player, so reset is needed before
        			// reusing one that already played.
        			player.reset();
        			player.setLooping(false);
					if(afd != null){
	        			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        			player.prepare();
                    }
            	}            	
            }catch(IOException ex){
           	    Logger2.error("AudioPlayer","[prepareAudio] Unable to open file; error: "+ex.getMessage(), ex);
                // After this, player is null, so every later call skips it and isPlaying returns
                // false.
                releasePlayer();
            }catch(IllegalStateException ex){
            	Logger2.error("AudioPlayer","[prepareAudio] Audio player is in illegal state; error: "+ex.getMessage(), ex);
                releasePlayer();
            }finally{
            	// The descriptor is closed on success and on either error, because the player
            	// keeps its own reference to the data.
            	try {
            		if(afd != null){
            			afd.close();
	            	}
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
	    }
	}
	

	private void releasePlayer(){
		if(player != null){
			player.release();
			player = null;
			released = true;
		}
	}


	//player.setOnPreparedListener(this) callback
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger2.debug("AudioPlayer","onPrepared, mStartPlay = " + startPlay);
		if(startPlay){
			mp.start();
		}
	}

	
	public boolean isPlaying(){
		return player != null ? player.isPlaying() : false;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	public boolean isReleased() {
		return released;
	}
}
