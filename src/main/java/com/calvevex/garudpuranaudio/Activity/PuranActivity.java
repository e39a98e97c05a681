/*
 * Plays one track at a time from a list handed over in the launching intent, with play/pause,
 * stop, previous and next buttons and a percentage seek bar. Each Play, Prev or Next press runs a
 * Player task that prepares the current mediaPlayer off the main thread and, on success, toggles
 * playback through playAudio. Stop, Prev and Next release the shared mediaPlayer, and Prev and
 * Next create a fresh one at once, so a task that finishes late checks that it still owns the
 * field. While audio plays, updateSeekProgress reposts itself each second, and onDestroy removes
 * that callback and releases the player.
 */
package com.calvevex.garudpuranaudio.Activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.calvevex.garudpuranaudio.R;
import com.calvevex.garudpuranaudio.Utils.Method;
import com.calvevex.garudpuranaudio.Utils.Model;

import java.io.IOException;
import java.util.ArrayList;

public class PuranActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Index into arrData of the current track; Prev and Next keep it within 0 to size minus 1.
     */
    private int pos;
    private ArrayList<Model> arrData;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private ImageView imgPlay, imgStop, imgPrev, imgNext;
    /**
     * Stream address of the track at pos, handed to each Player task.
     */
    private String URL;
    private Toolbar toolbar;
    /**
     * Duration in milliseconds of the prepared track, written by Player after prepare and used to
     * convert between player position and the 0 to 100 seek bar scale.
     */
    private int lengthOfAudio;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // The intent must carry a serializable ArrayList of Model under arrData; without a pos
        // extra the first track is used.
        pos = getIntent().getIntExtra("pos", 0);

        arrData = (ArrayList<Model>) getIntent().getSerializableExtra("arrData");

        URL = arrData.get(pos).getURL();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Track names may hold literal &nbsp; entities, which are stripped before the title is
        // shown.
        setTitle(arrData.get(pos).getName().replaceAll("&nbsp;", ""));

        mAdView = findViewById(R.id.adView);
        Method.BannerAds(mAdView);

        imgPlay = findViewById(R.id.imgPlay);
        imgPlay.setOnClickListener(this);
        imgStop = findViewById(R.id.imgStop);
        imgStop.setOnClickListener(this);
        imgPrev = findViewById(R.id.imgPrev);
        imgPrev.setOnClickListener(this);
        imgNext = findViewById(R.id.imgNext);
        imgNext.setOnClickListener(this);

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnTouchListener(this);

        mediaPlayer = new MediaPlayer();
        // Buffering percentages go straight into the secondary progress, on the same 0 to 100
        // scale the playback progress uses.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                seekBar.setSecondaryProgress(percent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPrev:
                Prev();
                break;

            case R.id.imgPlay:
                // Stop leaves the field null, so Play first builds a fresh player for the task to
                // prepare.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                new Player().execute(URL);
                break;

            case R.id.imgStop:
                try {
                    stopAudio();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imgNext:
                Next();
                break;
            default:
                break;
        }
        // Starts the once-a-second refresh only if a player is already playing; after Stop, Prev
        // or Next the player is null or not yet started, so nothing is scheduled until
        // onPostExecute calls this again.
        updateSeekProgress();
    }

    /**
     * Toggles playback and sets the button icon to the action the next press performs: the play
     * icon while paused and the pause icon while playing.
     */
    private void playAudio() {
        if (mediaPlayer == null) {
            // Stop released the player, so there is nothing to start.
            imgPlay.setImageResource(R.mipmap.ic_play);
        } else if (mediaPlayer.isPlaying()) {
            imgPlay.setImageResource(R.mipmap.ic_play);
            mediaPlayer.pause();
        } else if (mediaPlayer != null) {
            imgPlay.setImageResource(R.mipmap.ic_pause);
            mediaPlayer.start();
        }
    }

    public void Prev() {
        // Stepping back from the first track, pos 0 to -1, falls to the else branch, which clamps
        // to 0 and restarts the first track.
        pos--;
        if (pos >= 0) {
            URL = arrData.get(pos).getURL();
            setTitle(arrData.get(pos).getName().replaceAll("&nbsp;", ""));
            // The old player is stopped and released before a new one is made, and the Player task
            // created below captures the new one.
            if (mediaPlayer != null) {
                imgPlay.setImageResource(R.mipmap.ic_play);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            seekBar.setProgress(0);
            mediaPlayer = new MediaPlayer();
            new Player().execute(URL);
        } else {
            pos = 0;
            URL = arrData.get(pos).getURL();
            setTitle(arrData.get(pos).getName().replaceAll("&nbsp;", ""));
            if (mediaPlayer != null) {
                imgPlay.setImageResource(R.mipmap.ic_play);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            seekBar.setProgress(0);
            mediaPlayer = new MediaPlayer();
            new Player().execute(URL);
        }
    }

    public void Next() {
        // Stepping past the end, e.g. pos 4 to 5 with five tracks, falls to the else branch, which
        // clamps to index 4 and restarts the last track.
        pos++;
        if (pos < arrData.size()) {
            URL = arrData.get(pos).getURL();
            setTitle(arrData.get(pos).getName().replaceAll("&nbsp;", ""));
            if (mediaPlayer != null) {
                imgPlay.setImageResource(R.mipmap.ic_play);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            seekBar.setProgress(0);
            mediaPlayer = new MediaPlayer();
            new Player().execute(URL);
        } else {
            pos = arrData.size() - 1;
            URL = arrData.get(pos).getURL();
            setTitle(arrData.get(pos).getName().replaceAll("&nbsp;", ""));
            if (mediaPlayer != null) {
                imgPlay.setImageResource(R.mipmap.ic_play);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            seekBar.setProgress(0);
            mediaPlayer = new MediaPlayer();
            new Player().execute(URL);
        }
    }

    /**
     * Releasing and nulling the player means the next Play prepares the track again from the
     * start, and a Player task still running sees the field changed and does nothing.
     */
    private void stopAudio() throws IOException {
        if (mediaPlayer != null) {
            imgPlay.setImageResource(R.mipmap.ic_play);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        seekBar.setProgress(0);
    }

    // Seek back and forward by touching the seek bar

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Seeks only while playing; returning false lets the SeekBar handle the touch itself. The
        // target divides first in integers, e.g. a 250500 ms track at progress 40 gives 2505 times
        // 40, which is 100200 ms.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            SeekBar tmpSeekBar = (SeekBar) v;
            mediaPlayer.seekTo(lengthOfAudio / 100 * tmpSeekBar.getProgress());
        }
        return false;
    }

    //Update seekbar
    private final Handler handler = new Handler();
    /**
     * Posted through the handler so each refresh runs on the main thread.
     */
    private final Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            updateSeekProgress();         // refreshes the seek bar progress
        }
    };

    public void updateSeekProgress() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Converts position to a 0 to 100 percentage, e.g. 30000 ms of 120000 ms gives 25;
                // the next refresh is posted only while playing, so pausing ends the loop.
                seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / lengthOfAudio) * 100));
                handler.postDelayed(seekUpdater, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Drops a pending refresh so it cannot touch the player after it is released below.
        handler.removeCallbacks(seekUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key, including stopping playback.
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            // Only stops playback here; the player is released in onDestroy.
            mediaPlayer.stop();
        }
        super.onBackPressed();
        // Called after super so the slide animation applies to this exit.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * MusicPlayer
     */
    class Player extends AsyncTask<String, Void, Boolean> {

        /**
         * Shows Buffering... while the track prepares and is dismissed when the task ends.
         */
        private ProgressDialog progress = new ProgressDialog(PuranActivity.this);

        /**
         * The player this task prepares. Stop, Prev and Next release it and put another in
         * mediaPlayer, so the task never uses that field.
         */
        private final MediaPlayer player = mediaPlayer;

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared;
            try {

                // A player that already has a source throws IllegalStateException here, which is
                // caught below as already prepared, so a repeated Play press pauses or resumes.
                player.setDataSource(params[0]);
                Log.d("position", "url--" + params[0]);

                // prepare blocks until the stream is ready, which is why it runs in
                // doInBackground; getDuration gives the length only after it.
                player.prepare();
                lengthOfAudio = player.getDuration();
                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        seekBar.setSecondaryProgress(percent);
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();

                    }
                });
                prepared = true;
            } catch (IllegalArgumentException e) {
                // This branch and the SecurityException and IOException branches report false, so
                // onPostExecute shows the toast instead of playing.
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = true;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            // onPostExecute logs this value and calls playAudio only when it is true.
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean prepared) {
            super.onPostExecute(prepared);
            if (progress.isShowing()) {
                progress.dismiss();
            }

            Log.d("Prepared", "//" + prepared);
            if (player != mediaPlayer) {
                // Stop, Prev or Next released this task's player while it was preparing.
                return;
            }
            if (prepared) {
                playAudio();
                // Starts the seek bar refresh now that playback may have begun.
                updateSeekProgress();
            } else {
                Toast.makeText(PuranActivity.this, "Unable to play this track", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Buffering...");
            progress.show();

        }
    }

}
