/*
 * Tests the driver's notebook screens against the real NoteTable: the summary, adding and editing
 * a note, the month bills and the year ledger. No server is involved. Before each test the user is
 * set in preferences and the note table is emptied through DBHelper, and note() writes the rows
 * each test starts from. Day strings are in DateUtil.PATTERN_1, which the substring arithmetic
 * treats as year-month-day separated by dashes. The helpers build screens from recorded intents
 * and pick list rows through freshly built adapter views.
 */
package com.garlerel.zjjk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Note;
import com.garlerel.zjjk.db.DBHelper;
import com.garlerel.zjjk.db.NoteTable;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.DisplayUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 13, jobs 1-4: the driver's notebook. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    /**
     * Computed once per test instance, so all notes and assertions in a test use the same day.
     */
    private final String today = DateUtil.getTodayTime(DateUtil.PATTERN_1);
    /** Another day of this month. */
    private final String otherDay = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01");

    @Before
    public void driverWithEmptyNotebook() {
        SPUserUtil.setEnterpriseId("1001");
        SPUserUtil.setUserName("driver1");
        // the per-user helper outlives a test's application: drop its handle and its rows
        DBHelper.getInstance().close();
        DBHelper.getInstance().delete("note", null, null);
    }

    /**
     * moneyType 1 counts as income and 0 as expense, as the balance 200 - 50.5 = 149.5 in the
     * summary test shows.
     */
    static void note(String day, int moneyType, String category, double money, String remark) {
        Note n = new Note();
        n.time = DateUtil.convertStrTime2Long(day, DateUtil.PATTERN_1);
        n.moneyType = moneyType;
        n.moneyDetialType = category;
        n.money = money;
        n.details = remark;
        NoteTable.addNote(n);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void pick(ListView lv, int position) {
        // Builds a fresh row with getView instead of relying on laid-out children, so it also
        // works on lists that were never laid out.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    static ListView latestDialogList() {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.simpleTextLV);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void summaryShowsTodayWeekAndMonthAndTheMonthsBalance() {
        note(today, 1, "工资", 200, "");
        note(today, 0, "餐费", 50.5, "午饭");
        // A note on the same day one year earlier must count in none of the totals: every figure
        // leaves out the 999.
        note((Integer.parseInt(today.substring(0, 4)) - 1) + today.substring(4), 1, "奖金", 999, "");

        Act_Note act = Robolectric.buildActivity(Act_Note.class).setup().get();

        assertEquals("我的记账本", text(act, R.id.title_tv));
        assertEquals("收入:￥200.0", text(act, R.id.today_income));
        assertEquals("支出:￥50.5", text(act, R.id.today_expend));
        assertEquals("收入:￥200.0", text(act, R.id.week_income));
        assertEquals("支出:￥50.5", text(act, R.id.week_expend));
        assertEquals("收入:￥200.0", text(act, R.id.month_income));
        assertEquals("支出:￥50.5", text(act, R.id.month_expend));
        assertEquals("收入总额:  ￥200.0", text(act, R.id.income_all));
        assertEquals("支出总额:  ￥50.5", text(act, R.id.expend_all));
        assertEquals("余        额:  ￥149.5", text(act, R.id.balance_all));
        assertEquals(today.replace('-', '.'), text(act, R.id.note_date));
        // The bar height is dip2px(100) scaled by expense over income, 50.5 / 200 = 0.2525 of it,
        // truncated to an int.
        assertEquals((int) (DisplayUtil.dip2px(100) * 50.5f / 200),
                act.findViewById(R.id.note_histogram).getLayoutParams().height);
    }

    @Test
    public void addRefusesANonPositiveAmountThenSavesClearsAndTheSummaryFollows() {
        Act_Note summary = Robolectric.buildActivity(Act_Note.class).setup().get();
        tap(summary, R.id.note_add_btn);
        Act_NoteAdd add = next(summary, Act_NoteAdd.class);
        assertEquals("记一笔", text(add, R.id.title_tv));
        assertEquals(today, text(add, R.id.add_time));

        ((TextView) add.findViewById(R.id.add_money)).setText("0");
        tap(add, R.id.add_save_btn);
        assertEquals("金额不能小于0", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.add_money)).setText(".");
        add.findViewById(R.id.add_money).clearAnimation();
        add.findViewById(R.id.add_save_btn).performClick();
        assertNotNull(add.findViewById(R.id.add_money).getAnimation()); // shaken, nothing stored

        ((TextView) add.findViewById(R.id.add_money)).setText("88.5");
        tap(add, R.id.add_moneytype);
        // Position 1 of the type list selects income; the category list then offers that type's
        // categories, and position 1 of it is chosen.
        pick(latestDialogList(), 1);
        tap(add, R.id.add_type);
        pick(latestDialogList(), 1);
        assertEquals("收入", text(add, R.id.add_moneytype));
        assertEquals("奖金", text(add, R.id.add_type));
        tap(add, R.id.add_time);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(Integer.parseInt(otherDay.substring(8)));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(otherDay, text(add, R.id.add_time));
        ((TextView) add.findViewById(R.id.add_details)).setText("发奖金");
        tap(add, R.id.add_save_btn);

        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // A successful save resets the form: empty amount, expense type, empty category and
        // today's date.
        assertEquals("", text(add, R.id.add_money));
        assertEquals("支出", text(add, R.id.add_moneytype));
        assertEquals("", text(add, R.id.add_type));
        assertEquals(today, text(add, R.id.add_time));
        long day = DateUtil.convertStrTime2Long(otherDay, DateUtil.PATTERN_1);
        List<Note> stored = NoteTable.getNotesOfDay(day);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).moneyType);
        assertEquals("奖金", stored.get(0).moneyDetialType);
        assertEquals(88.5, stored.get(0).money, 1e-9);
        assertEquals("发奖金", stored.get(0).details);
        // The summary screen, still alive behind, shows the new 88.5 in the month's income, while
        // today's income stays at 0 because the note falls on otherDay.
        assertEquals("收入:￥88.5", text(summary, R.id.month_income));
        assertEquals("收入:￥0.0", text(summary, R.id.today_income));
    }

    @Test
    public void monthBillsDayByDayAndANoteEditedFromThem() {
        note(today, 0, "餐费", 3.14, "午饭");
        note(today, 1, "补贴", 100, "");
        note(otherDay, 0, "住宿", 20, "");
        Act_Note summary = Robolectric.buildActivity(Act_Note.class).setup().get();
        tap(summary, R.id.lay_month);
        Act_NoteDetails details = next(summary, Act_NoteDetails.class);

        assertEquals("本月账单", text(details, R.id.title_tv));
        // Month totals: income 100, expenses 3.14 + 20 = 23.14, balance 76.86; today's own row
        // shows 100 - 3.14 = 96.86.
        assertEquals("￥100.0", text(details, R.id.details_income_all));
        assertEquals("￥23.14", text(details, R.id.details_expend_all));
        assertEquals("￥76.86", text(details, R.id.details_balance_all));
        ListView days = details.findViewById(R.id.noteLV);
        assertEquals(2, days.getAdapter().getCount());
        // Day rows follow date order, and the dashed day strings compare in the same order as the
        // dates, so this picks today's row index.
        boolean todayFirst = today.compareTo(otherDay) < 0;
        View todayRow = days.getAdapter().getView(todayFirst ? 0 : 1, null, days);
        assertEquals(today.substring(8), text(todayRow, R.id.dateTV));
        assertEquals(DateUtil.getWeekDay(System.currentTimeMillis()), text(todayRow, R.id.weekdayTV));
        assertEquals("结余:96.86", text(todayRow, R.id.balanceTV));
        ListView todayNotes = todayRow.findViewById(R.id.noteLV);
        View lunch = todayNotes.getAdapter().getView(0, null, todayNotes);
        assertEquals("餐费", text(lunch, R.id.typeTV));
        assertEquals("3.14", text(lunch, R.id.moneyTV));

        // Picking a note opens the add screen in edit mode, filled with that note's values.
        pick(todayNotes, 0);
        Act_NoteAdd edit = next(details, Act_NoteAdd.class);
        assertEquals("记一笔(修改)", text(edit, R.id.title_tv));
        assertEquals("3.14", text(edit, R.id.add_money));
        assertEquals("支出", text(edit, R.id.add_moneytype));
        assertEquals("餐费", text(edit, R.id.add_type));
        ((TextView) edit.findViewById(R.id.add_money)).setText("30");
        tap(edit, R.id.add_save_btn);

        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The details screen started the edit for a result; delivering RESULT_OK makes it reload,
        // giving expenses of 30 + 20 = 50.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertEquals("￥50.0", text(details, R.id.details_expend_all));
        List<Note> todays = NoteTable.getNotesOfDay(DateUtil.convertStrTime2Long(today, DateUtil.PATTERN_1));
        assertEquals(2, todays.size());
        // The edit changed the amount in place and kept the remark; today still holds two notes.
        assertEquals(30, todays.get(0).money, 1e-9);
        assertEquals("午饭", todays.get(0).details);
    }

    @Test
    public void yearLedgerListsMonthsWithNotesTheirDaysAndTheYearsToPick() {
        // The ledger opens on the latest year that has notes, with one group per month that has
        // notes. Totals: income 500, expenses 120.5 + 30 = 150.5, balance 349.5. The first month
        // group shows 500 - 120.5 = 379.5.
        note("2022-03-05", 0, "出行", 10, "");
        note("2024-07-10", 1, "工资", 500, "");
        note("2024-07-20", 0, "住宿", 120.5, "");
        note("2024-09-01", 0, "烟钱", 30, "");

        Act_NoteYearDetails ledger = Robolectric.buildActivity(Act_NoteYearDetails.class).setup().get();
        assertEquals("2024年流水账", text(ledger, R.id.title_tv));
        assertEquals("￥500.0", text(ledger, R.id.details_income_all));
        assertEquals("￥150.5", text(ledger, R.id.details_expend_all));
        assertEquals("￥349.5", text(ledger, R.id.details_balance_all));
        ExpandableListView months = ledger.findViewById(R.id.noteELV);
        assertEquals(2, months.getExpandableListAdapter().getGroupCount());
        View july = months.getExpandableListAdapter().getGroupView(0, false, null, months);
        assertEquals("07", text(july, R.id.monthTV));
        assertEquals("500.0", text(july, R.id.incomeTV));
        assertEquals("120.5", text(july, R.id.expandTV));
        assertEquals("379.5", text(july, R.id.balanceTV));

        // Clicking a group expands it; its child holds a list with one row per day that has notes.
        months.performItemClick(july, 0, 0);
        idle();
        assertTrue(months.isGroupExpanded(0));
        View child = months.getExpandableListAdapter().getChildView(0, 0, true, null, months);
        ListView julyDays = child.findViewById(R.id.noteLV);
        assertEquals(2, julyDays.getAdapter().getCount());
        assertEquals("20/周六", text(julyDays.getAdapter().getView(1, null, julyDays), R.id.dateTV));
        pick(julyDays, 1);
        Intent day = shadowOf(ledger).getNextStartedActivity();
        assertEquals(Act_NoteDetails.class.getName(), day.getComponent().getClassName());
        assertEquals(Act_NoteDetails.TYPE_SOME_DAY, day.getIntExtra("type", 0));
        long d = DateUtil.convertStrTime2Long("2024-07-20", DateUtil.PATTERN_1);
        // A day row opens the details screen as TYPE_SOME_DAY, with a time array holding that
        // day's start twice, a range that begins and ends on the same day.
        assertArrayEquals(new long[] { d, d }, day.getLongArrayExtra("time"));

        tap(ledger, R.id.right_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = popup.getContentView().findViewById(R.id.simpleTextLV);
        // The year popup lists every year from the earliest note's year to the latest, including a
        // year with no notes, so position 0 switches the ledger to the earliest year and its
        // single month.
        assertEquals(3, years.getAdapter().getCount());
        assertEquals("2023", years.getAdapter().getItem(1));
        pick(years, 0);
        assertEquals("2022年流水账", text(ledger, R.id.title_tv));
        assertEquals(1, months.getExpandableListAdapter().getGroupCount());
        assertEquals("03", text(months.getExpandableListAdapter().getGroupView(0, false, null, months), R.id.monthTV));
    }
}
