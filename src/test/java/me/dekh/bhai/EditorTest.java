/*
 * Drives the meme editor through Robolectric, opened the way a user reaches it from the launcher,
 * and checks what each control does to the canvas and captions by reading real pixels, paint
 * measurements, dialogs, toasts and started intents. Each test gets a fresh editor from openEditor
 * with external storage mounted. Helpers find the SandboxView on the canvas, render views to
 * bitmaps, compare caption fonts by text width and build multi-finger MotionEvents. The
 * rate-dialog test calls openEditor again to start over while the stored preferences are kept.
 */
package me.dekh.bhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import me.dekh.bhai.customviews.SandboxView;

/**
 * Native graphics make drawing and text measuring real, so the pixel and font-width checks see
 * actual results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private CodeMainActivity editor;
    private TextView topText;
    private TextView bottomText;

    @Before
    public void openEditor() {
        // Storage is mounted before the editor opens so the save tests can write; single tests
        // unmount it afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        editor = Screens.openEditor();
        topText = editor.findViewById(R.id.toptext);
        bottomText = editor.findViewById(R.id.bottomtext);
    }

    @Test
    public void opensWithTheFirstSmileyAndImpactCaptions() {
        // The picture starts centred, so the canvas centre shows the centre pixel of the first
        // smiley drawable.
        assertEquals(colourOf(R.drawable.code_smily1), centre(sandbox()));
        assertTrue(drawnIn(topText, "Impact.ttf"));
        assertTrue(drawnIn(bottomText, "Impact.ttf"));
    }

    @Test
    public void pickedTemplateGoesOnTheCanvasWithItsColourAndCaption() {
        editor.findViewById(R.id.memes).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // The template grid has 20 cells; position 3 is the fourth template, code_template4.
        assertEquals(20, grid.getAdapter().getCount());
        pick(grid, 3);

        assertEquals(colourOf(R.drawable.code_template4), centre(sandbox()));
        // A template also sets the canvas colour and the bottom caption.
        assertEquals(Color.parseColor("#e90ecc"), background());
        assertEquals("Teri toh feeling hi so chuki hai", bottomText.getText().toString());
    }

    @Test
    public void pickedSmileyGoesOnTheCanvasAndLeavesTheCaptions() {
        editor.findViewById(R.id.smily).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // The smiley grid has 146 cells; position 5 is code_smily6.
        assertEquals(146, grid.getAdapter().getCount());
        pick(grid, 5);

        assertEquals(colourOf(R.drawable.code_smily6), centre(sandbox()));
        assertEquals(Color.WHITE, background());
        // A smiley leaves the background white and the bottom caption as it was, empty.
        assertEquals("", bottomText.getText().toString());
    }

    @Test
    public void oneFingerMovesAndTwoFingersResizeThePicture() {
        SandboxView view = sandbox();
        int colour = colourOf(R.drawable.code_smily1);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Before any gesture the point 60 px right of centre is transparent (0), so the unscaled
        // smiley reaches less than 60 px from its centre.
        assertEquals(0, pixel(view, x + 60, y));

        // A one-finger drag of 60 px moves the picture's centre to x + 60.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 60, y);
        touch(view, MotionEvent.ACTION_UP, x + 60, y);
        assertEquals(colour, pixel(view, x + 60, y));
        // Points 80 px left and 45 px right of the new centre are still empty, so the drag moved
        // the picture without growing it.
        assertEquals(0, pixel(view, x - 20, y));
        assertEquals(0, pixel(view, x + 105, y));

        // Fingers at x + 40 and x + 80 are 40 px apart with their midpoint at x + 60, the
        // picture's centre; the POINTER_DOWN action carries pointer index 1 in its index bits.
        touch(view, MotionEvent.ACTION_DOWN, x + 40, y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 40, y, x + 80, y);
        // Spreading them to x + 20 and x + 100 makes the span 80, a scale of 2 about x + 60, so
        // the point 45 px from the centre now shows the picture's pixel 22.5 px from its centre
        // and is covered.
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y, x + 100, y);
        assertEquals(colour, pixel(view, x + 105, y));
        // The centre of the scale does not move, so the picture's centre stays at x + 60.
        assertEquals(colour, pixel(view, x + 60, y));
    }

    @Test
    public void saveCopiesTheFieldsToTheCaptionsAndCancelDoesNot() {
        Dialog dialog = openTextDialog();
        ((EditText) dialog.findViewById(R.id.edittextTop)).setText("Upar");
        ((EditText) dialog.findViewById(R.id.edittextBottom)).setText("Neeche");
        // Save closes the dialog and copies both fields to the captions.
        dialog.findViewById(R.id.save_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Upar", topText.getText().toString());
        assertEquals("Neeche", bottomText.getText().toString());

        // A reopened dialog shows the saved text; Cancel then closes it without copying the new
        // text.
        dialog = openTextDialog();
        assertEquals("Upar", ((EditText) dialog.findViewById(R.id.edittextTop)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittextTop)).setText("Kuch aur");
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Upar", topText.getText().toString());
    }

    @Test
    public void textStylesSetTheFieldsAndCaptions() {
        Dialog dialog = openTextDialog();
        EditText topEdit = dialog.findViewById(R.id.edittextTop);
        // Style buttons restyle the fields and the captions at once, without waiting for Save, and
        // each press replaces the previous style rather than adding to it.
        dialog.findViewById(R.id.bold_textbtn).performClick();
        assertEquals(Typeface.BOLD, style(topEdit));
        assertEquals(Typeface.BOLD, style(topText));
        dialog.findViewById(R.id.italic_textbtn).performClick();
        assertEquals(Typeface.ITALIC, style(topEdit));
        assertEquals(Typeface.ITALIC, style(bottomText));
        dialog.findViewById(R.id.italic_bold_textbtn).performClick();
        assertEquals(Typeface.BOLD_ITALIC, style(topEdit));
        assertEquals(Typeface.BOLD_ITALIC, style(bottomText));
        dialog.findViewById(R.id.normal_textbtn).performClick();
        assertEquals(Typeface.NORMAL, style(topEdit));
        assertEquals(Typeface.NORMAL, style(bottomText));

        // Save keeps the style last chosen: NORMAL here, ITALIC in the second dialog.
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals(Typeface.NORMAL, style(topText));

        dialog = openTextDialog();
        dialog.findViewById(R.id.italic_textbtn).performClick();
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals(Typeface.ITALIC, style(topText));
    }

    @Test
    public void colourFontAndSizeChangeTheCaptions() {
        Dialog dialog = openTextDialog();
        dialog.findViewById(R.id.color_textbtn).performClick();
        // onOk is the colour picker's callback, called here directly with no dialog; after the
        // text dialog's colour button it colours both captions and the dialog's fields.
        editor.onOk(null, Color.RED);
        assertEquals(Color.RED, topText.getCurrentTextColor());
        assertEquals(Color.RED, bottomText.getCurrentTextColor());
        assertEquals(Color.RED, ((EditText) dialog.findViewById(R.id.edittextBottom)).getCurrentTextColor());

        dialog.findViewById(R.id.font_btn).performClick();
        Dialog fonts = ShadowDialog.getLatestDialog();
        ListView list = fonts.findViewById(R.id.id_list_view);
        // The font list has 17 rows; row 2 is Joshe and is drawn in its own font.
        assertEquals(17, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Joshe", ((TextView) row).getText().toString());
        assertTrue(drawnIn((TextView) row, "Joshe.ttf"));
        // Choosing a row closes the list and sets the font on the top caption straight away; the
        // bottom caption is checked after Save.
        list.performItemClick(row, 2, 2);
        assertFalse(fonts.isShowing());
        assertTrue(drawnIn(topText, "Joshe.ttf"));
        dialog.findViewById(R.id.save_btn).performClick();
        assertTrue(drawnIn(bottomText, "Joshe.ttf"));

        openTextDialog().findViewById(R.id.size_textbtn).performClick();
        SeekBar size = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The seek bar runs 0 to 35 and starts at 10; the checks at 35 and 0 show a size of
        // progress + 20 in pixels.
        assertEquals(35, size.getMax());
        assertEquals(10, size.getProgress());
        size.setProgress(35);
        assertEquals(55f, topText.getTextSize(), 0.01f);
        size.setProgress(0);
        assertEquals(20f, bottomText.getTextSize(), 0.01f);
    }

    @Test
    public void backgroundColourPickerColoursTheCanvasOnly() {
        // The same onOk callback, reached from the background button, colours only the canvas; the
        // caption colour is kept to prove it.
        int captionColour = topText.getCurrentTextColor();
        editor.findViewById(R.id.btnbgcolor).performClick();
        editor.onOk(null, Color.BLUE);
        assertEquals(Color.BLUE, background());
        assertEquals(captionColour, topText.getCurrentTextColor());
    }

    @Test
    public void saveWritesTheCanvasAsJpegAndOpensTheShareScreen() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.action_done);

        // Saves land in the Dekh Bhai Creator folder at the storage root, and exactly one .jpg
        // file is expected there.
        File folder = new File(Environment.getExternalStorageDirectory(), "Dekh Bhai Creator");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // JPEG data always begins with the bytes FF D8, so this checks the content and not just
        // the file name.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        View canvas = editor.findViewById(R.id.main_relativeView);
        // The decoded picture has exactly the canvas view's size.
        assertEquals(canvas.getWidth(), picture.getWidth());
        assertEquals(canvas.getHeight(), picture.getHeight());
        assertEquals("saved to:" + folder, ShadowToast.getTextOfLatestToast());

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(CodeFinalActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file as a file URI string under the imageuri extra.
        assertEquals(Uri.fromFile(saved[0]).toString(), share.getStringExtra("imageuri"));
    }

    @Test
    public void saveWithoutStorageOrAWritableFolderOnlyToasts() throws Exception {
        // With storage unmounted, saving only shows the toast: no share screen starts and no
        // folder is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(editor).clickMenuItem(R.id.action_done);

        File folder = new File(Environment.getExternalStorageDirectory(), "Dekh Bhai Creator");
        assertEquals("You Dont have SD card!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(folder.exists());

        // A file in the folder's place fails the write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // createNewFile returns true only if nothing was there, confirming the failed save above
        // made no folder.
        assertTrue(folder.createNewFile());
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertEquals("could not save to:" + folder, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void firstBackOffersTheRateDialogUntilRated() {
        // The first back shows the rate dialog; its negative button closes it without leaving, and
        // the next back finishes.
        editor.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(rate.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // openEditor builds a new launcher and editor, but the default SharedPreferences persist
        // within the test.
        openEditor();
        editor.onBackPressed();
        // The neutral button opens a chooser around an email intent of type message/rfc822.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent mail = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        openEditor();
        editor.onBackPressed();
        // The positive button stores rateapp as true and opens the app's store page.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("rateapp", false));
        assertEquals(Uri.parse("market://details?id=me.dekh.bhai"), shadowOf(editor).getNextStartedActivity().getData());

        openEditor();
        // Clearing the recorded dialogs lets a null latest dialog prove that none was shown once
        // rateapp is set.
        ShadowAlertDialog.reset();
        editor.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void upArrowFinishes() {
        // The home (up) item finishes the editor.
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    private Dialog openTextDialog() {
        // btntext opens the text dialog, and the newest dialog is taken to be it.
        editor.findViewById(R.id.btntext).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** A typeface of null is the default, normal one. */
    private static int style(TextView view) {
        return view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
    }

    private SandboxView sandbox() {
        ViewGroup canvas = editor.findViewById(R.id.main_relativeView);
        // Idling the main looper first lets queued work that adds the picture finish.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof SandboxView) {
                return (SandboxView) canvas.getChildAt(i);
            }
        }
        // Fails the test when the canvas has no SandboxView child.
        throw new AssertionError("no picture on the canvas");
    }

    private int background() {
        // The canvas background must be a ColorDrawable; any other drawable makes this cast throw.
        return ((ColorDrawable) editor.findViewById(R.id.main_relativeView).getBackground()).getColor();
    }

    private int colourOf(int drawable) {
        Bitmap image = BitmapFactory.decodeResource(editor.getResources(), drawable);
        // Colour at the drawable's centre, to compare with the centre of the centred, unscaled
        // picture.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static int centre(View view) {
        return pixel(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static int pixel(View view, float x, float y) {
        // Renders the whole view into a fresh ARGB_8888 bitmap, where pixels nothing drew over
        // read 0.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    /** True when the view's text is measured as it is in the given font of the assets. */
    private boolean drawnIn(TextView view, String font) {
        // Copies the view's paint so only the typeface differs, then compares widths of a sample
        // that mixes wide and narrow letters.
        Paint expected = new Paint(view.getPaint());
        expected.setTypeface(Typeface.createFromAsset(editor.getAssets(), font));
        String sample = "Dekh Bhai WWW iii";
        // The second check rejects a zero width, where any two fonts would compare equal.
        return expected.measureText(sample) == view.getPaint().measureText(sample)
                && new Paint(view.getPaint()).measureText(sample) != 0;
    }

    private static void pick(GridView grid, int position) {
        // Binds a fresh view for the position and clicks it, as a tap on that cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the button's posted handling and dismissal before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x, y pair per pointer, and the pointers get ids 0, 1, ... in that order.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }
}
