/*
 * Drives the settings activity as a user would: it edits the interval, picks a skin from a list
 * dialog, sets background and text colours through a four-bar colour dialog, then saves or
 * cancels. After a save, the test checks the values stored through TaskPreference, the repeating
 * alarm aimed at AlarmReceiver, and that reopening the activity shows the stored values and loads
 * them into GlobalVariable. setUp resets the app's statics and the GlobalVariable colours before
 * each test, so one test's values cannot satisfy another's checks.
 */
package com.android.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.silence.global.GlobalVariable;
import com.android.silence.receive.AlarmReceiver;
import com.android.silence.task.MyTaskSetting;
import com.android.silence.task.R;
import com.android.silence.tools.TaskPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestDevice.reset();
		GlobalVariable.skinType = 0;
		// These known defaults mean the later GlobalVariable checks prove that reopening the
		// activity loaded the saved colours.
		GlobalVariable.bgColor = Color.argb(129, 0, 0, 0);
		GlobalVariable.textColor = Color.WHITE;
	}

	private MyTaskSetting open() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MyTaskSetting.class, launch).setup().get();
	}

	/** Sets the colour dialog's four bars and presses its confirm button. */
	private static void pickColour(int alpha, int red, int green, int blue) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.sbBgAlpha)).setProgress(alpha);
		((SeekBar) dialog.findViewById(R.id.sbBgRed)).setProgress(red);
		((SeekBar) dialog.findViewById(R.id.sbBgGreen)).setProgress(green);
		((SeekBar) dialog.findViewById(R.id.sbBgBlue)).setProgress(blue);
		// The red text box mirrors its bar, so setting the bar to 200 must make the box read
		// "200".
		assertEquals(String.valueOf(red), ((EditText) dialog.findViewById(R.id.tvBgRed)).getText().toString());
		// Confirming must apply the colour and dismiss the dialog.
		dialog.findViewById(R.id.about_dialog_left).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void saveStoresSettingsAndSetsAlarmAndReopenShowsThem() {
		MyTaskSetting settings = open();
		((EditText) settings.findViewById(R.id.flagTimeEdit)).setText("10");
		settings.findViewById(R.id.flagBgType_layout).performClick();
		// Item 1 selects skin type 1; under the default skin the background entry shows a toast
		// instead of opening the colour dialog, as the next test shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settings.findViewById(R.id.flagbackg_layout).performClick();
		pickColour(255, 200, 100, 50);
		settings.findViewById(R.id.flagTextColor_layout).performClick();
		// Full alpha with only blue at 255 gives opaque blue, which equals Color.BLUE below.
		pickColour(255, 0, 0, 255);
		settings.findViewById(R.id.setting_btn_ok).performClick();
		assertTrue(settings.isFinishing());

		TaskPreference prefs = new TaskPreference();
		prefs.loadPostitConfig(context);
		assertEquals(10, prefs.iTime);
		assertEquals(1, prefs.iSkinType);
		assertEquals(Color.argb(255, 200, 100, 50), prefs.iBackg);
		assertEquals(Color.BLUE, prefs.iTxtColor);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The interval is in minutes: 10 × 60 × 1000 = 600000 ms between alarms.
		assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Running setUp again clears the statics and colours, as a fresh start would, so reopening
		// must read everything from storage.
		setUp();
		settings = open();
		assertEquals("10", ((EditText) settings.findViewById(R.id.flagTimeEdit)).getText().toString());
		settings.findViewById(R.id.flagBgType_layout).performClick();
		// The skin list marks the saved skin type as its checked row.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		assertEquals(Color.argb(255, 200, 100, 50), GlobalVariable.bgColor);
		assertEquals(Color.BLUE, GlobalVariable.textColor);
	}

	@Test
	public void backgroundUnderImageSkinShowsToastAndBadIntervalOrCancelSavesNothing() {
		MyTaskSetting settings = open();
		settings.findViewById(R.id.flagbackg_layout).performClick();
		// setUp leaves skin type 0, where the background entry refuses with a toast.
		assertEquals("请在透明风格皮肤下设置", WidgetTest.toastText());
		((EditText) settings.findViewById(R.id.flagTimeEdit)).setText("");
		settings.findViewById(R.id.setting_btn_ok).performClick();
		// An empty interval is rejected with a toast, and the activity stays open.
		assertEquals("请输入正确的间隔时间", WidgetTest.toastText());
		assertFalse(settings.isFinishing());
		((EditText) settings.findViewById(R.id.flagTimeEdit)).setText("30");
		settings.findViewById(R.id.setting_btn_cancel).performClick();
		assertTrue(settings.isFinishing());
		TaskPreference prefs = new TaskPreference();
		prefs.loadPostitConfig(context);
		// Cancel throws away the 30 typed above, so the stored interval keeps its default of 5.
		assertEquals(5, prefs.iTime);
	}

	@Test
	public void aboutDialogOpensAndCloses() {
		MyTaskSetting settings = open();
		settings.findViewById(R.id.flagAbout_layout).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.about_dialog_mid).performClick();
		assertFalse(about.isShowing());
	}
}
