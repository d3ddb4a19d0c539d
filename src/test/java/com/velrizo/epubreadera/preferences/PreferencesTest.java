/*
 * Tests the four settings screens hosted by PreferenceActivity, plus the separate touch-zone
 * screen. Each test taps table rows, then reads back the saved preference, the row's text and the
 * preview HTML. setUp builds the host first, and screen() builds each settings activity with that
 * host as its parent, as a tab would. Rows are found by label through a depth-first walk of the
 * view tree, every tap is followed by a one-second looper advance so popovers finish their
 * fade-in, and pick chooses an entry from the list popover. noCrashExit follows each build because
 * building a screen installs a crash handler again.
 */
package com.velrizo.epubreadera.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.MessagesViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.TestSupport;
import com.velrizo.epubreadera.classes.AppConfig;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.UITableView.widget.UITableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * Built in setUp. Settings screens get it as their parent, and dialogs are checked against it.
	 */
	private PreferenceActivity host;

	@Before
	public void setUp() {
		TestSupport.freshApp();
		host = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		TestSupport.noCrashExit();
	}

	/** A settings screen as the host's tab would start it: with the host as its parent. */
	private <T extends Activity> T screen(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type);
		// The parent is set before setup runs the lifecycle, so it already applies while the
		// screen is created.
		shadowOf(controller.get()).setParent(host);
		T screen = controller.setup().get();
		TestSupport.noCrashExit();
		return screen;
	}

	/** The table row whose label reads the given string. */
	private static View row(Activity screen, int labelId) {
		View row = find(screen.getWindow().getDecorView(), screen.getString(labelId));
		// Fails with the missing label instead of handing null back to the caller.
		if (row == null) throw new AssertionError("no row " + screen.getString(labelId));
		return row;
	}

	private static View find(View view, String label) {
		// Only a direct child of a UITableView counts as a row. The whole row view is returned,
		// not its label.
		if (view.getParent() instanceof UITableView) {
			TextView text = (TextView) view.findViewById(R.id.tableCellLabel);
			if (text != null && label.equals(text.getText().toString())) return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first in child order, so the first matching row in layout order wins.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps a view and lets the popover it opens finish its fade-in. */
	private static void tap(View view) {
		assertTrue(view.performClick());
		idle();
	}

	private static void idle() {
		// Advances the looper clock one second, which also runs delayed posts such as the
		// popover's fade-in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity screen, int labelId) {
		return ((CheckBox) row(screen, labelId).findViewById(R.id.tableCellCheckBox)).isChecked();
	}

	/** The list popover open on the screen. */
	private static ListView popoverList(Activity screen) {
		// The popover's list is looked up under rootLayout, where the popover is shown.
		return (ListView) screen.findViewById(R.id.rootLayout).findViewById(R.id.listView);
	}

	/** Picks an entry of the list popover open on the screen. */
	private static void pick(Activity screen, int position) {
		ListView list = popoverList(screen);
		// The adapter builds a fresh view for the position. The id passed equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static String preview(Activity screen) {
		WebView webView = (WebView) screen.findViewById(R.id.webView);
		// Returns the HTML last loaded into the preview WebView, so each assert sees the preview
		// as reloaded after the latest change.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private boolean fullScreen() {
		// True while FLAG_FULLSCREEN is set on the host window, meaning the status bar is hidden.
		return (host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** A TrueType file holding only a name table with the full name. */
	private static File ttf(String name) throws IOException {
		byte[] utf16 = name.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Font header: version, one table, then the three search fields left at zero, 12 bytes in
		// all.
		out.writeInt(0x00010000);
		out.writeShort(1);
		out.writeShort(0); out.writeShort(0); out.writeShort(0);
		// The one table record is tag, checksum 0, offset and length. The offset of 28 is the
		// 12-byte header plus this 16-byte record. The length is 18 plus the string bytes.
		out.writeBytes("name"); out.writeInt(0); out.writeInt(28); out.writeInt(18 + utf16.length);
		// Name table header: format 0, one record, strings starting at offset 18. That is the
		// 6-byte header plus one 12-byte record.
		out.writeShort(0); out.writeShort(1); out.writeShort(18);
		out.writeShort(3); out.writeShort(1); out.writeShort(0x409); out.writeShort(4);
		// String length and offset 0 in the string area. For "Test Serif", 10 chars give 20
		// UTF-16BE bytes, so the table is 38 bytes long.
		out.writeShort(utf16.length); out.writeShort(0);
		out.write(utf16);
		// Spaces become underscores, e.g. Test_Serif.ttf in the fonts folder.
		File file = new File(ReaderUtils.getFontsDir(), name.replace(' ', '_') + ".ttf");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			stream.write(bytes.toByteArray());
		}
		return file;
	}

	@Test
	public void theMessageCentreOpensTheSettingsWithTheirFourTabs() {
		MainViewController main = Robolectric.buildActivity(MainViewController.class, new Intent()).setup().get();
		TestSupport.noCrashExit();
		ActivityController<MessagesViewController> controller = Robolectric.buildActivity(MessagesViewController.class);
		// The message centre gets the main screen as its parent before setup, the same way
		// screen() parents settings screens on the host.
		shadowOf(controller.get()).setParent(main);
		MessagesViewController messages = controller.setup().get();
		TestSupport.noCrashExit();

		tap(row(messages, R.string.Preference));
		Intent opened = shadowOf(messages).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), opened.getComponent().getClassName());

		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, opened).setup().get();
		TabHost tabHost = settings.getTabHost();
		int[] labels = {R.string.Common, R.string.Appearance, R.string.Layout, R.string.Control};
		Class<?>[] screens = {CommonSettingsActivity.class, AppearanceSettingsActivity.class, LayoutSettingsActivity.class, ControllerSettingsActivity.class};
		// The arrays are in tab order: tab i must show labels[i] on its indicator and start
		// screens[i].
		for (int i = 0; i < labels.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(settings.getString(labels[i]));
			assertEquals(settings.getString(labels[i]), text(shadowOf(spec).getIndicatorAsView(), R.id.tabsText));
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// No status bar until the setting asks for one.
		assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void commonSettingsSaveTheStoreTheLanguageAndTheToggles() {
		CommonSettingsActivity common = screen(CommonSettingsActivity.class);

		tap(row(common, R.string.epubReaderCommonBookStoreUrl));
		// Entry 1 of the store popover is AppConfig.opdsUrls[1]. It is both saved and shown as the
		// row subtitle.
		pick(common, 1);
		assertEquals(AppConfig.opdsUrls[1], ReaderUtils.getPrefString("epubReaderCommonBookStoreUrl", ""));
		assertEquals(AppConfig.opdsUrls[1], text(row(common, R.string.epubReaderCommonBookStoreUrl), R.id.tableCellSubtitle));

		assertTrue(checked(common, R.string.epubReaderCommonAutoSync));
		// Auto sync starts checked. A tap on the row, not on the box, clears both the preference
		// and the box.
		tap(row(common, R.string.epubReaderCommonAutoSync));
		assertFalse(ReaderUtils.getPrefBool("epubReaderCommonAutoSync", true));
		assertFalse(checked(common, R.string.epubReaderCommonAutoSync));

		assertTrue(fullScreen());
		tap(row(common, R.string.epubReaderCommonShowStatusBar));
		assertTrue(ReaderUtils.getPrefBool("epubReaderCommonShowStatusBar", false));
		assertTrue(checked(common, R.string.epubReaderCommonShowStatusBar));
		// Turning the status bar on clears FLAG_FULLSCREEN on the host window at once.
		assertFalse(fullScreen());

		// Last, and looked up before the pick: the rows shown keep the old language's labels.
		View language = row(common, R.string.epubReaderCommonUILanguage);
		tap(language);
		pick(common, 1);
		// Language entry 1 is saved as locale 1 and switches the JVM default to simplified
		// Chinese. The default is set back to US right away.
		assertEquals(1, ReaderUtils.readIntPref("epubReaderCommonLocale", -1));
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		Locale.setDefault(Locale.US);
		assertEquals(common.getString(R.string.zh_CN), text(language, R.id.tableCellDetail));
		Dialog hint = ShadowDialog.getLatestDialog();
		// The hint fills the LangChanged format with the name of the chosen language.
		assertEquals(String.format(common.getString(R.string.LangChanged), common.getString(R.string.zh_CN)),
				((TextView) hint.findViewById(R.id.dialog_message)).getText().toString());
		// Shown on the host's window: the embedded screen has none of its own on a device.
		assertEquals(host, ((ContextWrapper) hint.getContext()).getBaseContext());
	}

	@Test
	public void thePasswordChangeRefusesAWrongOldPasswordAndMismatchedNewOnes() {
		CommonSettingsActivity common = screen(CommonSettingsActivity.class);
		tap(row(common, R.string.PrivatePassword));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(host, ((ContextWrapper) dialog.getContext()).getBaseContext());
		EditText old = (EditText) dialog.findViewById(R.id.psw1);
		EditText first = (EditText) dialog.findViewById(R.id.psw2);
		EditText second = (EditText) dialog.findViewById(R.id.psw3);
		Button ok = (Button) dialog.findViewById(R.id.positiveButton);

		// Only 8888 is accepted as the old password further down. So 1234 is refused with
		// WrongOldPassword even though both new entries match.
		old.setText("1234");
		first.setText("4321");
		second.setText("4321");
		ok.performClick();
		assertEquals(common.getString(R.string.WrongOldPassword), ShadowToast.getTextOfLatestToast());

		old.setText("8888");
		second.setText("4322");
		ok.performClick();
		assertEquals(common.getString(R.string.NewPasswordInconsistent), ShadowToast.getTextOfLatestToast());
		// A right old password with 4321 against 4322 is refused, and the stored password stays
		// 8888.
		assertEquals("8888", ReaderUtils.getPrefString("epubReaderCommonPrivatePassword", "8888"));

		second.setText("4321");
		// Only when all three fields agree is 4321 saved, the PasswordChanged toast shown and the
		// dialog closed.
		ok.performClick();
		assertEquals("4321", ReaderUtils.getPrefString("epubReaderCommonPrivatePassword", "8888"));
		assertEquals(common.getString(R.string.PasswordChanged), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appearanceSavesTheFontTheTextSizeAndBoldAndThePreviewShowsThem() throws IOException {
		// Written before the screen opens. The picker then lists two entries: the default and this
		// font.
		File font = ttf("Test Serif");
		AppearanceSettingsActivity appearance = screen(AppearanceSettingsActivity.class);

		tap(row(appearance, R.string.epubReaderAppearanceFontfamily));
		assertEquals(2, popoverList(appearance).getAdapter().getCount());
		pick(appearance, 1);
		// The family is saved under the full name from the font's name table, and the file path is
		// saved separately. The preview's @font-face src uses that path.
		assertEquals("Test Serif", ReaderUtils.getPrefString("epubReaderAppearanceFontfamily", ""));
		assertEquals(font.getAbsolutePath(), ReaderUtils.getPrefString("epubReaderAppearanceFontfamilyUrl", ""));
		assertEquals("Test Serif", text(row(appearance, R.string.epubReaderAppearanceFontfamily), R.id.tableCellDetail));
		assertTrue(preview(appearance).contains("src: url('" + font.getAbsolutePath() + "')"));

		View size = row(appearance, R.string.epubReaderAppearanceTextSize);
		((SeekBar) size.findViewById(R.id.tableCellSeekBar)).setProgress(40);
		// setProgress reports the change to the bar's listener. Value 40 is saved, shown as text
		// and used as the WebView's default font size.
		assertEquals(40, ReaderUtils.readIntPref("epubReaderAppearanceTextSize", 32));
		assertEquals("40", text(size, R.id.tableCellDetail));
		assertEquals(40, ((WebView) appearance.findViewById(R.id.webView)).getSettings().getDefaultFontSize());

		tap(row(appearance, R.string.Bold));
		// Bold is a toggle row. Its preference becomes font-weight:bold in the preview.
		assertTrue(ReaderUtils.getPrefBool("epubReaderAppearanceFontWeightBold", false));
		assertTrue(checked(appearance, R.string.Bold));
		assertTrue(preview(appearance).contains("font-weight:bold;"));
	}

	@Test
	public void appearanceSavesAPickedTextColourAndPreviewsNightColours() {
		AppearanceSettingsActivity appearance = screen(AppearanceSettingsActivity.class);
		tap(row(appearance, R.string.epubReaderAppearanceTextColor));
		View picker = appearance.findViewById(R.id.colorPickerView);
		// The top right corner of the square: full saturation and value of the red hue.
		float density = appearance.getResources().getDisplayMetrics().density;
		// The touch point is the view width less 40 dp, scaled by density so it lands at the same
		// spot on any screen.
		float x = picker.getWidth() - 40 * density, y = 0;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a single tap. By the time it ends, the
		// colour is saved.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("#ff0000", ReaderUtils.getPrefString("epubReaderAppearanceTextColor", ""));
		// The detail text is drawn in the picked colour at full opacity, 0xffff0000.
		assertEquals(0xffff0000, ((TextView) row(appearance, R.string.epubReaderAppearanceTextColor).findViewById(R.id.tableCellDetail)).getCurrentTextColor());
		assertTrue(preview(appearance).contains("color:#ff0000"));

		((CheckBox) appearance.findViewById(R.id.checkBoxNightMode)).setChecked(true);
		// Night mode changes only the preview colour to #939393. The saved text colour stays red.
		assertTrue(preview(appearance).contains("color:#939393"));
		assertEquals("#ff0000", ReaderUtils.getPrefString("epubReaderAppearanceTextColor", ""));
	}

	@Test
	public void aPickedImageIsScaledAndSavedAsTheBackground() {
		AppearanceSettingsActivity appearance = screen(AppearanceSettingsActivity.class);
		tap(row(appearance, R.string.epubReaderAppearanceUseDefaultBackground));
		// The default background is turned off first. Entry 0 of the background popover then asks
		// for any image through ACTION_GET_CONTENT.
		assertFalse(ReaderUtils.getPrefBool("epubReaderAppearanceUseDefaultBackground", true));
		tap(row(appearance, R.string.epubReaderAppearanceBackground));
		pick(appearance, 0);
		Intent request = shadowOf(appearance).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());

		Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xff336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 40x60 PNG of one colour is registered under this content URI, so the screen reads
		// these bytes when the result arrives.
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(appearance).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));

		// The picked image ends up as a non-empty file at getBackgroundImagePath, and that path is
		// stored as the background.
		String saved = ReaderUtils.getBackgroundImagePath();
		assertEquals(saved, ReaderUtils.getPrefString("epubReaderAppearanceBackground", ""));
		assertTrue(new File(saved).length() > 0);
	}

	@Test
	public void theFontPickerOffersTheDefaultWhenTheFontsFolderCannotBeListed() throws IOException {
		// A plain file where the fonts folder should be.
		File fonts = new File(ReaderUtils.getAppRootDir(), "fonts");
		// delete removes only an empty folder or a file. If the folder already held fonts,
		// createNewFile returns false and the assert stops the test.
		fonts.delete();
		assertTrue(fonts.createNewFile());
		AppearanceSettingsActivity appearance = screen(AppearanceSettingsActivity.class);
		tap(row(appearance, R.string.epubReaderAppearanceFontfamily));
		// When listing fails, the popover holds only the default entry, which is saved as default.
		assertEquals(1, popoverList(appearance).getAdapter().getCount());
		pick(appearance, 0);
		assertEquals("default", ReaderUtils.getPrefString("epubReaderAppearanceFontfamily", ""));
	}

	@Test
	public void layoutSavesEachValueAndThePreviewReloadsAfterEveryChange() {
		LayoutSettingsActivity layout = screen(LayoutSettingsActivity.class);

		View margins = row(layout, R.string.epubReaderLayoutMargings);
		((SeekBar) margins.findViewById(R.id.tableCellSeekBar)).setProgress(20);
		// Margins are saved as the raw progress, 20.
		assertEquals(20, ReaderUtils.readIntPref("epubReaderLayoutMargings", 15));
		assertEquals("20", text(margins, R.id.tableCellDetail));
		View lines = row(layout, R.string.epubReaderLayoutLineSpacing);
		((SeekBar) lines.findViewById(R.id.tableCellSeekBar)).setProgress(50);
		// Line spacing is stored as progress plus 100: progress 50 gives 150, shown as 150% and
		// written as line-height:150%.
		assertEquals(150, ReaderUtils.readIntPref("epubReaderLayoutLineSpacing", 130));
		assertEquals("150%", text(lines, R.id.tableCellDetail));
		assertTrue(preview(layout).contains("line-height:150%;"));
		((SeekBar) row(layout, R.string.epubReaderLayoutParagraphSpacing).findViewById(R.id.tableCellSeekBar)).setProgress(25);
		// Paragraph spacing maps straight to pixels: progress 25 gives margin-bottom:25px.
		assertTrue(preview(layout).contains("margin-bottom:25px;"));

		tap(row(layout, R.string.epubReaderLayoutParagraphIndention));
		pick(layout, 0);
		// Indentation entry 0 is saved as 0 and shown and previewed as 0em.
		assertEquals(0, ReaderUtils.readIntPref("epubReaderLayoutParagraphIndention", 2));
		assertEquals("0em", text(row(layout, R.string.epubReaderLayoutParagraphIndention), R.id.tableCellDetail));
		assertTrue(preview(layout).contains("text-indent:0em;"));

		tap(row(layout, R.string.epubReaderLayoutTextAlign));
		pick(layout, 0);
		// Alignment entry 0 is saved as the CSS value left and shown with the localized left
		// label.
		assertEquals("left", ReaderUtils.getPrefString("epubReaderLayoutTextAlign", ""));
		assertEquals(layout.getString(R.string.left), text(row(layout, R.string.epubReaderLayoutTextAlign), R.id.tableCellDetail));
		assertTrue(preview(layout).contains("text-align: left;"));
	}

	@Test
	public void controlTogglesAreSavedAndTouchSettingsOpens() {
		ControllerSettingsActivity control = screen(ControllerSettingsActivity.class);
		// Disable sleep starts on and volume-key flipping starts off. Each row tap flips both the
		// preference and the box.
		assertTrue(checked(control, R.string.epubReaderCommonDisableSleep));
		tap(row(control, R.string.epubReaderCommonDisableSleep));
		assertFalse(ReaderUtils.getPrefBool("epubReaderCommonDisableSleep", true));
		assertFalse(checked(control, R.string.epubReaderCommonDisableSleep));
		assertFalse(checked(control, R.string.epubReaderControllFlipWithVolumeKey));
		tap(row(control, R.string.epubReaderControllFlipWithVolumeKey));
		assertTrue(ReaderUtils.getPrefBool("epubReaderControllFlipWithVolumeKey", false));

		tap(row(control, R.string.epubReaderCommonTouchSettings));
		// The touch settings row opens TouchSettingActivity as a separate activity.
		Intent opened = shadowOf(control).getNextStartedActivity();
		assertEquals(TouchSettingActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void eachTouchZoneCyclesThroughTheFourActionsAndDoneCloses() {
		// Built on its own, without the host as parent.
		TouchSettingActivity touch = Robolectric.buildActivity(TouchSettingActivity.class).setup().get();
		TestSupport.noCrashExit();
		// Buttons are in row-major order, so zone = row * 3 + column. For example, btn12 is zone
		// 5.
		int[] buttons = {R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn10, R.id.btn11, R.id.btn12, R.id.btn20, R.id.btn21, R.id.btn22};
		// labels[a] names action a: 0 no action, 1 next page, 2 previous page, 3 menu.
		int[] labels = {R.string.epubReaderCommonTouchActionNoAction, R.string.epubReaderCommonTouchActionNextPage,
				R.string.epubReaderCommonTouchActionPrevPage, R.string.epubReaderCommonTouchActionMenu};
		for (int zone = 0; zone < 9; zone++) {
			Button button = (Button) touch.findViewById(buttons[zone]);
			// Starts from the stored action. Each click adds one modulo 4, so 3 wraps to 0, and
			// four clicks bring the zone back to where it started.
			int action = ReaderUtils.getTouchActionZone(zone);
			assertEquals(touch.getString(labels[action]), button.getText().toString());
			for (int i = 0; i < 4; i++) {
				button.performClick();
				action = (action + 1) % 4;
				assertEquals(action, ReaderUtils.readIntPref("epubReaderCommonTouchActionZone" + zone, -1));
				assertEquals(touch.getString(labels[action]), button.getText().toString());
			}
		}
		touch.findViewById(R.id.btnDone).performClick();
		// Done finishes the screen.
		assertTrue(touch.isFinishing());
	}
}
