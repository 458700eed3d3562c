/*
 * Robolectric tests that drive MainActivity through its song list, play/pause button, volume bar,
 * back key and lifecycle, checking what the media player, dialogs, toasts and button images show.
 * Song loading runs as an AsyncTask. Its executor is swapped for a paused one, so a test can
 * inspect the waiting dialog and then choose when the background work runs. Idling the main looper
 * afterwards delivers the result. setUp builds a fresh activity for every test, and the ad stubs
 * make the interstitial count as loaded as soon as it is requested.
 */
package dev.ellelor.sandrinaremix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String FIRST = "https://drive.google.com/uc?export=download&id=1iRkfftqKIwvwU1e2HNXOkLPibvxt4fTp";
    private static final String SECOND = "https://drive.google.com/uc?export=download&id=1Ic_4-4riF1oLV9X55QVFLbBRfQ7a4cUd";
    private static final String THIRD = "https://drive.google.com/uc?export=download&id=1mpz486-Zakq-XWzE4SRoNaQBaIxPCe90";

    /**
     * Queues every task handed to it until runAll(). Between a click and runAll() the load has not
     * started, so the waiting dialog is still up.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Installed before the activity is built, so any AsyncTask the activity starts in a test
        // queues here instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The shadow player only knows sources registered here. Rows 0 and 1 get playable media
        // (see the data-source asserts below), and row 2's source is made to throw on
        // setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.addException(DataSource.toDataSource(THIRD), new IOException("unreachable"));
        // setup() takes the activity through create, start and resume, so its views, adapter and
        // player exist before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // As on a device, a call in the wrong state makes an error, not a crash of the shadow.
        shadowOf(activity.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    /**
     * Goes through the list's OnItemClickListener as a tap would, building the row view from the
     * adapter and passing the position as the id too.
     */
    private void click(int position) {
        activity.listView.performItemClick(
                activity.adapter.getView(position, null, activity.listView), position, position);
    }

    /**
     * Returns the dialog so callers can check it was dismissed once the load has finished.
     */
    private Dialog pick(int position) {
        click(position);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("waiting", shadowOf((ProgressDialog) waiting).getMessage().toString());
        // Order matters: the background work must finish first, because only then is its result
        // posted to the main looper for idle() to deliver.
        background.runAll();
        shadowOf(getMainLooper()).idle();
        return waiting;
    }

    /**
     * The drawable's source resource id, so tests compare the button image with R.drawable ids.
     */
    private int imageOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheMainScreen() {
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals(15, activity.listView.getCount());
        assertEquals("1.Sandrina-ditikung teman", activity.adapter.getItem(0));
        assertEquals("15.Jangan ada dusta diantara kita", activity.adapter.getItem(14));
        assertEquals(100, activity.seek.getMax());
        assertEquals(R.drawable.pelay, imageOf(activity.playPauseButton));
    }

    @Test
    public void pickingASongStreamsItAndShowsTheAdOnce() throws Exception {
        // The field is private, so it is read by reflection.
        Field ad = MainActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        assertTrue(((InterstitialAd) ad.get(activity)).isLoaded());

        Dialog waiting = pick(0);
        assertFalse(waiting.isShowing());
        // The shown title keeps a leading space before the row text.
        assertEquals(" 1.Sandrina-ditikung teman", activity.textplay.getText().toString());
        assertEquals(DataSource.toDataSource(FIRST), shadowOf(activity.mp).getDataSource());
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.pause, imageOf(activity.playPauseButton));
        // The stub's show() clears the loaded flag, so false here means the first pick showed the
        // ad.
        assertFalse(((InterstitialAd) ad.get(activity)).isLoaded());

        // The same player object must now report the second source, so the second pick resets it
        // and plays again.
        pick(1);
        assertEquals(DataSource.toDataSource(SECOND), shadowOf(activity.mp).getDataSource());
        assertTrue(activity.mp.isPlaying());
    }

    @Test
    public void aLoadOnItsOwnThreadWaitsForTheClickToResetThePlayer() throws Exception {
        Thread[] loader = new Thread[1];
        // Runs each task on a real thread instead of queuing it, so the load and the click can
        // truly overlap.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loader[0] = new Thread(task);
            loader[0].start();
            try {
                // The wait is capped at 500 ms. If the loader waits for the click to reset the
                // player, the click can still finish instead of both sides waiting on each other.
                loader[0].join(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        click(0);
        // Unbounded join, then idle() delivers the loader's result posted to the main looper.
        loader[0].join();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.mp.isPlaying());
    }

    @Test
    public void theButtonPausesAndResumes() {
        pick(0);
        activity.playPauseButton.performClick();
        assertFalse(activity.mp.isPlaying());
        assertEquals(R.drawable.pelay, imageOf(activity.playPauseButton));
        activity.playPauseButton.performClick();
        assertTrue(activity.mp.isPlaying());
        assertEquals(R.drawable.pause, imageOf(activity.playPauseButton));
    }

    @Test
    public void theBarSetsTheVolumeAsAPercent() {
        // With max 100, progress 40 gives 40 / 100 = 0.4 on both channels.
        activity.seek.setProgress(40);
        assertEquals(0.4f, shadowOf(activity.mp).getLeftVolume(), 0.0001f);
        assertEquals(0.4f, shadowOf(activity.mp).getRightVolume(), 0.0001f);
    }

    @Test
    public void backAsksBeforeExiting() {
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit?", shadowOf(ask).getTitle().toString());
        // Dialog button clicks reach their listeners through the main looper, hence idle() before
        // checking.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingReleasesThePlayer() {
        controller.pause().stop().destroy();
        // END is the state the shadow player enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp).getState());
    }

    @Test
    public void closingWhileASongLoadsKeepsTheReleasedPlayerAlone() {
        // The load is queued but has not run when the activity is destroyed. After runAll() the
        // player must still be in END, so the late result must not touch the released player.
        click(0);
        controller.pause().stop().destroy();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp).getState());
    }

    @Test
    public void anUnreachableStreamClosesTheDialogAndKeepsTheAppUp() {
        // Row 2's source throws IOException on setDataSource, yet the dialog closes, a toast
        // appears and the button stays on the play image.
        Dialog waiting = pick(2);
        assertFalse(waiting.isShowing());
        assertFalse(activity.mp.isPlaying());
        assertFalse(activity.isFinishing());
        assertEquals("Cannot play this song", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.pelay, imageOf(activity.playPauseButton));
    }
}
