/*
 * Hosts a tabbed pager of ChalisaFragment pages, one per language, and an audio player for the raw
 * chalisa track inside a sliding panel. Two play buttons toggle the shared isPlaying flag and
 * start or pause the MediaPlayer; each start posts progressUpdater, which reposts itself every 100
 * ms to move the seek bar, write the elapsed and remaining times and sync both play icons. The
 * seek bar works in milliseconds with its maximum taken from the duration read in
 * initializePlayer, so that call has to come first. Interstitial ads go through showfullpagead,
 * gated by a timer flag kept in HCApplication, and the player is released on Back or destroy.
 */
package com.quavanix.hanumanchalisa;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.quavanix.fragment.ChalisaFragment;
import com.quavanix.utils.HCApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Application object holding the ad timer flag and the interstitial ad objects used here and
     * in StartActivity.
     */
    public HCApplication app;

    public Toolbar toolbar;

    public ViewPager viewPager;

    public TabLayout tabLayout;

    public SeekBar seekBar;

    public TextView durationText, elapsedText;

    /**
     * Built with no Looper argument while the activity is constructed, so it posts to the main
     * thread; progressUpdater touches views and relies on that.
     */
    public Handler handler = new Handler();

    /**
     * Records what the buttons last asked for rather than querying mediaPlayer; both play
     * listeners and progressUpdater read and write it.
     */
    public boolean isPlaying = false;

    /**
     * Both are milliseconds, as MediaPlayer reports them; duration stays 0 when the player could
     * not be created.
     */
    public double position = 0, duration = 0;

    public ImageView repeatButton, playButton, playCircleButton;

    public SlidingUpPanelLayout slidingLayout;

    public MediaPlayer mediaPlayer;

    /**
     * getIdentifier gives 0 when no raw resource of that name exists.
     */
    public int resourceId = 0;

    public boolean repeatEnabled = false;

    /**
     * Remaining time as last formatted by progressUpdater; the exact text "00 : 00" marks the end
     * of the track.
     */
    public String finaltime = "0 : 0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        app = (HCApplication) getApplication();

        MobileAds.initialize(
                MainActivity.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                }
        );
        viewPager = findViewById(R.id.viewpager);
        setupPages(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Posting defers setupWithViewPager to a later pass of the main thread queue, after
        // onCreate returns and the pager already has its adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // Must come before seekBar.setMax below, which reads the duration this call sets.
        initializePlayer();

        playButton = findViewById(R.id.ivPlay);
        playCircleButton = findViewById(R.id.ivPlayCircle);
        TextView tv = findViewById(R.id.name);
        tv.setText(Html.fromHtml(getString(R.string.name)));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starting posts progressUpdater 100 ms later; pausing only pauses the player and
                // asks showfullpagead for an ad, while the still posted progressUpdater sees
                // isPlaying false and resets both icons.
                if (!isPlaying) {
                    isPlaying = true;
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    mediaPlayer.start();
                    // Read after start so the bar jumps to where playback resumes.
                    position = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) position);
                    handler.postDelayed(progressUpdater, 100);

                } else {
                    isPlaying = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    showfullpagead();
                }
            }
        });

        playCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as playButton without the ad; each listener sets only its own icon
                // and progressUpdater brings the other in line on its next tick.
                if (!isPlaying) {
                    isPlaying = true;
                    playCircleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
                    mediaPlayer.start();
                    position = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress((int) position);
                    handler.postDelayed(progressUpdater, 100);

                } else {
                    isPlaying = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    playCircleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle));
                }
            }
        });

        // Assigned after the play listeners are registered; they use it only on a click, after
        // onCreate has finished.
        seekBar = findViewById(R.id.seekbar);

        durationText = findViewById(R.id.tvDuration);

        elapsedText = findViewById(R.id.tvElapsed);

        repeatButton = findViewById(R.id.ivRepeat);

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatEnabled) {
                    repeatEnabled = false;
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
                } else {
                    repeatEnabled = true;
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_enable));
                }
                // With looping on, the player restarts the track itself and progressUpdater keeps
                // running instead of resetting at the end.
                mediaPlayer.setLooping(repeatEnabled);
            }
        });

        // Progress units are milliseconds; a 185000 ms track gives a bar from 0 to 185000, and a
        // player that was not created leaves the maximum at 0.
        seekBar.setMax((int) duration);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // seekToProgress reads the bar's progress as the touch arrives and seeks only
                // while playing; returning false lets the SeekBar still handle the touch and move
                // its thumb.
                seekToProgress(view);
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The flag is true only for user drags, so the setProgress calls in
                // progressUpdater do not seek the player.
                if (b) {
                    // set the current position of media player while sliding the seek bar
                    mediaPlayer.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The small play button is hidden only while the panel is fully expanded; every
                // other state shows it.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    playButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        });

        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area outside the panel collapses it.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Adds nine pages in a fixed order; the same localized string is the tab title and the
     * fragment's database key, so each translated name has to be a stored key for its page to
     * fill.
     */
    public final void setupPages(ViewPager viewPager) {
        ChalisaPagerAdapter adapter = new ChalisaPagerAdapter(getSupportFragmentManager());
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.hindi)), getResources().getString(R.string.hindi));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.gujarati)), getResources().getString(R.string.gujarati));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.english)), getResources().getString(R.string.english));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.telugu)), getResources().getString(R.string.telugu));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.tamil)), getResources().getString(R.string.tamil));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.kannada)), getResources().getString(R.string.kannada));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.malayalam)), getResources().getString(R.string.malayalam));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.oriya)), getResources().getString(R.string.oriya));
        adapter.addPage(new ChalisaFragment(getResources().getString(R.string.bengali)), getResources().getString(R.string.bengali));
        viewPager.setAdapter(adapter);
    }


    private void initializePlayer() {

        // Looks the track up by name at run time; MediaPlayer.create returns null when it cannot
        // set up the resource, which the check below covers.
        resourceId = getResources().getIdentifier("chalisa", "raw", getPackageName());
        mediaPlayer = MediaPlayer.create(this, resourceId);

        if (mediaPlayer != null)
            duration = mediaPlayer.getDuration();

    }

    public final void seekToProgress(View view) {
        // A touch on a paused bar seeks nothing here; onProgressChanged still seeks for user drags
        // either way.
        if (mediaPlayer.isPlaying()) {
            SeekBar seekBar = (SeekBar) view;
            int progress = seekBar.getProgress();
            mediaPlayer.seekTo(progress);
        }
    }

    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // Worked example: duration 185000 and position 65000 leave 120000 ms, so 2 minutes and
            // 120 - 120 = 0 seconds give "02 : 00" for elapsedText, while durationText shows the
            // position as "01 : 05".
            if (mediaPlayer != null) {
                position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) position);

                // set the text label
                double timeRemaining = duration - position;

                finaltime = String.format("%02d : %02d", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)
                        , TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)));
                durationText.setText(String.format("%02d : %02d", TimeUnit.MILLISECONDS.toMinutes((long) position)
                        , TimeUnit.MILLISECONDS.toSeconds((long) position)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) position))));
                elapsedText.setText(finaltime);
                // Reposting before the end check lets removeCallbacks below cancel this very post,
                // which ends the loop.
                handler.postDelayed(this, 100); // repeat the update every 100 ms

                app.getCounter();
                // Any remainder under 1000 ms formats as "00 : 00", e.g. 999 ms gives 0 min 0 s,
                // so this can match on several ticks; with repeat on the loop keeps going and
                // showfullpagead is called on each, leaving its timer flag to decide.
                if (finaltime.equals("00 : 00")) {

                    if (!repeatEnabled) {
                        playButton.setImageResource(R.drawable.ic_play);
                        isPlaying = false;
                        seekBar.setProgress(0);
                        handler.removeCallbacks(progressUpdater);
                    }
                    showfullpagead();
                }
                // Runs every tick, so both icons follow isPlaying whichever button changed it.
                if (isPlaying) {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    playCircleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle));
                } else {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    playCircleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle));
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each menu id launches its own intent, and control still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // ACTION_VIEW lets whichever app handles the store URL open the page.
        if (id == R.id.action_moreapp) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
            startActivity(intent);
        }
        if (id == R.id.action_rateus) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
            startActivity(intent);
        }
        if (id == R.id.action_shareapp) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Hanuman Chalisa in all Language");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + "\n Hanuman Chalisa in all Language");
            intent.setType("text/plain");
            startActivity(intent);
        }
        // The chooser lets the user pick a mail app; the recipient list is fixed.
        if (id == R.id.action_contact) {
            Intent emailOpen = new Intent(Intent.ACTION_SEND);
            emailOpen.setType("plain/text");
            emailOpen.putExtra(Intent.EXTRA_EMAIL, new String[]
                    {
                            "contact@mail.example"

                    });
            emailOpen.putExtra(Intent.EXTRA_SUBJECT, "Contactus");
            startActivity(Intent.createChooser(emailOpen, ""));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the panel is expanded or anchored, Back collapses it and keeps the activity;
        // otherwise the activity finishes.
        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Nulling the player lets onDestroy, which follows the finish, skip a second
                // release.
                mediaPlayer = null;
            }
            handler.removeCallbacks(progressUpdater);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any other end, such as a rotation, releases the player and stops the updates as Back does.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addPage, so one position
     * indexes both.
     */
    public class ChalisaPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();

        public final List<String> titles = new ArrayList<>();

        public ChalisaPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the fragment list; titles matches it because addPage appends to
            // both.
            return fragments.size();
        }
    }


    /**
     * Shows mainInterstitialAd only when the shared timer flag is the string "true" and an ad is
     * loaded. The listener reloads an ad after each close. Any exception is logged and swallowed.
     */
    public void showfullpagead() {


        try {
            if (app.getAdTimer().equals("true")) {
                // The flag is cleared and startAdTimer called before checking isLoaded, so a call
                // with no ad ready still uses up the window.
                app.setAdTimer("false");
                app.startAdTimer();
                if (app.mainInterstitialAd.isLoaded()) {
                    app.mainInterstitialAd.show();
                }
            }

            // A new listener replaces the old one on each call, so one reload follows each close.
            app.mainInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    app.mainInterstitialAd.loadAd(adRequest);
                }
            });
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }
}
