/*
 * Tests of the NoteTable queries behind the notebook screens. Notes are stored against the
 * signed-in user set through SPUserUtil. Each note is dated by day() and summed by money type over
 * day ranges, by month of a year, and by day within a month.
 */
package com.garlerel.zjjk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlerel.zjjk.bean.Note;
import com.garlerel.zjjk.bean.NoteAdayInfo;
import com.garlerel.zjjk.bean.NoteAmonthInfo;
import com.garlerel.zjjk.util.DateUtil;
import com.garlerel.zjjk.util.SPUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The period sums the notebook screens rest on: notes kept at midnight against inclusive ranges. */
@RunWith(RobolectricTestRunner.class)
public class NoteTableTest {

    private static long day(String day) {
        // A note's time and every range bound both come from here, so a note on a range's last day
        // equals that bound.
        return DateUtil.convertStrTime2Long(day, DateUtil.PATTERN_1);
    }

    private static void note(String day, int moneyType, double money) {
        Note n = new Note();
        n.time = day(day);
        n.moneyType = moneyType;
        n.money = money;
        NoteTable.addNote(n);
    }

    @Test
    public void deletingTheDatabaseDropsTheCurrentUsersNotes() throws Exception {
        SPUserUtil.setEnterpriseId("1001");
        SPUserUtil.setUserName("driver1");
        // a helper of an earlier test keeps that test's application: built anew for this one
        Field helpers = DBHelper.class.getDeclaredField("dbHelperMap");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        note("2024-03-01", 0, 5);
        assertTrue(DBHelper.getInstance().deleteDatabase());
        // After a successful delete, a query for the same day finds no notes.
        assertEquals(0, NoteTable.getNotesOfDay(day("2024-03-01")).size());
    }

    @Test
    public void notesOnTheEdgesOfAWeekOrMonthCountInItAndNotInTheNext() {
        SPUserUtil.setEnterpriseId("1001");
        SPUserUtil.setUserName("driver1");
        // Closing the helper and emptying "note" keeps rows from other tests out of these sums.
        DBHelper.getInstance().close();
        DBHelper.getInstance().delete("note", null, null);
        note("2024-01-31", 0, 2.5);
        note("2024-02-29", 1, 10);
        note("2024-03-01", 0, 5);
        note("2024-03-03", 1, 1);

        // the week of 2024-02-29 as Act_Note takes it: its first and last days at midnight
        assertEquals(11f, NoteTable.getMoneyByMoneyType(day("2024-02-26"), day("2024-03-03"), 1), 0);
        List<NoteAmonthInfo> months = NoteTable.getEveryMonthCollect(2024);
        // Only months with notes appear, January to March, so index 1 is February.
        assertEquals(3, months.size());
        assertEquals(2, months.get(1).getMonth());
        assertEquals(10f, months.get(1).getIncome(), 0);
        assertEquals(0f, months.get(1).getExpend(), 0);
        // March: income 1 minus expense 5 gives -4.
        assertEquals(-4f, months.get(2).getBalance(), 0);
        long[] feb = DateUtil.getMonthStartAndEndLong(2024, 2);
        List<NoteAdayInfo> days = NoteTable.getDayMoneyCountByTime(feb[0], feb[1]);
        // The February range holds only the note of the 29th, which exists because 2024 is a leap
        // year. The note of 03-01 falls outside it.
        assertEquals(1, days.size());
        assertEquals("29", days.get(0).getDateNum());
        assertEquals("周四", days.get(0).getWeekDay());
        assertEquals(10f, days.get(0).getBalanceAll(), 0);
    }
}
