/*
 * Plays a fixed list of remote audio tracks through one shared MediaPlayer, with a banner ad and
 * an interstitial ad around it. Tapping a list row compares the row's text with each title. Every
 * title that does not match resets the player, and the one that matches starts a player task. That
 * task sets the data source and prepares off the UI thread, then starts playback and updates the
 * button icon. The seek bar and the play/pause button act on the same player, and onDestroy
 * cancels the last task and releases the player.
 */
package dev.ellelor.sandrinaremix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    SeekBar seek;
    ListView listView;
    ArrayAdapter<CharSequence> adapter;
    AdView adView;
    ImageButton playPauseButton;
    TextView textplay;

    private InterstitialAd interstitialAd;
    /**
     * The single player used by the list handler, the seek bar, the button and every player task.
     * Its monitor is the lock that orders the tap handler's resets before a task's setDataSource.
     */
    MediaPlayer mp;
    /**
     * The most recently started load task, recorded in onPreExecute, so onDestroy can cancel it
     * and close its dialog.
     */
    player loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        adView =findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The interstitial starts loading here so it may be ready by the time a track is picked;
        // below it is shown only if isLoaded reports true.
        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        seek = findViewById(R.id.seek);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps progress to a MediaPlayer gain by dividing by 100, so progress 50 gives a
                // volume of 0.5 on both channels.
                float v = i/100F;
                mp.setVolume(v, v);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // STREAM_MUSIC ties playback to the media volume stream.
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        textplay =findViewById(R.id.textplay);
        // Rows come from the musik string array. Their texts must equal the titles compared below,
        // character for character, or tapping the row loads nothing.
        adapter = ArrayAdapter.createFromResource(this,R.array.musik,android.R.layout.simple_list_item_1);
        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // mp is held until the last reset below, so a load started here sets its source
                // only after all of them.
                synchronized (mp) {
                textplay.setText(" "+adapter.getItem(i));
                // The row's text, not its position, picks the track; the cast holds because
                // simple_list_item_1 rows are TextViews.
                String pilih = String.valueOf(((TextView)view).getText());
                // The title checks are separate ifs, not an else-if chain. Tapping "3.Akimilaku"
                // makes checks 1 and 2 reset mp, check 3 start a task, and checks 4 to 15 reset
                // again, so 14 resets run for one tap.
                if(pilih.equals("1.Sandrina-ditikung teman")){
                    // execute runs onPreExecute right here on the UI thread, showing the dialog
                    // and recording the task, before doInBackground starts on a worker thread.
                    new player().execute("https://drive.google.com/uc?export=download&id=1iRkfftqKIwvwU1e2HNXOkLPibvxt4fTp");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else {
                    // reset stops any current track and returns mp to the idle state, the only
                    // state in which setDataSource is allowed.
                    mp.reset();
                    

                }
                if(pilih.equals("2.Sandrina-goyang 2 jari")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1Ic_4-4riF1oLV9X55QVFLbBRfQ7a4cUd");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                        mp.reset();

                    }

                    if(pilih.equals("3.Akimilaku")){
                        new player().execute("https://drive.google.com/uc?export=download&id=1mpz486-Zakq-XWzE4SRoNaQBaIxPCe90");
                        if (interstitialAd.isLoaded()){
                            interstitialAd.show();
                        } }else{
                            mp.reset();


                    }
                if(pilih.equals("4.Dj aisyah-geleng geleng")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1UK6m2OkZ8AD5i6lFP9j8zFHE2YV51f9x");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                        mp.reset();
                }
                if(pilih.equals("5.Dj aisyah-goyang tetew")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1ICFAN-F2RlONWJGxU377bZW1HcXP44fY");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }}else{
                        mp.reset();
                    }
                if(pilih.equals("6.Dj akimilaku-aisyah maimunah")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1iPVUoFGULpcGF5JHPaM4zvHRyQfx3EQn");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                        mp.reset();
                }
                if(pilih.equals("7.Dj akimilaku-kenceng musiknya")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1-xLD3gfvQb9carYLZuaKsMIAIhVRfHOX");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }} else{
                        mp.reset();
                }
                if(pilih.equals("8.Dj anjae-enak banget")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1pkqcug-ll8yNuan1GCzEtdCNdcODuEUR");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else {
                    mp.reset();

                }
                if(pilih.equals("9.Dj galau-bikin goyang")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1s9abzRabfdaiLfnta_TRW-_-crq0JNc9");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                    mp.reset();
                }
                if(pilih.equals("10.Dj gue mah gitu orangnya")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1wmCvigvUFE1hWywPw0FRskyq4vLPuAF-");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                    mp.reset();
                }
                if(pilih.equals("11.Dj tettew mama muda")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1rFoqLKwZAAO4eRKI6jdY8G94tUkUhPfS");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                    mp.reset();
                }
                if(pilih.equals("12.Dj tik tok goyang 2 jari")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1HoZOhILK0a-3xGDv-8lPYiA5FlcGvOuD");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                    mp.reset();
                        }
                if(pilih.equals("13.Dj jamilah vs aisyah")){
                    new player().execute("https://drive.google.com/uc?export=download&id=18LR_uwglzWZKWAlD5T8M9MBMS9TlHyHO");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }} else{
                    mp.reset();
                }
                if(pilih.equals("14.Lagi syantik remix")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1S2AgQUTgNJY7OZEU7WEbNCLcgFUhyG3Q");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else{
                    mp.reset();
                }
                // If the tapped text matches no title, all 15 checks reset mp and no task starts,
                // so the player is left idle with nothing loaded.
                if(pilih.equals("15.Jangan ada dusta diantara kita")){
                    new player().execute("https://drive.google.com/uc?export=download&id=1ycJ3FY6JbIyQPLgFjVjuLBSoagMe4kT2");
                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } }else {
                    mp.reset();
                }
                }

            }

        });
        playPauseButton=findViewById(R.id.gmb) ;
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The toggle reads mp's own playing state rather than a separate flag. The pause
               // icon is shown while playing and the pelay icon while paused.
               if (!mp.isPlaying()) {
                   playPauseButton.setImageResource(R.drawable.pause);
                   mp.start();
               }else {
                   playPauseButton.setImageResource(R.drawable.pelay);
                   mp.pause();
               }
                               }
        });
    }

    /**
     * Asks before leaving: No only closes the dialog, and Yes finishes the activity.
     */
    private void confirmExit() {
        AlertDialog.Builder konfirmasi = new AlertDialog.Builder(this);
        konfirmasi.setTitle("Are you sure to exit?");
        konfirmasi.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        konfirmasi.setMessage("Exit application");
        konfirmasi.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        konfirmasi.show();

    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }
    /**
     * Loads one URL into mp and starts it. Each tap creates a new instance because an AsyncTask
     * can be executed only once.
     */
    public class player extends AsyncTask<String,String,String>{
        /**
         * Built with the activity as its context when the task is created; it is closed in
         * onPostExecute, or by onDestroy if the activity goes away first.
         */
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute(){
            progressDialog.setMessage("waiting");
            progressDialog.show();
            loading = this;
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            try{
                // Only setDataSource takes the lock, so it waits until the tap handler has
                // finished its resets. prepare runs outside the lock and blocks this worker thread
                // while the stream is fetched and buffered.
                synchronized (mp) {
                    mp.setDataSource(strings[0]);
                }
                mp.prepare();
            }catch (IOException | IllegalStateException e){
                e.printStackTrace();
                return "Cannot play this song";
            }
            // A null result tells onPostExecute that mp is prepared.
            return null;
        }
        @Override
        protected void onPostExecute(String error){
            // The dialog is closed on both the success path and the failure path.
            if (progressDialog.isShowing()){
                progressDialog.cancel();
            }
            // A failed load shows why and leaves the player and the button as they are.
            if (error != null){
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Right after a successful prepare mp is not yet playing, so this branch normally
            // starts it. The button then shows the pause icon in either case.
            if (mp.isPlaying()){
                mp.pause();
            } else{
                mp.start();
            }
            playPauseButton.setImageResource(R.drawable.pause);
            super.onPostExecute(error);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled and its dialog closed, so it neither outlives the
        // activity nor starts mp once it is released.
        if (loading != null){
            // cancel(false) does not interrupt a prepare that is blocking; it makes onCancelled
            // run instead of onPostExecute, which keeps the task from starting mp.
            loading.cancel(false);
            loading.progressDialog.dismiss();
        }
        // release frees the native player, so mp must not be used after this point.
        mp.release();
        finish();
    }
}
