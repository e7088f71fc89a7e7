/*
 * Checks the share screen as reached from the editor: each test saves a picture there, with a
 * WhatsApp message stored, and opens the share screen with the intent the editor started. The
 * tests click the platform buttons and read the started intents, dialogs and toasts. install
 * registers a package with the shadow package manager so the installed-app branches can be
 * reached, and every shared intent must carry the FileProvider content URI of the saved file.
 */
package me.dekh.bhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {
    private CodeFinalActivity share;
    private Uri savedImage;

    /** Saves a picture in the editor, which opens the share screen with it. */
    @Before
    public void openFromTheEditor() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private to FileProvider, so it is reached through reflection and cleared
        // before each test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CodeMainActivity editor = Screens.openEditor();
        // commit writes at once, so the message is stored before the share screen reads it.
        PreferenceManager.getDefaultSharedPreferences(editor).edit()
                .putString(WhatsappsMsgSettingActivity.MESSAGE_KEY, "Dekh bhai!").commit();
        shadowOf(editor).clickMenuItem(R.id.action_done);
        Intent opened = shadowOf(editor).getNextStartedActivity();
        // The editor passes a file URI string, and its path is the saved file.
        File saved = new File(Uri.parse(opened.getStringExtra("imageuri")).getPath());
        assertTrue(saved.isFile());
        share = Screens.open(CodeFinalActivity.class, opened);
        // Shares are expected to carry this content URI for the me.dekh.bhai.provider authority,
        // not the file URI.
        savedImage = FileProvider.getUriForFile(share, "me.dekh.bhai.provider", saved);
    }

    @Test
    public void showsSixLabelledPlatformButtonsInOrder() {
        ViewGroup row = share.findViewById(R.id.share_imageLayout_container);
        String[] names = {"whatsapp", "facebook", "instagram", "messenger", "twitter", "others"};
        int[] ids = {R.id.whatsapp, R.id.facebook, R.id.instagram, R.id.messenger, R.id.twitter, R.id.others};
        // Six options in this order, each an icon with the given id followed by its label.
        assertEquals(names.length, row.getChildCount());
        for (int i = 0; i < names.length; i++) {
            ViewGroup option = (ViewGroup) row.getChildAt(i);
            assertEquals(ids[i], ((ImageView) option.getChildAt(0)).getId());
            assertEquals(names[i], ((TextView) option.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void whatsappAndOthersOpenAChooserWithTheSavedImage() {
        // WhatsApp gets a chooser around an intent aimed at com.whatsapp, carrying the image and
        // the message stored in settings.
        Intent whatsapp = chosenAfterClicking(R.id.whatsapp);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(savedImage, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Dekh bhai!", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // Others gets a chooser with the image, a fixed subject and text containing the share
        // line.
        Intent others = chosenAfterClicking(R.id.others);
        assertEquals(savedImage, others.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Awesome Image created using Dekh Bhai", others.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(others.getStringExtra(Intent.EXTRA_TEXT).contains("Share via Dekh Bhai"));
    }

    @Test
    public void facebookAndInstagramSendTheImageOrOfferTheStore() {
        // Without Facebook installed a dialog opens, and its positive button opens the Facebook
        // store page.
        share.findViewById(R.id.facebook).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.facebook.katana"), shadowOf(share).getNextStartedActivity().getData());

        share.findViewById(R.id.instagram).performClick();
        // The negative button closes the dialog and starts nothing.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(share).getNextStartedActivity());

        // Once both apps are installed the image goes straight to each; Instagram's intent names
        // an explicit component.
        install("com.facebook.katana");
        install("com.instagram.android");
        assertEquals("com.facebook.katana", sentAfterClicking(R.id.facebook).getPackage());
        assertEquals("com.instagram.android", sentAfterClicking(R.id.instagram).getComponent().getPackageName());
    }

    @Test
    public void messengerAndTwitterSendTheImageOrToast() {
        // Without Messenger or Twitter a toast asks for the app and nothing starts.
        share.findViewById(R.id.messenger).performClick();
        assertEquals(share.getString(R.string.install_messenger_app_msg), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.twitter).performClick();
        assertEquals(share.getString(R.string.install_twitter_app_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(share).getNextStartedActivity());

        install("com.facebook.orca");
        install("com.twitter.android");
        assertEquals("com.facebook.orca", sentAfterClicking(R.id.messenger).getPackage());
        assertEquals("com.twitter.android", sentAfterClicking(R.id.twitter).getPackage());
    }

    @Test
    public void firstBackOrUpStaysAndTheNextLeaves() {
        // One back press followed by the up item is enough to leave.
        share.onBackPressed();
        assertFalse(share.isFinishing());
        shadowOf(share).clickMenuItem(android.R.id.home);
        assertTrue(share.isFinishing());
    }

    /** The intent sent straight to the app, checked to carry the saved image. */
    private Intent sentAfterClicking(int button) {
        share.findViewById(button).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(savedImage, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        return sent;
    }

    private Intent chosenAfterClicking(int button) {
        share.findViewById(button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the intent the chooser wraps, after checking that a chooser was started.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void clickDialogButton(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be showing before the click and gone once the looper has idled.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Both the PackageInfo and its ApplicationInfo carry the package name, as an installed
        // package's would.
        shadowOf(share.getPackageManager()).installPackage(info);
    }
}
