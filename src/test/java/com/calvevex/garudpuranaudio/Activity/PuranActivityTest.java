/*
 * Drives the track player screen under Robolectric, opened on the first of two tracks whose fake
 * lengths are two minutes and one minute. Every MediaPlayer the screen creates is collected, and
 * the helpers act on the newest one. Clicks are followed by draining the main looper, so posted
 * progress, prepare and toast work has run before the asserts. Background tasks run inline unless
 * a test switches to holdTasks, which lets a prepare finish only after later clicks to check that
 * a late result cannot undo a stop or a track change.
 */
package com.calvevex.garudpuranaudio.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvevex.garudpuranaudio.R;
import com.calvevex.garudpuranaudio.Utils.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuranActivityTest {

    private static final String FIRST = "http://localhost/adhyay1.mp3";
    private static final String SECOND = "http://localhost/adhyay2.mp3";

    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<PuranActivity> controller;
    private PuranActivity activity;

    @Before
    public void openTwoTracks() {
        // A registered duration per URL is what lets prepare succeed on these URLs; 120000 ms and
        // 60000 ms give the percent figures the tests expect.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new MediaInfo(120000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new MediaInfo(60000, 0));
        // EMULATE makes calls made in a wrong state behave as on a real player, and adding each
        // new player here is what player() relies on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // Runs every AsyncTask body at once on the calling thread, so a prepare completes inside
        // the click that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The names carry an HTML non-breaking-space entity, and the tests expect the title
        // without it, as "Adhyay1".
        ArrayList<Model> tracks = new ArrayList<>(Arrays.asList(
                new Model("Adhyay&nbsp;1", FIRST), new Model("Adhyay&nbsp;2", SECOND)));
        // pos 0 opens the first entry of the list passed under "arrData".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuranActivity.class)
                .putExtra("arrData", tracks).putExtra("pos", 0);
        controller = Robolectric.buildActivity(PuranActivity.class, intent).setup();
        activity = controller.get();
    }

    @Test
    public void opensOnTheChosenTrack() {
        assertEquals("Adhyay1", activity.getTitle().toString());
        ActionBar bar = activity.getSupportActionBar();
        // Home-as-up must be on for the up test's android.R.id.home click to reach the screen.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        for (int id : new int[]{R.id.imgPlay, R.id.imgStop, R.id.imgPrev, R.id.imgNext}) {
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        }
        assertNotNull(activity.findViewById(R.id.seekBar));
    }

    @Test
    public void playPausesAndResumes() {
        activity.findViewById(R.id.imgPlay).performClick();
        // Read before the looper is drained; once drained, the dialog must be hidden and the
        // player running.
        ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
        assertEquals("Buffering...", dialog.getMessage().toString());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(player().isPlaying());
        assertEquals(R.mipmap.ic_pause, icon());

        click(R.id.imgPlay);
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        assertEquals(R.mipmap.ic_play, icon());

        click(R.id.imgPlay);
        assertTrue(player().isPlaying());
        assertEquals(R.mipmap.ic_pause, icon());
    }

    @Test
    public void playTellsWhenTheTrackCannotBePrepared() {
        // An IOException on this URL makes prepare fail, so the screen should toast, not play, and
        // keep the play icon.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FIRST), new IOException("offline"));
        click(R.id.imgPlay);
        assertEquals("Unable to play this track", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.ic_play, icon());
    }

    @Test
    public void stopReleasesAndPlayPreparesAFreshPlayer() {
        click(R.id.imgPlay);
        MediaPlayer first = player();
        // 30 s of polling into the 120000 ms track gives 30000 / 120000 = 25 percent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(25, seekBar().getProgress());
        click(R.id.imgStop);
        // END means the old player was released, so the next play must build a new one, which
        // assertNotSame checks.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(0, seekBar().getProgress());
        assertEquals(R.mipmap.ic_play, icon());

        click(R.id.imgPlay);
        assertNotSame(first, player());
        assertTrue(player().isPlaying());

        // Tasks from the next two clicks are held and run only after the stop, so whatever they
        // finish late must still leave the play icon.
        List<Runnable> held = holdTasks();
        click(R.id.imgPlay);
        click(R.id.imgStop);
        held.forEach(Runnable::run);
        idle();
        assertEquals(R.mipmap.ic_play, icon());
    }

    @Test
    public void prevAndNextStepAndClampAtBothEnds() {
        // Prev on the first track and next on the last stay on that track but still play it.
        click(R.id.imgPrev);
        assertPlaying("Adhyay1", FIRST);
        click(R.id.imgNext);
        assertPlaying("Adhyay2", SECOND);
        click(R.id.imgNext);
        assertPlaying("Adhyay2", SECOND);
        click(R.id.imgPrev);
        assertPlaying("Adhyay1", FIRST);

        // Next's prepare is held while prev moves back; when it finally runs, the screen must
        // still be on the first track.
        List<Runnable> held = holdTasks();
        activity.findViewById(R.id.imgNext).performClick();
        activity.findViewById(R.id.imgPrev).performClick();
        held.forEach(Runnable::run);
        idle();
        assertPlaying("Adhyay1", FIRST);
    }

    @Test
    public void touchingTheSeekBarSeeksToAPercentOfTheDuration() {
        click(R.id.imgPlay);
        // Progress 40 is taken as a percent of the 120000 ms duration: 120000 * 40 / 100 = 48000
        // ms after the touch-down.
        seekBar().setProgress(40);
        long now = SystemClock.uptimeMillis();
        seekBar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        assertEquals(48000, player().getCurrentPosition());
    }

    @Test
    public void progressIsPolledEverySecondAndBufferingIsShown() {
        click(R.id.imgPlay);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(25, seekBar().getProgress());

        // Read from the player's own field so the test can feed a buffering percent directly; 60
        // must appear as secondary progress 60.
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player(), 60);
        assertEquals(60, seekBar().getSecondaryProgress());
    }

    @Test
    public void trackEndStopsAndResetsThePlayer() {
        click(R.id.imgPlay);
        // 121 s runs past the 120000 ms length, so completion fires and the player should end up
        // IDLE, reset rather than released.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(State.IDLE, shadowOf(player()).getState());
    }

    @Test
    public void upStopsAndFinishesWithTheTransition() {
        click(R.id.imgPlay);
        // Up should stop the player, finish and set the push-left animations; only destroying the
        // activity afterwards takes the player to END.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(State.STOPPED, shadowOf(player()).getState());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.push_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(player()).getState());
    }

    @Test
    public void bannerAdIsLoadedAndDestroyedWithTheScreen() {
        // AdView sets "Ad" on loadAd and clears it on destroy, so its text shows that a banner was
        // requested and then the view destroyed.
        TextView adView = activity.findViewById(R.id.adView);
        assertEquals("Ad", adView.getText().toString());
        controller.pause().stop().destroy();
        assertEquals("", adView.getText().toString());
    }

    private void assertPlaying(String title, String url) {
        assertEquals(title, activity.getTitle().toString());
        assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Replaces the inline executor with one that only collects tasks, for the rest of the test;
     * the caller runs them when it chooses.
     */
    private List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Throws if the screen has not created a player yet.
     */
    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    /**
     * The resource the play button's drawable came from, which tells the play icon from the pause
     * icon.
     */
    private int icon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId();
    }
}
