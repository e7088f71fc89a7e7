/*
 * Builds an image from a chosen drawable plus top and bottom caption text, then saves it as a
 * JPEG. onCreate puts a SandboxView holding a drawable into the canvas layout, which also holds
 * the captions. The image picker dialog replaces that SandboxView, and in meme mode it also sets a
 * background color and caption taken from arrays at the same grid position. The text edit dialog's
 * EditTexts, style flags, font, size and color are copied onto the captions, and one
 * AmbilWarnaDialog callback serves both text and background color, steered by pickingBackground.
 * Saving draws the layout into the static finalBitmap, writes it under a folder on external
 * storage, has the media scanner index it, and opens CodeFinalActivity with the file URI.
 */
package me.dekh.bhai;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import me.dekh.bhai.customviews.SandboxView;
import me.dekh.bhai.fontlist.FontListAdapter;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the single click listener for the main buttons, the edit dialog buttons and the custom
 * action bar button, and as the listener for the color picker's result.
 */
public class CodeMainActivity extends AppCompatActivity
		implements View.OnClickListener, AmbilWarnaDialog.OnAmbilWarnaListener {

	/**
	 * Background colors for meme mode, indexed by the grid position of the chosen template, so
	 * entry i belongs with templateIds[i] and memeTexts[i].
	 */
	private static String[] colorHexes = { "#78f591", "#0e39e7", "#e70954",
			"#e90ecc", "#b6e80d", "#12cff5", "#19809f", "#0df928", "#6f7ae3",
			"#6ce4c9", "#0e56aa", "#253d59", "#f51611", "#970d0a", "#9515b4",
			"#0a2c0b", "#10e7fc", "#f8fa11", "#7811f8", "#f7eb00", "#f97e11" };
	/**
	 * Bottom captions for meme mode, indexed by the same grid position as colorHexes.
	 */
	private static String[] memeTexts = { "Bhais k jaise hmm hmm mat kar",
			"Bakchodi mat kar", "Dilauge na mar",
			"Teri toh feeling hi so chuki hai",
			"Reply ghang ka hona chahie  hmm toh Bhesh bh kr ti haii",
			"English baad me jhadna Pahle ye bat golgappe ko english me kya kehte hai",
			"Car me Figo aur Ladkio me ego mujhe dono pasand nahi",
			"Selfi le facebook pe update karenge", "Kabhi to sach bola kar",
			"Phekne ki bhi limit hoti hai",
			"She loves me or not but I love her alot...", "Bas tu toh rahne de ",
			"mai hoon na", "apna attitude tu apne pass hi rakh ", "Sab moh maya hai",
			"Suji hai", "Paise to mujhe aj hi chahiy",
			"jo tujhe ignore kartehain vahi tujhe like karte hai",
			"Taklif to rahegi", "Vo meri setting hai", "Paise Ki Kami Nhi Hain" };
	/**
	 * Static, so it lives beyond this activity instance; each save recycles the previous bitmap
	 * before replacing it, freeing that capture's pixel memory.
	 */
	public static Bitmap finalBitmap;
	public final int initialIndex = 0;
	private AdView adView;
	/**
	 * Asset font files; entry i must match fontNames[i] because the font adapter gets both arrays
	 * and a click loads fontFiles[position].
	 */
	String[] fontFiles = { "ARLRDBD.ttf", "Anjelika Rose Hollow.ttf",
			"Joshe.ttf", "KGWaystoSayGoodbye.ttf", "Artbrush.ttf", "BRLNSB.ttf",
			"BRLNSDB.ttf", "MyLuckyPenny.ttf", "BRLNSR.ttf",
			"BurstMyBubble.ttf", "Sketch Nice.ttf",
			"Stephens Heavy Writing.ttf", "ThrowMyHandsUpintheAirBold.ttf",
			"Cursive standard Bold.ttf", "handsean.ttf",
			"Georgia Belle Hollow.ttf", "Impact.ttf" };
	String[] fontSizes = { "20", "22", "24", "24", "26", "28", "30", "32",
			"34", "36", "38", "40" };
	String[] fontNames = { "ARLRDBD", "Anjelika Rose Hollow", "Joshe",
			"KGWaystoSayGoodbye", "Artbrush", "BRLNSB", "BRLNSDB",
			"MyLuckyPenny", "BRLNSR", "BurstMyBubble", "Sketch Nice",
			"Stephens Heavy Writing", "ThrowMyHandsUpintheAirBold",
			"Cursive standard Bold", "handsean", "Georgia Belle Hollow",
			"Impact" };
	private Context appContext;
	private SharedPreferences prefs;
	/**
	 * The SandboxView now on screen; picking an image removes it and adds a new one rather than
	 * changing it.
	 */
	private SandboxView sandboxView;
	/**
	 * Both container fields look up main_relativeView, so they are the same layout: this one hosts
	 * the SandboxView, canvasContainer is colored and captured.
	 */
	private RelativeLayout sandboxContainer;
	private RelativeLayout canvasContainer;
	private TextView topText;
	private TextView bottomText;
	private Typeface impactTypeface;

	/**
	 * Set by the memes button and cleared by the smiley button; read at grid-click time to decide
	 * whether the background color and caption follow the pick.
	 */
	private boolean memesMode;
	/**
	 * Steers the shared onOk result: true colors the canvas background, false colors the captions
	 * and edit fields.
	 */
	private boolean pickingBackground;

	private EditText bottomEdit;
	private EditText topEdit;
	/**
	 * The four style flags are kept so that at most one is true; all false means no style was
	 * chosen and captions fall back to the Impact typeface.
	 */
	private boolean boldStyle;
	private boolean normalStyle;
	private boolean italicStyle;
	private boolean italicBoldStyle;
	/**
	 * Font picked in the font dialog; this class only ever sets fontChosen to true, so once a font
	 * is chosen it wins over the style flags in applyEditsToViews.
	 */
	protected Typeface selectedTypeface;
	protected boolean fontChosen;
	/**
	 * Index into smileyIds for the image shown at start; this class never assigns it, so it stays
	 * 0.
	 */
	private int templateIndex;
	/**
	 * Created on first use and reused; its content view is rebuilt on every show.
	 */
	private Dialog editDialog;
	/**
	 * Last text color picked; seeds the edit fields and the starting color of both color pickers.
	 */
	private int textColor = Color.BLACK;
	private int alignment = 1;
	private Uri savedUri = null;
	/**
	 * Caption size in sp, kept within 20 to 55 by the size dialog's SeekBar; the default 30 opens
	 * the bar at 10.
	 */
	private int textSize = 30;

	/**
	 * One adapter shared by every picker dialog; setCategory swaps its data before each dialog is
	 * shown.
	 */
	private TemplateAdapter gridAdapter;
	/**
	 * Subfolder of the external storage root that every save writes into.
	 */
	private final String folderName = "Dekh Bhai Creator";
	/**
	 * Back presses in this instance; only incremented, so the rate prompt can appear at most once
	 * per instance.
	 */
	private int backPressCount;
	int mode = 0;

	private boolean initialized = true;

	private boolean dirty = false;
	private int spareIndex1 = 0;
	private int spareIndex2 = 0;
	private int spareIndex3 = 0;
	private int spareIndex4 = 0;
	/**
	 * Drawable ids for the smiley category of the picker; entry templateIndex, which is 0, is also
	 * the image placed on screen at start.
	 */
	private Integer[] smileyIds = { R.drawable.code_smily1,
			R.drawable.code_smily2, R.drawable.code_smily3,
			R.drawable.code_smily4, R.drawable.code_smily5,
			R.drawable.code_smily6, R.drawable.code_smily7,
			R.drawable.code_smily8, R.drawable.code_smily9,
			R.drawable.code_smily10, R.drawable.code_smily11,
			R.drawable.code_smily12, R.drawable.code_smily13,
			R.drawable.code_smily14, R.drawable.code_smily15,
			R.drawable.code_smily16, R.drawable.code_smily16,
			R.drawable.code_smily17, R.drawable.code_smily18,
			R.drawable.code_smily19, R.drawable.code_smily20,
			R.drawable.code_smily21, R.drawable.code_smily22,
			R.drawable.code_smily23, R.drawable.code_smily24,
			R.drawable.code_smily25, R.drawable.code_smily26,
			R.drawable.code_smily27, R.drawable.code_smily28,
			R.drawable.code_smily29, R.drawable.code_smily30,
			R.drawable.code_smily31, R.drawable.code_smily32,
			R.drawable.code_smily33, R.drawable.code_smily34,
			R.drawable.code_smily35, R.drawable.code_smily36,
			R.drawable.code_smily37, R.drawable.code_smily38,
			R.drawable.code_smily39, R.drawable.code_smily40,
			R.drawable.code_smily41, R.drawable.code_smily42,
			R.drawable.code_smily43, R.drawable.code_smily45,
			R.drawable.code_smily46, R.drawable.code_smily47,
			R.drawable.code_smily48, R.drawable.code_smily48,
			R.drawable.code_smily49, R.drawable.code_smily50,
			R.drawable.code_smily51, R.drawable.code_smily52,
			R.drawable.code_smily53, R.drawable.code_smily54,
			R.drawable.code_smily54, R.drawable.code_smily55,
			R.drawable.code_smily56, R.drawable.code_smily57,
			R.drawable.code_smily58, R.drawable.code_smily59,
			R.drawable.code_smily60, R.drawable.code_smily61,
			R.drawable.code_smily62, R.drawable.code_smily63,
			R.drawable.code_smily64, R.drawable.code_smily65,
			R.drawable.code_smily66, R.drawable.code_smily67,
			R.drawable.code_smily68, R.drawable.code_smily69,
			R.drawable.code_smily70, R.drawable.code_smily71,
			R.drawable.code_smily72, R.drawable.code_smily73,
			R.drawable.code_smily74, R.drawable.code_smily75,
			R.drawable.code_smily76, R.drawable.code_smily77,
			R.drawable.code_smily78, R.drawable.code_smily79,
			R.drawable.code_smily80, R.drawable.code_smily81,
			R.drawable.code_smily82, R.drawable.code_smily83,
			R.drawable.code_smily84, R.drawable.code_smily85,
			R.drawable.code_smily86, R.drawable.code_smily87,
			R.drawable.code_smily88, R.drawable.code_smily89,
			R.drawable.code_smily90, R.drawable.code_smily91,
			R.drawable.code_smily92, R.drawable.code_smily93,
			R.drawable.code_smily94, R.drawable.code_smily95,
			R.drawable.code_smily96, R.drawable.code_smily97,
			R.drawable.code_smily98, R.drawable.code_smily99,
			R.drawable.code_smily100, R.drawable.code_smily101,
			R.drawable.code_smily102, R.drawable.code_smily103,
			R.drawable.code_smily104, R.drawable.code_smily105,
			R.drawable.code_smily106, R.drawable.code_smily107,
			R.drawable.code_smily108, R.drawable.code_smily109,
			R.drawable.code_smily110, R.drawable.code_smily111,
			R.drawable.code_smily112, R.drawable.code_smily113,
			R.drawable.code_smily114, R.drawable.code_smily115,
			R.drawable.code_smily116, R.drawable.code_smily8,
			R.drawable.code_smily9, R.drawable.code_smily10,
			R.drawable.code_smily11,
			R.drawable.code_smily12, R.drawable.code_smily13,
			R.drawable.code_smily14,
			R.drawable.code_smily15, R.drawable.code_smily16,
			R.drawable.code_smily16,
			R.drawable.code_smily17, R.drawable.code_smily18,
			R.drawable.code_smily19,
			R.drawable.code_smily20, R.drawable.code_smily21,
			R.drawable.code_smily22,
			R.drawable.code_smily23, R.drawable.code_smily24,
			R.drawable.code_smily25,
			R.drawable.code_smily26, R.drawable.code_smily27,
			R.drawable.code_smily28,
			R.drawable.code_smily29, R.drawable.code_smily30,
			R.drawable.code_smily31,
			R.drawable.code_smily32, R.drawable.code_smily33,
			R.drawable.code_smily34
	};

	/**
	 * Decodes a drawable resource at a power-of-two downscale chosen from the requested size. The
	 * two decodes must run in this order because the sample size depends on the dimensions read by
	 * the first one.
	 */
	public static Bitmap decodeScaledBitmap(Resources resources, int id,
			int requiredWidth, int requiredHeight) {

		// First decode with inJustDecodeBounds = true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This call returns null; its only effect is to fill options.outWidth and outHeight, which
		// calculateInSampleSize reads.
		BitmapFactory.decodeResource(resources, id, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, requiredWidth,
				requiredHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// With inSampleSize 4, a 2048x1536 drawable decodes as 512x384, one sixteenth of the
		// pixels.
		return BitmapFactory.decodeResource(resources, id, options);
	}

	/**
	 * Order matters here: the caption views must be found before applyDefaultTypeface uses them,
	 * and prefs must be set before onBackPressed can read it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();
		setContentView(R.layout.bhai_main);
		setupActionBar();

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		bottomText = (TextView) findViewById(R.id.bottomtext);
		topText = (TextView) findViewById(R.id.toptext);

		// Impact is the fallback typeface for captions and edit fields whenever no font has been
		// chosen.
		impactTypeface = Typeface.createFromAsset(getAssets(), "Impact.ttf");

		applyDefaultTypeface();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The display size bounds the first image's decode, so a large drawable is sampled down
		// toward the screen size instead of decoded at full resolution.
		int displayHeight = displaymetrics.heightPixels;
		int displayWidth = displaymetrics.widthPixels;

		Bitmap image = decodeScaledBitmap(getResources(),
				smileyIds[templateIndex], displayWidth, displayHeight);
		// The SandboxView is added to the same layout that is later captured, so whatever it draws
		// ends up in the saved picture.
		sandboxView = new SandboxView(getApplicationContext(), image);
		sandboxContainer = (RelativeLayout) findViewById(R.id.main_relativeView);
		sandboxContainer.invalidate();

		sandboxContainer.addView(sandboxView);

		// The adapter starts with no data; getCount returns 0 until setCategory runs.
		gridAdapter = new TemplateAdapter(this);

		findViewById(R.id.smily).setOnClickListener(this);
		findViewById(R.id.memes).setOnClickListener(this);
		findViewById(R.id.btntext).setOnClickListener(this);
		findViewById(R.id.btnbgcolor).setOnClickListener(this);

		// Same layout as sandboxContainer; this reference is the one the color pickers paint and
		// captureView draws.
		canvasContainer = (RelativeLayout) findViewById(R.id.main_relativeView);

		// On API 13 and below, a custom action bar view carries a save button with id tweetter,
		// handled in onClick.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			setupCustomActionBar();
		}

	}

	private void setupCustomActionBar() {
		// The inflater comes from the action bar's themed context, so the custom view takes the
		// bar's theme rather than the activity's.
		LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bhai_my_custom_actionbardone, null);
		v.findViewById(R.id.title);

		v.findViewById(R.id.tweetter).setOnClickListener(this);

		final ActionBar actionBar = getSupportActionBar();

		// SHOW_CUSTOM is the value and SHOW_CUSTOM, SHOW_TITLE and SHOW_HOME form the mask, so the
		// custom view is turned on, title and home are turned off, and other display options keep
		// their state.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
	}

	/**
	 * Starts at 1 and doubles while both raw halves divided by the factor stay strictly above the
	 * requested sizes. Example: raw 2048x1536, requested 480x320, halves 1024x768: factor 1 passes
	 * (768>320, 1024>480) giving 2; factor 2 passes (384>320, 512>480) giving 4; factor 4 fails
	 * (192 is not above 320), so it returns 4. It needs outWidth and outHeight already filled by a
	 * bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int requiredWidth, int requiredHeight) {

		// Raw height and width of image
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		int inSampleSize = 1;

		// Entry needs only one raw side above its request, but the loop stops as soon as either
		// half falls to its request or below, so an image too large on just one side can still
		// return 1.
		if (rawHeight > requiredHeight || rawWidth > requiredWidth) {

			final int halfRawHeight = rawHeight / 2;
			final int halfRawWidth = rawWidth / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both half dimensions larger than the required ones.
			while (((halfRawHeight / inSampleSize) > requiredHeight)
					&& ((halfRawWidth / inSampleSize) > requiredWidth)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
		super.onCreateSupportNavigateUpTaskStack(builder);
	}

	@Override
	public void onPrepareSupportNavigateUpTaskStack(TaskStackBuilder builder) {
		super.onPrepareSupportNavigateUpTaskStack(builder);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public void supportNavigateUpTo(Intent intent) {
		super.supportNavigateUpTo(intent);
	}

	/**
	 * The SeekBar runs 0 to 35 and maps to sizes 20 to 55, starting at textSize minus 20. Each
	 * move resizes both captions right away; Ok only dismisses, and nothing brings back the
	 * earlier size.
	 */
	private void showTextSizeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Adjust Text Size");
		SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(35);
		seekBar.setProgress(this.textSize - 20);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				textSize = progress + 20;
				topText.setTextSize(textSize);
				topText.invalidate();
				bottomText.setTextSize(textSize);
				bottomText.invalidate();

			}
		});
		builder.setView(seekBar);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create();

		builder.show();
	}

	/**
	 * Lists the fonts in a translucent dialog at the top left. A click loads fontFiles[position]
	 * from assets and applies it to the captions and edit fields, so topEdit and bottomEdit must
	 * already exist; the font button is only in the text edit dialog, which creates them.
	 */
	void showFontDialog() {
		final Dialog dialog;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bhai_font_list,
				null, false);

		ListView lv = (ListView) layout.findViewById(R.id.id_list_view);
		FontListAdapter adapter = new FontListAdapter(this, fontFiles,
				fontNames);

		lv.setAdapter(adapter);

		lv.setTextFilterEnabled(true);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.requestFocus(0);

		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setTitle("Select Font");
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
		dialog.show();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectedTypeface = Typeface.createFromAsset(getAssets(),
						fontFiles[position]);
				// Changes the fonts
				topText.setTypeface(selectedTypeface);
				bottomText.setTypeface(selectedTypeface);
				topEdit.setTypeface(selectedTypeface);
				bottomEdit.setTypeface(selectedTypeface);

				topText.invalidate();
				bottomText.invalidate();

				// From now on showTextEditDialog and applyEditsToViews use selectedTypeface
				// instead of Impact or the style flags.
				fontChosen = true;

				dialog.dismiss();

			}
		});
	}

	/**
	 * Home finishes the activity, action_done captures and saves, and any other item goes to
	 * super; handled stays true for both of this class's items even when the save fails.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {

			case android.R.id.home: {
				finish();
			}
				break;
			case R.id.action_done: {

				// The null check covers the first save, and the isRecycled check stops a second
				// recycle of the same bitmap.
				if (finalBitmap != null && !finalBitmap.isRecycled()) {
					finalBitmap.recycle();

				}

				finalBitmap = captureView(canvasContainer);
				Log.d("final", "after:" + finalBitmap);
			
				// The layout is captured whether or not storage is mounted; without mounted
				// external storage only a short toast appears and nothing is written.
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					File path = new File(Environment
							.getExternalStorageDirectory() + "/" + folderName);
					if (!path.exists()) {
						path.mkdir();
					}
					Calendar cal = Calendar.getInstance();

					// local time of day in milliseconds
					long time = (cal.get(Calendar.ZONE_OFFSET)
							+ cal.get(Calendar.DST_OFFSET) + cal
							.getTimeInMillis()) % (24 * 60 * 60 * 1000);

					// Zone and DST offsets are added to UTC millis, and the remainder by
					// 86,400,000 gives milliseconds since local midnight: 12:34:56.000 local time
					// gives 45296000.jpg. The same name comes back daily at that instant, and
					// FileOutputStream replaces a file that already has it.
					String fname = time + ".jpg"; 
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					// The JPEG is compressed at quality 100 into memory first, so the file gets a
					// single write of the whole byte array.
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					File file = new File(path, fname);
					savedUri = Uri.fromFile(file);

				// A write error shows a failure toast and ends the save, so the scan, the success
				// toast and the CodeFinalActivity launch below run only for a written file.
				try (FileOutputStream fo = new FileOutputStream(file)) {
						fo.write(bytes.toByteArray());
						fo.flush();

					} catch (FileNotFoundException e) {

						e.printStackTrace();
						Toast.makeText(this, "could not save to:" + path, Toast.LENGTH_LONG).show();
						break;
					} catch (IOException e) {

						e.printStackTrace();
						Toast.makeText(this, "could not save to:" + path, Toast.LENGTH_LONG).show();
						break;
					}

					// The scanned path is built from the same folderName and fname as file, so the
					// media store indexes exactly the picture just written.
					MediaScannerConnection
							.scanFile(
									this,
									new String[] { Environment
											.getExternalStorageDirectory()
											+ "/"
											+ folderName
											+ "/"
											+ fname },
									new String[] { "image/*" }, null);

					Toast.makeText(this, "saved to:" + path, Toast.LENGTH_LONG)
							.show();

					// CodeFinalActivity gets the saved file's URI as the string extra "imageuri";
					// this activity stays on the back stack beneath it.
					Intent intent = new Intent(this, CodeFinalActivity.class);
					intent.putExtra("imageuri", savedUri.toString());
					startActivity(intent);

				} else {
					Toast.makeText(
							this,
							"You Dont have SD card!!",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Forces a measure and layout at the view's current width and height, then draws it into a new
	 * RGB_565 bitmap at 2 bytes per pixel, about 4 MB for a 1080x1920 layout. A view with zero
	 * width or height makes createBitmap throw IllegalArgumentException, so it must already have
	 * been laid out.
	 */
	Bitmap captureView(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
				v.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Menu items inflated here from edit_action come back through onOptionsItemSelected when
		// tapped.
		MenuInflater inflater = new MenuInflater(getApplication());

		inflater.inflate(R.menu.edit_action, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The title ends up shown, and the up arrow sends android.R.id.home, which
	 * onOptionsItemSelected handles by finishing.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF8C7F77));
		actionBar.setTitle("Dekh Bhai");
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Setting the content view again builds new EditTexts, so topEdit and bottomEdit are looked up
	 * again and every button listener is set again on each show. The fields start from the current
	 * captions and textColor.
	 */
	private void showTextEditDialog() {
		if (editDialog == null) {
			editDialog = new Dialog(this);
		}
		editDialog.setContentView(R.layout.bhai_dialog_edittext);
		topEdit = (EditText) editDialog.findViewById(R.id.edittextTop);
		bottomEdit = (EditText) editDialog.findViewById(R.id.edittextBottom);

		topEdit.setText(topText.getText());
		bottomEdit.setText(bottomText.getText());

		topEdit.setTextColor(textColor);
		bottomEdit.setTextColor(textColor);

		applyTextStyleToEdits();

		// setTypeface with one argument replaces the whole typeface, so the fields end with the
		// chosen font, or with Impact if none was chosen.
		if (fontChosen) {
			topEdit.setTypeface(selectedTypeface);
			bottomEdit.setTypeface(selectedTypeface);

		} else {
			topEdit.setTypeface(impactTypeface);
			bottomEdit.setTypeface(impactTypeface);
		}

		// The top caption's length is a valid cursor position because topEdit was just given that
		// same text; the cursor lands at its end.
		topEdit.setSelection(topText.getText().length());

		editDialog.findViewById(R.id.normal_textbtn).setOnClickListener(this);
		editDialog.findViewById(R.id.bold_textbtn).setOnClickListener(this);
		editDialog.findViewById(R.id.italic_textbtn).setOnClickListener(this);
		editDialog.findViewById(R.id.italic_bold_textbtn).setOnClickListener(
				this);
		editDialog.findViewById(R.id.color_textbtn).setOnClickListener(this);
		editDialog.findViewById(R.id.font_btn).setOnClickListener(this);
		editDialog.findViewById(R.id.size_textbtn).setOnClickListener(this);
		editDialog.findViewById(R.id.save_btn).setOnClickListener(this);

		editDialog.findViewById(R.id.cancel_btn).setOnClickListener(this);

		editDialog.setTitle("Change Text");

		editDialog.show();
	}

	/**
	 * Impact goes on both captions; it is used at start and when applyEditsToViews finds no font
	 * and no style.
	 */
	private void applyDefaultTypeface() {
		topText.setTypeface(impactTypeface);
		bottomText.setTypeface(impactTypeface);

	}

	/**
	 * A null family with a style makes TextView use the default typeface in that style. Only the
	 * first true flag is applied, and with all flags false the fields keep their current typeface.
	 */
	private void applyTextStyleToEdits() {
		if (normalStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.NORMAL);
			bottomEdit.setTypeface(null, android.graphics.Typeface.NORMAL);

		} else if (boldStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.BOLD);
			bottomEdit.setTypeface(null, android.graphics.Typeface.BOLD);
		} else if (italicStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.ITALIC);
			bottomEdit.setTypeface(null, android.graphics.Typeface.ITALIC);
		} else if (italicBoldStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
			bottomEdit.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
		}
	}

	/**
	 * Category 0 shows templates under the memes title; any other value gets the smiley title, and
	 * setCategory maps 1 to smileys. A grid click removes the current SandboxView and adds a new
	 * one decoded at full resolution from shownIds[position].
	 */
	private void showImagePicker(int categoryIndex) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.bhai_catogary);
		GridView gridView = (GridView) dialog.findViewById(R.id.gridview);

		gridView.setAdapter(gridAdapter);

		if (categoryIndex == 0) {
			dialog.setTitle("Select Memes");
		} else {
			dialog.setTitle("Select Smiley");
		}
		gridAdapter.setCategory(categoryIndex);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Removing the old view first keeps one SandboxView in the container at a time.
				sandboxContainer.removeView(sandboxView);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(
						displaymetrics);
				int displayHeight = displaymetrics.heightPixels;
				int displayWidth = displaymetrics.widthPixels;

				sandboxView = new SandboxView(getApplicationContext(),
						BitmapFactory.decodeResource(getResources(),
								gridAdapter.shownIds[position]));
				sandboxContainer = (RelativeLayout) findViewById(R.id.main_relativeView);
				sandboxContainer.invalidate();

				sandboxContainer.addView(sandboxView);

				// In meme mode the grid position also picks colorHexes and memeTexts, so template
				// i always comes with color i and caption i.
				if (memesMode) {

					setBackgroundColorIndex(position);
					setBottomText(position);
				}

				dialog.dismiss();

			}
		});
		ImageView closeImage = (ImageView) dialog.findViewById(R.id.close);
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	private void setBottomText(int position) {
		bottomText.setText(memeTexts[position]);
	}

	private void setBackgroundColorIndex(int index) {
		canvasContainer.setBackgroundColor(Color.parseColor(colorHexes[index]));

	}

	/**
	 * Grid adapter over one of two drawable id arrays chosen by setCategory; getItem and getItemId
	 * return fixed values, so the click handler reads shownIds[position] directly.
	 */
	public class TemplateAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		private Integer[] shownIds;
		private Integer[] templateIds = { R.drawable.code_template1,
				R.drawable.code_template2, R.drawable.code_template3,
				R.drawable.code_template4, R.drawable.code_template5,
				R.drawable.code_template6, R.drawable.code_template7,
				R.drawable.code_template8, R.drawable.code_template9,
				R.drawable.code_template10, R.drawable.code_template11,
				R.drawable.code_template12, R.drawable.code_template13,
				R.drawable.code_template14, R.drawable.code_template15,
				R.drawable.code_template16, R.drawable.code_template17,
				R.drawable.code_template18, R.drawable.code_template19,
				R.drawable.code_template20

		};

		public TemplateAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * 0 selects templates and 1 selects smileys; any other value keeps the current array, and
		 * notifyDataSetChanged redraws the grid in every case.
		 */
		public void setCategory(int index) {
			if (index == 0) {
				this.shownIds = templateIds;
			} else if (index == 1) {
				this.shownIds = smileyIds;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first setCategory call shownIds is null, and the grid shows nothing
			// rather than throwing.
			return shownIds == null ? 0 : shownIds.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows keep their ImageView in the view tag, so recycled rows skip findViewById
			// and only change the image.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.bhai_custom, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.categoryimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setImageResource(shownIds[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}
	}

	/**
	 * Dispatches on view id for the main buttons, the edit dialog buttons and the custom action
	 * bar button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnbgcolor:
				// The background picker opens on textColor, not on the current background.
				// pickingBackground is set after show, which returns right away, so it is in place
				// before any OK press.
				AmbilWarnaDialog backgroundColorDialog = new AmbilWarnaDialog(this, textColor,
						this);
				backgroundColorDialog.show();
				pickingBackground = true;
				break;
			case R.id.memes:
				// memesMode is read only when a grid item is clicked, so setting it before or
				// after showImagePicker has the same effect.
				memesMode = true;
				showImagePicker(0);
				break;
			case R.id.smily:
				showImagePicker(1);
				memesMode = false;

				break;

			case R.id.btntext:
				showTextEditDialog();

				break;
			case R.id.cancel_btn:
				if (editDialog != null && editDialog.isShowing()) {
					editDialog.dismiss();
				}
				break;
			case R.id.save_btn:
				// Save copies text and typeface onto the captions and then closes; Cancel closes
				// without copying, leaving the captions unchanged.
				applyEditsToViews();
				if (editDialog != null && editDialog.isShowing()) {
					editDialog.dismiss();
				}
				break;

			case R.id.font_btn:
				showFontDialog();
				break;

			case R.id.color_textbtn:

				AmbilWarnaDialog textColorDialog = new AmbilWarnaDialog(this, textColor,
						this);
				textColorDialog.show();
				pickingBackground = false;
				break;
			case R.id.normal_textbtn:
				// Each style button restyles the edit fields and the captions together, sets its
				// own flag and clears the other three, so exactly one is true afterwards.
				topEdit.setTypeface(null, android.graphics.Typeface.NORMAL);
				bottomEdit.setTypeface(null, android.graphics.Typeface.NORMAL);

				topText.setTypeface(null, android.graphics.Typeface.NORMAL);
				bottomText.setTypeface(null, android.graphics.Typeface.NORMAL);

				normalStyle = true;
				boldStyle = false;
				italicStyle = false;
				italicBoldStyle = false;
				break;
			case R.id.bold_textbtn:
				topEdit.setTypeface(null, android.graphics.Typeface.BOLD);
				bottomEdit.setTypeface(null, android.graphics.Typeface.BOLD);

				topText.setTypeface(null, android.graphics.Typeface.BOLD);
				bottomText.setTypeface(null, android.graphics.Typeface.BOLD);

				normalStyle = false;
				boldStyle = true;
				italicStyle = false;
				italicBoldStyle = false;
				break;
			case R.id.italic_textbtn:
				topEdit.setTypeface(null, android.graphics.Typeface.ITALIC);
				bottomEdit.setTypeface(null, android.graphics.Typeface.ITALIC);

				topText.setTypeface(null, android.graphics.Typeface.ITALIC);
				bottomText.setTypeface(null, android.graphics.Typeface.ITALIC);
				normalStyle = false;
				boldStyle = false;
				italicStyle = true;
				italicBoldStyle = false;
				break;
			case R.id.italic_bold_textbtn:
				topEdit.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
				bottomEdit.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);

				topText.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
				bottomText.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
				normalStyle = false;
				boldStyle = false;
				italicStyle = false;
				italicBoldStyle = true;
				break;
			case R.id.size_textbtn:
				showTextSizeDialog();
				break;
			case R.id.tweetter:

				// Repeats the action_done save: capture, time-of-day file name, write, scan, toast
				// and CodeFinalActivity launch, so a change to the save flow has to be made in
				// both places.
				if (finalBitmap != null && !finalBitmap.isRecycled()) {
					finalBitmap.recycle();

				}

				finalBitmap = captureView(canvasContainer);
				Log.d("final", "after:" + finalBitmap);
				
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					File path = new File(Environment
							.getExternalStorageDirectory() + "/" + folderName);
					if (!path.exists()) {
						path.mkdir();
					}
					Calendar cal = Calendar.getInstance();

					// local time of day in milliseconds
					long time = (cal.get(Calendar.ZONE_OFFSET)
							+ cal.get(Calendar.DST_OFFSET) + cal
							.getTimeInMillis()) % (24 * 60 * 60 * 1000);

					// File name is milliseconds since local midnight, computed the same way as in
					// the menu save.
					String fname = time + ".jpg";
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();

					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					File file = new File(path, fname);
					savedUri = Uri.fromFile(file);
					try (FileOutputStream fo = new FileOutputStream(file)) {
						fo.write(bytes.toByteArray());
						fo.flush();

					} catch (FileNotFoundException e) {

						e.printStackTrace();
						Toast.makeText(this, "could not save to:" + path, Toast.LENGTH_LONG).show();
						break;
					} catch (IOException e) {

						e.printStackTrace();
						Toast.makeText(this, "could not save to:" + path, Toast.LENGTH_LONG).show();
						break;
					}

					MediaScannerConnection
							.scanFile(
									this,
									new String[] { Environment
											.getExternalStorageDirectory()
											+ "/"
											+ folderName
											+ "/"
											+ fname },
									new String[] { "image/*" }, null);

					Toast.makeText(this, "saved to:" + path, Toast.LENGTH_LONG)
							.show();

					Intent intent = new Intent(this, CodeFinalActivity.class);
					intent.putExtra("imageuri", savedUri.toString());
					startActivity(intent);

				} else {
					Toast.makeText(
							this,
							"You Dont have SD card!!",
							Toast.LENGTH_SHORT).show();
				}

				break;
		}

	}

	/**
	 * Copies the edited text onto the captions, then picks the typeface: a chosen font first,
	 * otherwise the one set style flag, otherwise Impact. Each style branch writes the flags back
	 * to the values they already had.
	 */
	private void applyEditsToViews() {
		topText.setText(topEdit.getText().toString());
		bottomText.setText(bottomEdit.getText().toString());

		if (fontChosen) {
			topText.setTypeface(selectedTypeface);
			bottomText.setTypeface(selectedTypeface);
		} else if (boldStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.BOLD);
			bottomEdit.setTypeface(null, android.graphics.Typeface.BOLD);

			topText.setTypeface(null, android.graphics.Typeface.BOLD);
			bottomText.setTypeface(null, android.graphics.Typeface.BOLD);

			normalStyle = false;
			boldStyle = true;
			italicStyle = false;
			italicBoldStyle = false;
		} else if (italicStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.ITALIC);
			bottomEdit.setTypeface(null, android.graphics.Typeface.ITALIC);

			topText.setTypeface(null, android.graphics.Typeface.ITALIC);
			bottomText.setTypeface(null, android.graphics.Typeface.ITALIC);
			normalStyle = false;
			boldStyle = false;
			italicStyle = true;
			italicBoldStyle = false;
		} else if (italicBoldStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
			bottomEdit.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);

			topText.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
			bottomText.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
			normalStyle = false;
			boldStyle = false;
			italicStyle = false;
			italicBoldStyle = true;
		} else if (normalStyle) {
			topEdit.setTypeface(null, android.graphics.Typeface.NORMAL);
			bottomEdit.setTypeface(null, android.graphics.Typeface.NORMAL);

			topText.setTypeface(null, android.graphics.Typeface.NORMAL);
			bottomText.setTypeface(null, android.graphics.Typeface.NORMAL);
			normalStyle = true;
			boldStyle = false;
			italicStyle = false;
			italicBoldStyle = false;
		} else {
			applyDefaultTypeface();
		}

	}

	@Override
	public void onCancel(AmbilWarnaDialog dialog) {

	}

	/**
	 * With pickingBackground true the color goes to the canvas background. Otherwise it colors the
	 * captions and edit fields and becomes textColor; topEdit exists then because the text color
	 * button is only inside the edit dialog.
	 */
	@Override
	public void onOk(AmbilWarnaDialog dialog, int color) {
		if (pickingBackground) {
			canvasContainer.setBackgroundColor(color);
		} else {

			topText.setTextColor(color);
			bottomText.setTextColor(color);
			topEdit.setTextColor(color);
			bottomEdit.setTextColor(color);
			textColor = color;
		}

	}

	/**
	 * Shows a rate dialog, recording a positive rating by the user in
	 * SharedPreferences.
	 */
	@SuppressLint("NewApi")
	public void showRateDialog() {
		// Any exception while building or showing the dialog is swallowed, and the back press that
		// led here then does nothing more.
		try {
			AlertDialog.Builder builder;
			// API 11 and up use the Holo light panel theme; older versions use the default dialog
			// theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				builder = new AlertDialog.Builder(this,
						android.R.style.Theme_Holo_Light_Panel);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.app_name);
			// setCancelable(false) means the dialog closes only through one of its three buttons.
			builder.setMessage(
							"We are constantly working to improve this app for you. \nIf you enjoy using "
									+ getString(R.string.app_name)
									+ ", please take a moment to rate it. Thanks for your support!")
					.setCancelable(false)
					.setNegativeButton("Later", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}

						@Override
						public String toString() {
							return super.toString();
						}
					})
					.setNeutralButton("Needs Work", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// message/rfc822 limits the chooser to mail apps, and the feedback
							// subject is filled in beforehand.
							Intent supportIntent = new Intent(Intent.ACTION_SEND);
							supportIntent.setType("message/rfc822");
							supportIntent
									.putExtra(
											Intent.EXTRA_EMAIL,
											new String[]{"feedback@mail.example"});
							supportIntent
									.putExtra(
											Intent.EXTRA_SUBJECT,
											"Feedback for Dekh Bhai Memes Generator");
							supportIntent.putExtra(Intent.EXTRA_TEXT, "");
							startActivity(Intent.createChooser(supportIntent,
									"Choose"));

							dialog.cancel();
						}
					})
					.setPositiveButton("Love It!", new DialogInterface.OnClickListener() {

						@Override
						public boolean equals(Object o) {
							return super.equals(o);

						}

						@Override
						public int hashCode() {
							return super.hashCode();

						}

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// commit writes synchronously, and "rateapp" true keeps onBackPressed
							// from offering the dialog in later instances.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("rateapp", true);
							editor.commit();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ getPackageName())));
							dialog.cancel();
						}
					});
			builder.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * The first press shows the rate dialog unless "rateapp" is true; the second press (count 2),
	 * or the first after a rating, goes back normally.
	 */
	@Override
	public void onBackPressed() {
		backPressCount++;
		if (backPressCount == 1 && !prefs.getBoolean("rateapp", false)) {
			showRateDialog();
		} else {
			super.onBackPressed();
		}
	}
}
