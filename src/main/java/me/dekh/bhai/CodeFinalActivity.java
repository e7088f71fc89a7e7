/*
 * Lets the user share an image saved by the editor to a chosen app. onCreate reads the share
 * message from default preferences, loads an AdView and a MoPub banner, and adds a tappable icon
 * with a label for each entry of platformNames. It also keeps the file name from the "imageuri"
 * extra. A tap reaches onClick, which routes by view id to a share method that sends saveDirectory
 * + imageName as a FileProvider uri in an ACTION_SEND intent. Missing target apps get a prompt or
 * toast instead. The first back press only tries an interstitial; later ones leave.
 */
package me.dekh.bhai;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.List;

public class CodeFinalActivity  extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The MenuInflater is built on the Application context, and the returned value comes from
        // super.
        new MenuInflater(getApplication()).inflate(R.menu.activity_final_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
    }

    /**
     * Each name is used three ways: as a view id name, and as the prefix of a drawable named
     * "<name>_button_selector", both resolved in onCreate with getIdentifier. It is also the R.id
     * constant that onClick switches on. Adding a platform needs all three, plus a share method.
     */
    private static final String[] platformNames = {"whatsapp", "facebook", "instagram", "messenger", "twitter", "others"};
    private MoPubView moPubView;
    private AdView adView;
    private Uri imageUri;
    private LinearLayout shareContainer;
    /**
     * Holds the message stored under WhatsappsMsgSettingActivity.MESSAGE_KEY, or null if none was
     * saved. Only shareToWhatsapp sends it.
     */
    private String shareText;
    private SharedPreferences prefs;
    /**
     * Shared files resolve as saveDirectory + imageName: the editor's save folder and the name of
     * the file it saved, taken from "imageuri" in onCreate. The FileProvider paths must cover this
     * directory, or getUriForFile throws IllegalArgumentException.
     */
    final String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Dekh Bhai Creator/";
    /**
     * Example: for an "imageuri" ending in "/Dekh Bhai Creator/pic1.png", this becomes "pic1.png".
     */
    String imageName = null;
    boolean adShown = false;
    /**
     * Counts back presses for onBackPressed. It is never reset, so after the first press every
     * later press leaves the screen.
     */
    private int backPressCount;
    private boolean enabled = true;

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        return super.getSupportParentActivityIntent();
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(0xFF8C7F77));

        ab.setTitle("Share");
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bhai_save_beautytext);
        setupActionBar();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        shareText = prefs.getString(WhatsappsMsgSettingActivity.MESSAGE_KEY, null);

        // Banner ad
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Must run in onCreate, because onDestroy calls moPubView.destroy and needs the field to
        // be set.
        setupMoPubBanner();

        shareContainer = (LinearLayout) findViewById(R.id.share_imageLayout_container);

        // Example: "twitter" resolves to view id R.id.twitter and drawable
        // twitter_button_selector. getIdentifier returns 0 for a name with no resource, so such an
        // entry gets id 0 and falls into onClick's default branch.
        for (int i = 0; i < platformNames.length; i++) {
            String platformName = platformNames[i];
            int viewId = getResources().getIdentifier(platformName, "id", getPackageName());
            int drawableId = getResources().getIdentifier(platformName + "_button_selector", "drawable", getPackageName());
            addShareOption(viewId, drawableId, platformName);
        }

        // Read after the buttons are built but before any can be tapped; every share method
        // depends on imageName.
        imageUri = Uri.parse(getIntent().getStringExtra("imageuri"));
        imageName = imageUri.getLastPathSegment();
        getWindowManager().getDefaultDisplay();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Acts only when AdHelper.isFullPageAdLoaded() returns true. After showing the ad, it calls
     * loadFullPageAd with this activity so another load starts. With no loaded ad, nothing
     * happens.
     */
    public void showInterstitialAd() {
        if (AdHelper.isFullPageAdLoaded()) {
            AdHelper.showFullPageAd();
            AdHelper.loadFullPageAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        moPubView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first press only attempts the interstitial and the activity stays open; the second
        // and later presses go back normally. Example: if press 1 comes with no ad loaded, nothing
        // visible happens, and press 2 finishes the activity.
        backPressCount++;
        if (backPressCount == 1) {
            showInterstitialAd();
        } else {
            super.onBackPressed();
        }
    }

    private void setupMoPubBanner() {
        moPubView = (MoPubView) findViewById(R.id.moPub_customAdOfBannerSizeContainer);
        // The ad unit id has to be set before loadAd is called.
        moPubView.setAdUnitId(getResources().getString(R.string.mopub_Bannersize_CustomAd_id));
        moPubView.loadAd();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    private void addShareOption(int viewId, int drawableId, String label) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the item comes back unattached but with layout params from
        // shareContainer. It is filled first and then added once, at the end of this method.
        View itemView = inflater.inflate(R.layout.item_shareview, shareContainer, false);
        ImageView iv = new ImageView(this);
        // The id copied here is what onClick switches on, and this activity is the click listener.
        iv.setId(viewId);
        iv.setBackgroundResource(drawableId);
        iv.setOnClickListener(this);
        TextView text = new TextView(this);
        text.setText(label);
        text.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so the 10 above the label does not scale with screen density.
        text.setPadding(0, 10, 0, 0);
        LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.shareViewLayout);
        itemLayout.addView(iv);
        itemLayout.addView(text);

        shareContainer.addView(itemView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // The up arrow, enabled in setupActionBar, goes through onBackPressed and so counts
            // toward the same press count.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook:
                shareToFacebook();
                break;
            case R.id.instagram:
                shareToInstagram();
                break;
            case R.id.messenger:
                shareToMessenger();
                break;
            case R.id.others:
                shareToOthers();
                break;
            case R.id.twitter:
                shareToTwitter();
                break;
            case R.id.whatsapp:
                shareToWhatsapp();
                break;
            default:
                break;
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public View onCreatePanelView(int id) {
        return super.onCreatePanelView(id);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
    }

    @Override
    public void supportNavigateUpTo(Intent intent) {
        super.supportNavigateUpTo(intent);
    }

    public void shareToOthers() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // The authority is the package name plus ".provider", and it must equal the FileProvider
        // authority declared for this app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(saveDirectory + imageName)));
        // Example: for package me.dekh.bhai, the link ends in "details?id=me.dekh.bhai". The app
        // name comes from the application's labelRes.
        String shareBody = "\n\n Share via " + getString(getApplicationInfo().labelRes) + " \n : https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome Image created using " + getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Choose"));
    }

    public void shareToWhatsapp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(saveDirectory + imageName)));
        // setPackage limits matching to WhatsApp. If shareText is null, the EXTRA_TEXT extra holds
        // null.
        startActivity(Intent.createChooser(shareIntent, "Share with Whatsapp"));
    }

    /**
     * Scans every entry returned by getInstalledApplications(0). It returns true on the first
     * exact package name match, and false if none matches.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If Facebook is installed, the image goes straight to that package. Otherwise a dialog offers
     * to open its store page or to close.
     */
    private void shareToFacebook() {
        if (isAppInstalled("com.facebook.katana")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(saveDirectory + imageName)));
            shareIntent.setType("image/png");
            shareIntent.setPackage("com.facebook.katana");
            startActivity(shareIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please Install the Facebook Application to use this option.").setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
                    dialog.cancel();
                }
            }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            });

            AlertDialog alert = builder.create();

            alert.show();
        }
    }

    public void shareToTwitter() {
        // If the app is missing, a toast shows install_twitter_app_msg instead of a dialog.
        if (isAppInstalled("com.twitter.android")) {
            Intent tweetIntent = new Intent();
            tweetIntent.setAction(Intent.ACTION_SEND);
            tweetIntent.setType("image/*");
            tweetIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(saveDirectory + imageName)));
            tweetIntent.setPackage("com.twitter.android");
            startActivity(tweetIntent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.install_twitter_app_msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToMessenger() {
        // If Messenger is missing, a toast shows install_messenger_app_msg.
        if (isAppInstalled("com.facebook.orca")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(saveDirectory + imageName)));
            shareIntent.setType("image/png");
            shareIntent.setPackage("com.facebook.orca");
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.install_messenger_app_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToInstagram() {
        if (isAppInstalled("com.instagram.android")) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The subject and text are fixed strings, not shareText.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome Image created using Tweets For Instagram");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Awesome Image created using Tweets For Instagram");
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(saveDirectory + imageName)));
            // setComponent names one Instagram activity directly, so the intent reaches only that
            // class rather than any matching activity in the package.
            shareIntent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.MainTabActivity"));
            startActivity(shareIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please Install the Instagram Application to use this option.").setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
                    dialog.cancel();
                }
            }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();

                }
            });

            AlertDialog alert = builder.create();

            alert.show();
        }
    }
}
