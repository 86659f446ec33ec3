/*
 * Plays one of two live RTSP streams, chosen by the "live" intent extra, in a VideoView with a
 * MediaController. A progress dialog is shown while the stream loads and is closed when playback
 * is prepared, when an error is reported, or when the activity is destroyed.
 */
package lt.talrevio.readerFree;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends CoreActivity {
	
	MediaController mc = null;
	VideoView videoView = null;
	boolean stream = true;
	/**
	 * 1 selects the first stream and 2 the second; other values leave the video URI null.
	 */
	int live = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        
        live = getIntent().getIntExtra("live", 1);
        initVideo();
    }
    
    private void initVideo() {
    	mc = new MediaController(this);
		mc.setEnabled(true);
		videoView = (VideoView)findViewById(R.id.video);
		videoView.setMediaController(mc);
		
		// The dialog is shown before the listeners are set so either callback can close it.
		progressDialog = ProgressDialog.show(this, "", "Kraunamas srautas...", true);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                videoView.start();
            }
        });
		// A stream that fails to load closes the loading dialog too.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                // Returning false lets VideoView continue with its default error handling,
                // including its own error dialog.
                return false;
            }
        });
		
		mc.setMediaPlayer(videoView);
		Uri uri = null;
    	if (live == 1) {
    		uri = Uri.parse("rtsp://live.news.example:80/fnYGuRjR/live");
    	} else if (live == 2) {
    		uri = Uri.parse("rtsp://ss1n.news.example:80/live/live2");
    	}
		// Stops any earlier playback before the new URI is set.
		videoView.stopPlayback();
		videoView.setVideoURI(uri);
		
		// leisti vaizda
		videoView.requestFocus();
		// VideoView defers playback until the stream is prepared; the prepared listener then
		// starts it as well.
		videoView.start();
    }
    
    /**
     * Static, so the dialog outlives the activity instance that showed it; onDestroy closes it.
     */
    private static ProgressDialog progressDialog;

    @Override
    public void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
