/*
 * Hosts the app's single screen: a drawer menu beside a content area where fragments are swapped,
 * under a custom action bar whose left icon either toggles the drawer or goes back. onCreate
 * starts the stream-list request, builds the action bar, shows the home fragment as the first
 * back-stack entry, may start playback, and routes a deep-link URI to a home page or the player.
 * Menu clicks and the show methods all go through moveToFragment, which replaces the content and
 * closes the drawer. The wasMenuOpened flag decides whether going back reopens the drawer. A
 * connectivity receiver is registered in onCreate and removed in onDestroy, where audio is also
 * stopped and released.
 */
package com.talviren.radio.lemouv.android.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad4screen.sdk.A4S;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.entities.Stream;
import com.talviren.radio.android.backoffice.webservices.FlowWS;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.backoffice.services.IAudioControler;
import com.talviren.radio.lemouv.android.backoffice.services.NetworkControler;
import com.talviren.radio.lemouv.android.ui.applirf.TalviRenAppFragment;
import com.talviren.radio.lemouv.android.ui.credits.CreditsFragment;
import com.talviren.radio.lemouv.android.ui.frequences.FrequencesFragment;
import com.talviren.radio.lemouv.android.ui.home.HomeFragment;
import com.talviren.radio.lemouv.android.ui.musicaltitle.MusicalTitreFragment;
import com.talviren.radio.lemouv.android.ui.player.PlayerFragment;
import com.talviren.radio.lemouv.android.ui.reglages.ReglagesFragment;
import com.talviren.radio.lemouv.android.ui.webview.WebViewFragment;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;
import com.talviren.radio.lemouv.android.utilities.XitiUtilities;

import java.util.ArrayList;

/**
 * Implements IAudioControler, but its player callbacks have empty bodies, so player state changes
 * do not alter this screen.
 */
public class MainActivity extends FragmentActivity implements IAudioControler{

    private static final String TAG = "MainActivity";

    /**
     * Analytics tags sent through XitiUtilities: doTag for in-app screens and for opening the
     * menu, doExitTag for the two menu entries that leave the app.
     */
    static final String xitiTagMenu = "Menu::Menu::Menu::Menu";
    static final String xitiTagMenuPodcast = "Menu::Podcast:::Podcast:::Podcast:";
    static final String xitiTagMenuReveil = "Menu::Reveil::Reveil::Reveil";
    static final String xitiTagMenuFrequences = "Menu::Frequences::Frequences::Frequences";
    static final String xitiTagMenuReglages = "Menu::Reglages::Reglages::Reglages";
    static final String xitiTagMenuContact = "Menu::Contact::Contact::Contact";
    static final String xitiTagMenuCredits = "Menu::Credits::Credits::Credits";

    private LinearLayout root = null;
    private DrawerLayout drawerLayout;

    HomeFragment homeFragment;

    ImageView actionBarToggle;
    ImageView rightActionBarIcon;
    ActionBarDrawerToggle actionBarDrawerToogle;

    PlayerFragment playerFragment;

    /**
     * Home page index held for callers through the getter and setter; onCreate and the menu pick
     * home pages with HomeFragment.prepareCurrentView instead.
     */
    int currentHomeView = 0;

    /**
     * One receiver instance is kept so that onDestroy unregisters the same object that
     * registerReceivers registered.
     */
    NetworkControler networkControler  = new NetworkControler();

    /**
     * True when going back should reopen the drawer. openDrawer and menu clicks set it, and
     * closeDrawer overwrites it with its argument, so each moveToFragment call decides it for the
     * screen it shows.
     */
    boolean wasMenuOpened = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request is asynchronous, so its callback writes the stream preferences some time
        // after onCreate has returned.
        getFlow();

        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

        LayoutInflater inflator = getLayoutInflater();
        android.app.ActionBar actionBar = getActionBar();
        final View actionBarView = inflator.inflate(R.layout.custom_actionbar, null);
        // Only the custom view is shown, so the default bar's home icon and title are hidden.
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarView);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayHomeAsUpEnabled(false);

        ImageView tv = (ImageView)actionBarView.findViewById(R.id.actionBar_title);
        View dumy = actionBarView.findViewById(R.id.actionBar_dumy);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        int width = size.x;

        // Zero specs mean UNSPECIFIED, so the image reports its natural width before any layout
        // pass has run.
        tv.measure(0, 0);       //must call measure!
        int width_tv = tv.getMeasuredWidth();   //get width

        // centers the title in the action bar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dumy.getLayoutParams();
        // The spacer's left margin is half the screen minus half the title. For example, a 1080 px
        // screen and a 200 px title give 540 - 100 = 440. Integer division drops halves: 1081 and
        // 201 also give 440.
        lp.leftMargin = (width/2)-(width_tv/2);

        // Left action bar icon; setActionBarForViewPagerFragment and setActionBarForModal swap its
        // image and click listener.
        actionBarToggle = (ImageView) findViewById(R.id.actionBAr_toggle);

        // Both fragments are created once and reused, so the menu and deep links show the same
        // instances after setting their state through prepareCurrentView or
        // switchToMain/switchToAlternative.
        homeFragment = new HomeFragment();

        playerFragment = new PlayerFragment();

        setActionBarForViewPagerFragment();

        // Home becomes back-stack entry 1, which onKeyDown relies on. Passing false leaves
        // wasMenuOpened false at start.
        moveToFragment(homeFragment,true,false);

        // The autolaunch preference defaults to false. The play analytics tag is sent only when
        // askPlay returns true.
        if(Preferences.getBoolPreference(this, "autolaunch", false)) {
            AudioControler audioControler = AudioControler.getInstance(getApplicationContext());
            if (audioControler.askPlay()) {
                XitiUtilities.getInstance(this).askDoAudioPlay();
            }
        }

        TextView navigationDirect = (TextView) findViewById(R.id.navigationDirect);
        TextView navigationXtra = (TextView) findViewById(R.id.navigationXtra);
        TextView navigationRadio = (TextView) findViewById(R.id.navigationRadio);
        TextView navigationTwitter = (TextView) findViewById(R.id.navigationTwitter);
        TextView navigationPodcast = (TextView) findViewById(R.id.navigationPodcast);
        TextView navigationReveil = (TextView) findViewById(R.id.navigationReveil);
        TextView navigationFrequences = (TextView) findViewById(R.id.navigationFrequences);
        TextView navigationReglages = (TextView) findViewById(R.id.navigationReglages);
        TextView navigationContact = (TextView) findViewById(R.id.navigationContact);
        TextView navigationCredits = (TextView) findViewById(R.id.navigationCredits);
        TextView navigationApplisRF = (TextView) findViewById(R.id.navigationApplisRF);
        TextView navigationVideos = (TextView) findViewById(R.id.navigationVideos);

        UiUtilities.setTypoDINProReg(this,navigationDirect,navigationXtra,navigationRadio,navigationTwitter,navigationPodcast,
                navigationReveil,navigationFrequences,navigationReglages,navigationContact,navigationCredits,navigationApplisRF,
                navigationVideos);

        Intent i = getIntent();
        // Only URIs that exactly equal one of four string resources are routed; any other URI
        // leaves home shown. Each match adds a second back-stack entry above home, so back then
        // returns to home instead of leaving the app.
        if(i!=null){
            Uri data = i.getData();
            if(data != null){
                String uri = data.toString();
                if(uri.equals(getString(R.string.deeplink_onair))){
                    homeFragment.prepareCurrentView(0);
                    moveToFragment(homeFragment,true,false);
                }
                else if(uri.equals(getString(R.string.deeplink_twitter))){
                    homeFragment.prepareCurrentView(2);
                    moveToFragment(homeFragment,true,false);
                }
                else if(uri.equals(getString(R.string.deeplink_playerlive))){
                    // Clears the shared AudioStateObserver's observers before the player is shown;
                    // the menu does the same before opening the player.
                    AudioStateObserver.getInstance().clearObservers();
                    moveToFragment(playerFragment, true, false);
                    playerFragment.switchToMain(this, true);
                }
                else if(uri.equals(getString(R.string.deeplink_playerextra))){
                    AudioStateObserver.getInstance().clearObservers();
                    playerFragment.switchToAlternative(this, true);
                    moveToFragment(playerFragment, true, false);

                }
            }
        }

        // Paired with unregisterReceiver in onDestroy, which throws IllegalArgumentException for a
        // receiver that was never registered.
        registerReceivers();
    }
    
    private void registerReceivers()
    {
        registerReceiver(networkControler, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    protected void onNewIntent(Intent i) {
        // Only passes the new intent to the A4S SDK; its data URI is not routed to a screen as in
        // onCreate.
        super.onNewIntent(i);

        A4S a4s = A4S.get(this);
        a4s.setIntent(i);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the singleton released when the activity is destroyed, so audio
        // does not continue past this screen.
        AudioControler audioControler = AudioControler.getInstance(this);

        audioControler.askStop(false);
        AudioControler.release();
        unregisterReceiver(networkControler);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // A back press is consumed and returns true. A count of 1 means only the home entry from
        // onCreate remains; popping it would leave content_layout empty, so the task is sent to
        // the background instead. With a count of 3, one entry is popped and 2 remain.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            FragmentManager fm = getSupportFragmentManager();
            if(fm.getBackStackEntryCount() == 1){
                moveTaskToBack(true);
            }
            else{
                closeCurrentFragment();
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public int getCurrentHomeView() {
        return currentHomeView;
    }

    public void setCurrentHomeView(int currentHomeView) {
        this.currentHomeView = currentHomeView;
    }

    //region FOR CHANGING ACTION BAR CONTENT DEPENDING ON FRAGMENT
    public void setActionBarForViewPagerFragment()
    {
        // Asks the framework to rebuild the options menu for the drawer-based screens.
        invalidateOptionsMenu();

        actionBarToggle.setImageResource(R.drawable.ic_menu);
        actionBarToggle.setContentDescription(getString(R.string.ouvrir_le_menu));
        actionBarToggle.setOnClickListener(drawerToggleOnCLick);
    }

    public void setActionBarForModal()
    {
        // The back arrow pops the top fragment through closeCurrentFragment; the content
        // description is left as it was.
        actionBarToggle.setImageResource(R.drawable.ic_back);
        actionBarToggle.setOnClickListener(closeFragmentOnClick);

    }

    /**
     * Reads the drawer's real open state rather than wasMenuOpened, so the toggle stays correct
     * after the drawer is swiped. closeDrawer(true) leaves wasMenuOpened true.
     */
    View.OnClickListener drawerToggleOnCLick = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            if(isDrawerOpened())
            {
                closeDrawer(true);
                actionBarToggle.setContentDescription(getString(R.string.ouvrir_le_menu));
            }
            else
            {
                openDrawer();
                actionBarToggle.setContentDescription(getString(R.string.fermer_le_menu));
                // The menu analytics tag is sent only when the drawer opens.
                XitiUtilities.getInstance(MainActivity.this).doTag(xitiTagMenu);

            }
        }
    };

    View.OnClickListener closeFragmentOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            closeCurrentFragment();
        }
    };

    //endregion

    public void closeCurrentFragment() {
        // popBackStack only queues the pop; the drawer is then reopened if the screen being left
        // was entered from the menu.
        getSupportFragmentManager().popBackStack();

        if (wasMenuOpened) {
            openDrawer();
        }
    }

    /**
     * Replaces whatever fills content_layout, using an unnamed back-stack entry when asked. commit
     * is applied asynchronously. Every move closes the drawer and stores reopenMenuAfter for
     * closeCurrentFragment.
     */
    public void moveToFragment(Fragment f, boolean addToBackStack, boolean reopenMenuAfter) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, f);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

        closeDrawer(reopenMenuAfter);
    }


    private void closeDrawer(boolean reopenMenuAfter) {
        drawerLayout.closeDrawers();
        wasMenuOpened = reopenMenuAfter;
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
        wasMenuOpened = true;
    }

    private boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }


    public void moveToPlayerFragment() {
        moveToFragment(playerFragment, true, false);
    }

    public void onDrawerMenuItemClick(View view) {
        // Every move below passes true anyway. Podcast, Reveil and Contact do not call
        // moveToFragment, so for them this line alone leaves the flag true.
        wasMenuOpened = true;
        switch (view.getId()) {
            case R.id.navigationDirect:
            case R.id.navigationXtra:
                AudioStateObserver.getInstance().clearObservers();
                // Both menu entries show the same player; the clicked id decides which stream
                // switchTo call follows.
                moveToFragment(playerFragment, true, true);

                if (view.getId() == R.id.navigationDirect) {
                    playerFragment.switchToMain(this, true);
                } else {
                    playerFragment.switchToAlternative(this, true);
                }
                break;
            case R.id.navigationRadio:
                // Radio, Videos and Twitter are pages 0, 1 and 2 of the same HomeFragment. The
                // action bar is reset to the drawer toggle because a modal screen may have left
                // the back arrow.
                setActionBarForViewPagerFragment();
                homeFragment.prepareCurrentView(0);
                moveToFragment(homeFragment, true, true);
                break;
            case R.id.navigationVideos:
                setActionBarForViewPagerFragment();
                homeFragment.prepareCurrentView(1);
                moveToFragment(homeFragment, true, true);
                break;
            case R.id.navigationTwitter:
                setActionBarForViewPagerFragment();
                homeFragment.prepareCurrentView(2);
                moveToFragment(homeFragment, true, true);
                break;
            case R.id.navigationPodcast:

                // Launches the installed app for the package name in the resource, or else opens
                // its store listing for that same package id.
                if (CommonUtilities.isAppInstalled(this, getString(R.string.uri_radio_france_podcast))) {
                    startActivity(getPackageManager().getLaunchIntentForPackage(getString(R.string.uri_radio_france_podcast)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.uri_radio_france_podcast))));
                }

                XitiUtilities.getInstance(this).doExitTag(xitiTagMenuPodcast);

                break;
            case R.id.navigationReveil:

                if (CommonUtilities.isAppInstalled(this, getString(R.string.uri_radio_france))) {
                    startActivity(getPackageManager().getLaunchIntentForPackage(getString(R.string.uri_radio_france)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.uri_radio_france))));

                }

                XitiUtilities.getInstance(this).doExitTag(xitiTagMenuReveil);

                break;
            case R.id.navigationFrequences:
                // Frequences, Reglages, Credits and the apps screen get a new fragment instance on
                // each click.
                moveToFragment(new FrequencesFragment(), true, true);

                XitiUtilities.getInstance(this).doTag(xitiTagMenuFrequences);

                break;
            case R.id.navigationReglages:
                moveToFragment(new ReglagesFragment(), true, true);

                XitiUtilities.getInstance(this).doTag(xitiTagMenuReglages);

                break;
            case R.id.navigationContact:
                showSendMail();

                XitiUtilities.getInstance(this).doTag(xitiTagMenuContact);

                break;
            case R.id.navigationCredits:
                moveToFragment(new CreditsFragment(), true, true);

                XitiUtilities.getInstance(this).doTag(xitiTagMenuCredits);

                break;

            case R.id.navigationApplisRF:
                moveToFragment(new TalviRenAppFragment(), true, true);
                break;


            default:
                break;
        }
    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onPlayerPlay() {

    }

    @Override
    public void onPlayerStop() {


    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPlayerPrepare() {

    }

    /**
     * Volley delivers both callbacks on the main thread. On success the parsed list fills four
     * stream preference keys, named as in the code. On error the failure is only logged, and
     * values stored by an earlier run stay in place.
     */
    void getFlow()
    {
        FlowWS flowWS = new FlowWS(this);
        flowWS.getFlow(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ArrayList<Stream> streams = Stream.createAllFromJson(response);

                Preferences.setPrefValue(MainActivity.this,"mouvhd",Stream.getMainStreamHD(streams));
                Preferences.setPrefValue(MainActivity.this,"mouvstd",Stream.getMainStream(streams));

                Preferences.setPrefValue(MainActivity.this, "xtrahd", Stream.getAlternativeStreamHD(streams));
                Preferences.setPrefValue(MainActivity.this, "wtrastd", Stream.getAlternativeStream(streams));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                Log.e(TAG,"Error:"+err.getMessage());
            }
        });
    }

    /**
     * Modal screens show the back arrow and pass false for reopenMenuAfter, so going back from
     * them does not reopen the drawer. The title id reaches the fragment as the "titleId"
     * argument.
     */
    public void showMusicalTitle(String titleId) {
        setActionBarForModal();

        MusicalTitreFragment f = new MusicalTitreFragment();

        Bundle bundle = new Bundle();
        bundle.putString("titleId", titleId);
        f.setArguments(bundle);

        moveToFragment(f, true, false);
    }

    public void showWebViewForUrl(String url) {

        // Same modal pattern as showMusicalTitle; WebViewFragment.create builds the fragment for
        // the URL.
        setActionBarForModal();

        WebViewFragment webViewFragment = WebViewFragment.create(url);
        moveToFragment(webViewFragment, true, false);

    }

    public void showSendMail() {
        // Builds a mailto intent for the address in the mail_lemouv resource; the chooser below
        // lets the user pick a mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.mail_lemouv), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mes_remarques_sur));
        String version = "";
        // If the package lookup throws NameNotFoundException, version stays empty and the mail is
        // still built.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String androidVersion = android.os.Build.VERSION.RELEASE;
        // The detail_version format gets the app version first and the Android release second.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.detail_version), version, androidVersion));
        startActivity(Intent.createChooser(intent, getString(R.string.envoi_mail)));
    }

}
