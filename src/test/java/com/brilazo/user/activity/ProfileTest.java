/*
 * Exercises the profile screen opened from Mine's header and its editors (nickname, signature, the
 * sex and birthday dialogs, and the two-level area picker). Each change is checked on the server's
 * record for uid 1001, in UserInfoHelper's storage, and on the profile and Mine screens still open
 * beneath. openProfile signs in, keeps the MainActivity in main and returns the launched profile,
 * which later tests assert on. mineTab, text, centreColour and rowWithText are shared lookups.
 * Several tests build DatePickerDialog and DatePicker directly to pin down month and year changes,
 * bounds and saved state, and one checks LoadMoreAdapter.setData. Failure paths use takeServerDown
 * or a closed proxy port.
 */
package com.brilazo.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilazo.common.http.HttpClient;
import com.brilazo.common.http.LoadMoreAdapter;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.AppTestCase;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.view.dialog.DatePicker;
import com.brilazo.view.dialog.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The profile screen and its editors, reached from Mine's header, against the API server stand-in. */
public class ProfileTest extends AppTestCase {
    /**
     * Set by openProfile or mineTab; read afterwards to check Mine's header once an edit returns.
     */
    private MainActivity main;

    /** MainActivity on its Mine tab, as a user opens it. */
    static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.design_navigation_view)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Forgets activities queued while Mine opened, so the next startedActivity call sees only
        // what a later tap launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Signs in the seeded user, opens Mine and taps its header. */
    private MyInformationActivity openProfile() throws Exception {
        signIn();
        main = mineTab();
        main.findViewById(R.id.rl_actionbar).performClick();
        return startedActivity(MyInformationActivity.class);
    }

    /**
     * Reads a TextView's text by id; the other test class imports RegisterTest's text instead.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour at the middle of the drawable (an image view's, say), drawn 48 pixels square. */
    static int centreColour(Drawable drawable) {
        // A missing drawable reads as transparent, which fails the alpha-255 check in the avatar
        // wait rather than throwing.
        if (drawable == null) {
            return Color.TRANSPARENT;
        }
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored around the draw so the image view it
        // belongs to keeps its own layout.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        // Pixel (24, 24) is the centre of the 48-square bitmap.
        return bitmap.getPixel(24, 24);
    }

    /** The row of a list (or the view) that shows the text, to tap it. */
    static View rowWithText(View root, String text) {
        // Depth-first search over the view tree, children in order; the first TextView whose whole
        // text matches wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    // Below a RecyclerView the result becomes its direct child, the item view, so
                    // the tap lands on the row; with nested lists the outermost list's row wins.
                    return root instanceof RecyclerView ? ((ViewGroup) root).getChildAt(i) : found;
                }
            }
        }
        // Null when no TextView in the tree has exactly that text.
        return null;
    }

    // ---- one test a job ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsTheStoredUser() throws Exception {
        final MyInformationActivity profile = openProfile();

        assertEquals("省钱小达人", text(profile, R.id.tv_nick));
        assertEquals("每天都在找好券", text(profile, R.id.tv_sign));
        assertEquals("男", text(profile, R.id.tv_sex));
        assertEquals("1990-5-20", text(profile, R.id.tv_birthday));
        // the server's "广东省 深圳市", its admin suffixes dropped
        assertEquals("广东 深圳", text(profile, R.id.tv_address));
        // Fields that have a value are marked selected; unset fields in the next test are not.
        assertTrue(profile.findViewById(R.id.tv_sex).isSelected());
        assertTrue(profile.findViewById(R.id.tv_birthday).isSelected());
        assertTrue(profile.findViewById(R.id.tv_address).isSelected());
        // the avatar from the stored address replaces the placeholder
        final int placeholder = centreColour(ContextCompat.getDrawable(profile, R.mipmap.ic_face_profile));
        final ImageView head = (ImageView) profile.findViewById(R.id.img_head);
        waitUntil("the avatar", () -> Color.alpha(centreColour(head.getDrawable())) == 255
                && centreColour(head.getDrawable()) != placeholder);
    }

    @Test
    public void anAccountWithoutSexBirthdayOrAreaShowsNotSet() throws Exception {
        // an account made by a QQ sign-in has none of the three
        main = mineTab();
        main.findViewById(R.id.rl_actionbar).performClick();
        LoginActivity login = startedActivity(LoginActivity.class);
        login.findViewById(R.id.rl_login_qq).performClick();
        waitUntil("the QQ sign-in", login::isFinishing);
        main.findViewById(R.id.rl_actionbar).performClick();
        MyInformationActivity profile = startedActivity(MyInformationActivity.class);

        assertEquals("QQ测试用户", text(profile, R.id.tv_nick));
        for (int id : new int[]{R.id.tv_sex, R.id.tv_birthday, R.id.tv_address}) {
            assertEquals("未设置", text(profile, id));
            assertFalse(profile.findViewById(id).isSelected());
        }
        // An empty signature falls back to msg_default_sign rather than the not-set text used for
        // the other three fields.
        assertEquals(profile.getString(R.string.msg_default_sign), text(profile, R.id.tv_sign));
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnTheProfileAndMine() throws Exception {
        MyInformationActivity profile = openProfile();
        profile.findViewById(R.id.rl_nick).performClick();
        final MotifyNickNameActivity editor = startedActivity(MotifyNickNameActivity.class);
        // The editor opens filled with the current nickname.
        assertEquals("省钱小达人", ((EditText) editor.findViewById(R.id.edit_input)).getText().toString());

        ((EditText) editor.findViewById(R.id.edit_input)).setText("领券小能手");
        editor.findViewById(R.id.tv_save).performClick();
        waitUntil("the save", editor::isFinishing);

        assertEquals("领券小能手", server.userFields("1001").get("nickname"));
        assertEquals("领券小能手", UserInfoHelper.loadUserInfo(profile).nickname);
        assertEquals("领券小能手", text(profile, R.id.tv_nick));
        assertEquals("领券小能手", text(main, R.id.tv_user_name));
    }

    @Test
    public void nicknameEditorRefusesAListedWordCutsPast30UnitsAndClosesOnAnUnchangedName() throws Exception {
        MyInformationActivity profile = openProfile();
        profile.findViewById(R.id.rl_nick).performClick();
        MotifyNickNameActivity editor = startedActivity(MotifyNickNameActivity.class);
        EditText input = (EditText) editor.findViewById(R.id.edit_input);

        // 15 Chinese characters are 30 GB2312 units; typing a 16th takes it back out
        input.setText("一二三四五六七八九十一二三四五");
        input.setSelection(input.length());
        // Inserting the 16th character at the end would make 32 units, so the input rejects it and
        // the text and its count of 30 stay as they were.
        input.getText().insert(input.length(), "六");
        assertEquals("一二三四五六七八九十一二三四五", input.getText().toString());
        assertEquals(30, AppUtils.getGb2312Length(input.getText().toString()));

        input.setText("官方客服小王");
        editor.findViewById(R.id.tv_save).performClick();
        // The listed word is refused locally with msg_nickname_illegal, and the editor stays open.
        assertEquals(editor.getString(R.string.msg_nickname_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // the name as stored: the screen closes at once, with nothing sent
        input.setText(" 省钱小达人 ");
        editor.findViewById(R.id.tv_save).performClick();
        assertTrue(editor.isFinishing());
        // Idling runs any posted work first, so an upload that slipped through would show on the
        // server before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("省钱小达人", server.userFields("1001").get("nickname"));
        assertEquals("省钱小达人", text(profile, R.id.tv_nick));
    }

    @Test
    public void aNewSignatureIsSavedAndShown() throws Exception {
        MyInformationActivity profile = openProfile();
        // the profile's sign row is hidden; the editor is opened through its start()
        MotifySigureNameActivity.start(profile);
        final MotifySigureNameActivity editor = startedActivity(MotifySigureNameActivity.class);

        ((EditText) editor.findViewById(R.id.edit_input)).setText("好券天天有\n");
        editor.findViewById(R.id.tv_save).performClick();
        waitUntil("the save", editor::isFinishing);

        // The trailing newline is dropped before the signature is sent and stored.
        assertEquals("好券天天有", server.userFields("1001").get("description"));
        assertEquals("好券天天有", UserInfoHelper.loadUserInfo(profile).description);
        assertEquals("好券天天有", text(profile, R.id.tv_sign));
    }

    @Test
    public void aSignatureWithAListedWordIsRefused() throws Exception {
        MyInformationActivity profile = openProfile();
        MotifySigureNameActivity.start(profile);
        MotifySigureNameActivity editor = startedActivity(MotifySigureNameActivity.class);

        ((EditText) editor.findViewById(R.id.edit_input)).setText("有事加微信找我");
        editor.findViewById(R.id.tv_save).performClick();

        assertEquals(editor.getString(R.string.msg_sign_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The refused signature never reached the server, whose description is still the seeded
        // one.
        assertEquals("每天都在找好券", server.userFields("1001").get("description"));
    }

    @Test
    public void aNicknameOrSignatureThatCannotReachTheServerClosesItsProgressDialog() throws Exception {
        MyInformationActivity profile = openProfile();
        profile.findViewById(R.id.rl_nick).performClick();
        MotifyNickNameActivity nickEditor = startedActivity(MotifyNickNameActivity.class);
        MotifySigureNameActivity.start(profile);
        MotifySigureNameActivity signEditor = startedActivity(MotifySigureNameActivity.class);
        // Both editors are open before the outage, so only their saves hit the unreachable server.
        takeServerDown();

        for (Activity editor : new Activity[]{nickEditor, signEditor}) {
            ((EditText) editor.findViewById(R.id.edit_input)).setText("领券小能手");
            // Each failing save shows msg_motify_faild and leaves its editor open.
            tapAndFail(editor, R.id.tv_save, R.string.msg_motify_faild);
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void sexAndBirthdayChosenInTheirDialogsAreStoredShownAndUploaded() throws Exception {
        final MyInformationActivity profile = openProfile();

        profile.findViewById(R.id.rl_sex).performClick();
        AlertDialog sexDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the stored "M" is checked
        assertTrue(((RadioButton) sexDialog.findViewById(R.id.rd_man)).isChecked());
        // Picking a radio button both applies the choice and dismisses the dialog; there is no
        // confirm step.
        sexDialog.findViewById(R.id.rd_woman).performClick();
        assertFalse(sexDialog.isShowing());
        assertEquals("女", text(profile, R.id.tv_sex));
        // Locally the gender is kept in display form, while the server gets "F" below, and its
        // seed value is "M".
        assertEquals("女", UserInfoHelper.loadUserInfo(profile).gender);

        profile.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog birthdayDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // opened on the stored 1990-5-20, its month counted from 0
        assertEquals(1990, birthdayDialog.getDatePicker().getYear());
        // Month is counted from 0, so the stored May reads 4.
        assertEquals(4, birthdayDialog.getDatePicker().getMonth());
        assertEquals(20, birthdayDialog.getDatePicker().getDayOfMonth());
        // Month 9 here is October: after idling runs the callback, the text and stored value are
        // "1992-10-8", with the month shifted by one and no zero padding.
        birthdayDialog.getDatePicker().setDate(1992, 9, 8);
        birthdayDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-10-8", text(profile, R.id.tv_birthday));
        assertEquals("1992-10-8", UserInfoHelper.loadUserInfo(profile).birthday);

        // Both fields upload asynchronously and independently, so the wait needs both to arrive.
        waitUntil("both uploads", () -> "F".equals(server.userFields("1001").get("gender"))
                && "1992-10-8".equals(server.userFields("1001").get("birthday")));
    }

    @Test
    public void aBirthdayGivenToTheDialogIsShownAndKeptUnchanged() {
        final int[] picked = new int[3];
        // The listener copies year, month and day into picked so the date the confirm button
        // delivers can be checked.
        DatePickerDialog dialog = new DatePickerDialog(mineTab(), (view, year, month, day) -> {
            picked[0] = year;
            picked[1] = month;
            picked[2] = day;
        }, 1994, 11, 31);
        assertEquals(Arrays.asList(1994, 11, 31), Arrays.asList(dialog.getDatePicker().getYear(),
                dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth()));
        // the dialog's own state restore hands the picker a January date after that December one
        Bundle state = new Bundle();
        state.putInt("year", 1995);
        state.putInt("month", 0);
        state.putInt("day", 1);
        // Restoring moves the dialog from 31 December 1994 to 1 January 1995; confirming then
        // delivers exactly 1995, 0, 1 through the listener, with the month still 0-based.
        dialog.onRestoreInstanceState(state);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-0-1", picked[0] + "-" + picked[1] + "-" + picked[2]);
    }

    /**
     * Year, 0-based month and day of the picker as one comparable list.
     */
    static List<Integer> date(DatePicker picker) {
        return Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }

    @Test
    public void aBirthdayPickedInAnotherMonthOrYearIsKeptAsPicked() {
        // Starts on 31 January 1995. Going back to 31 December 1994 crosses a year, and moving on
        // to 28 February must not carry the 31st into a month that lacks it.
        DatePicker picker = new DatePickerDialog(mineTab(), null, 1995, 0, 31).getDatePicker();
        // from a January to the December before it, then from a 31st to a February day
        picker.setDate(1994, 11, 31);
        assertEquals(Arrays.asList(1994, 11, 31), date(picker));
        picker.setDate(1995, 1, 28);
        assertEquals(Arrays.asList(1995, 1, 28), date(picker));
    }

    @Test
    public void theBirthdayPickerTakesNewBoundsWithinTheSameYear() {
        DatePicker picker = new DatePickerDialog(mineTab(), null, 1994, 11, 31).getDatePicker();
        Calendar bound = Calendar.getInstance();
        // Clearing the calendar zeroes its time fields, so each bound is midnight of its date;
        // month 5 is June.
        bound.clear();
        bound.set(2100, 5, 30);
        picker.setMaxDate(bound.getTimeInMillis());
        bound.set(1900, 5, 1);
        picker.setMinDate(bound.getTimeInMillis());
        // A date after the maximum is pulled back to it (2100-5-30), and one before the minimum is
        // pulled up to it (1900-5-1).
        picker.init(2100, 11, 1, null);
        assertEquals(Arrays.asList(2100, 5, 30), date(picker));
        picker.init(1900, 0, 1, null);
        assertEquals(Arrays.asList(1900, 5, 1), date(picker));
    }

    @Test
    public void aBirthdayPickerRestoredFromItsStateShowsTheSavedDateInItsCalendarToo() {
        MainActivity activity = mineTab();
        SparseArray<Parcelable> state = new SparseArray<>();
        // State is saved from a picker on 1994-11-31 and restored into one built on 2000-5-15;
        // both pickers come from the same layout, so their view ids match.
        new DatePickerDialog(activity, null, 1994, 11, 31).getDatePicker().saveHierarchyState(state);
        DatePicker restored = new DatePickerDialog(activity, null, 2000, 5, 15).getDatePicker();
        restored.restoreHierarchyState(state);
        Calendar shown = Calendar.getInstance();
        // The inner CalendarView's date must agree with the picker's fields after the restore, not
        // only the fields themselves.
        shown.setTimeInMillis(((CalendarView) restored.findViewById(R.id.calendar_view)).getDate());
        assertEquals(Arrays.asList(1994, 11, 31), date(restored));
        assertEquals(Arrays.asList(1994, 11, 31), Arrays.asList(shown.get(Calendar.YEAR),
                shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void sexAndBirthdayThatFailedToUploadAreSentAtTheNextStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        MyInformationActivity profile = openProfile();

        // the network is down: nothing answers at the proxy, and no open connection is reused
        String proxyPort = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port from the system; closing it at once leaves a known port
        // that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        // Pooled connections are evicted so no request reuses a live connection instead of going
        // through the dead proxy port.
        HttpClient.getInstance(app).getClient().connectionPool().evictAll();
        profile.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rd_woman).performClick();
        profile.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog birthdayDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthdayDialog.getDatePicker().setDate(1992, 9, 8);
        birthdayDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed uploads, the helper's sync flags for sex and birthday read false, and
        // the server still holds the old "M".
        waitUntil("both uploads to fail", () -> !UserInfoHelper.isSexSynced(app) && !UserInfoHelper.isBirthdaySynced(app));
        assertEquals("M", server.userFields("1001").get("gender"));

        // back online, the next start of the app sends both again
        System.setProperty("http.proxyPort", proxyPort);
        // Restoring the proxy and building MainActivity again triggers the resend of both unsynced
        // fields.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("both uploads", () -> "F".equals(server.userFields("1001").get("gender"))
                && "1992-10-8".equals(server.userFields("1001").get("birthday")));
    }

    @Test
    public void anAreaPickedByProvinceThenCityIsUploadedAndShown() throws Exception {
        MyInformationActivity profile = openProfile();
        profile.findViewById(R.id.rl_address).performClick();
        AddressActivity provinces = startedActivity(AddressActivity.class);
        View provinceList = provinces.findViewById(R.id.listview);
        // The first level lists provinces; containsAll is used because the full list is longer
        // than these four.
        assertTrue(shownTexts(provinceList).containsAll(Arrays.asList("北京市", "浙江省", "广东省", "四川省")));

        rowWithText(provinceList, "浙江省").performClick();
        // Tapping a province starts a second AddressActivity that lists only that province's
        // cities.
        final AddressActivity cities = startedActivity(AddressActivity.class);
        View cityList = cities.findViewById(R.id.listview);
        assertEquals(Arrays.asList("杭州市", "宁波市", "温州市"), shownTexts(cityList));
        rowWithText(cityList, "杭州市").performClick();
        waitUntil("the upload", cities::isFinishing);
        // the city's level reports success, which closes the province level too
        shadowOf(provinces).receiveResult(cities.getIntent(), Activity.RESULT_OK, null);

        assertTrue(provinces.isFinishing());
        // The server stores the area as a code, while the profile and local storage hold the names
        // with their suffixes dropped.
        assertEquals("330100", server.userFields("1001").get("area"));
        assertEquals("浙江 杭州", text(profile, R.id.tv_address));
        assertEquals("浙江 杭州", UserInfoHelper.loadUserInfo(profile).area);
    }

    @Test
    public void aListGivenAgainToTheAreaListsAdapterIsKept() {
        // The holder methods are no-ops because only the adapter's data handling is under test.
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<String>(RuntimeEnvironment.getApplication(), null) {
            public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type) {
                return null;
            }

            public void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        List<String> areas = new ArrayList<>(Arrays.asList("北京市", "浙江省"));
        adapter.setData(areas);
        areas.add("广东省");
        // The same list object is handed back after growing; it must still hold all three entries,
        // and the adapter must count three.
        adapter.setData(areas);
        assertEquals(Arrays.asList("北京市", "浙江省", "广东省"), areas);
        assertEquals(3, adapter.getItemCount());
    }
}
