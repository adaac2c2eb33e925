/*
 * Checks the app's smaller screens by launching them on the inherited phone, which keeps an
 * activity stack as Android does, and clicking their views. It covers the menu with and without an
 * aid, the help tabs and pages, the rename form and its stored names, the about texts, and the
 * test screens with their circular seek bar. Each click's resulting activity is compared by class,
 * so a test fails if a screen opens anything other than what is expected.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.ear.ble.com.view.CircularSeekBar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbebex.ble.blue.R;

import org.junit.Test;

public class ScreensTest extends AppTest {
    @Test
    public void menuWithoutAnAidGreysTrimmingAndOpensTheOtherEntries() {
        Activity menu = phone.launch(MenuActivity.class);
        // With no aid, the trimming title is drawn in circle_color and the fifth entry is hidden.
        // The first entry then leaves the menu itself on top instead of opening trimming.
        assertEquals(menu.getColor(R.color.circle_color), ((TextView) menu.findViewById(R.id.trimming_title)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.menu_layout_5).getVisibility());
        assertTrue(click(menu, R.id.menu_layout_1) == menu);
        assertTrue(click(menu, R.id.menu_layout_2) instanceof BatteryActivity);
        // Each opened screen is finished by hand, and settle pops it so that the menu is back on
        // top before the next click.
        phone.top().finish();
        assertTrue(click(phone.settle(), R.id.menu_layout_3) instanceof HelpActivity);
        phone.top().finish();
        click(phone.settle(), R.id.menu_layout_4);
        // The fourth entry finishes the menu itself, which empties the stack, so top gives null.
        assertNull(phone.top());

        // With the service field cleared and the menu launched again, the title must still be
        // greyed when there is no service at all, not only when no aid is connected.
        app.m_blueService = null;
        menu = phone.launch(MenuActivity.class);
        assertEquals(menu.getColor(R.color.circle_color), ((TextView) menu.findViewById(R.id.trimming_title)).getCurrentTextColor());
    }

    @Test
    public void menuWithAnAidOpensTrimming() {
        home(aid(1), null);
        Activity menu = click(phone.top(), R.id.menu_button);
        // With aid 1 passed to home, the same first entry now opens TrimmingAvtivity instead of
        // leaving the menu on top.
        assertTrue(click(menu, R.id.menu_layout_1) instanceof TrimmingAvtivity);
    }

    @Test
    public void helpTabsAndPagesKeepInStep() {
        Activity help = phone.launch(HelpActivity.class);
        ViewPager pager = help.findViewById(R.id.view_pager);
        RadioGroup tabs = help.findViewById(R.id.main_tab_RadioGroup);
        // The 21 pages fall under the tabs in ranges that work both ways: the third tab shows page
        // 7, page 16 checks the fifth tab, and the last page, 20, checks the seventh.
        assertEquals(21, pager.getAdapter().getCount());
        click(help, R.id.button3);
        assertEquals(7, pager.getCurrentItem());
        pager.setCurrentItem(16);
        assertEquals(R.id.button5, tabs.getCheckedRadioButtonId());
        pager.setCurrentItem(20);
        assertEquals(R.id.button7, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void renameSavesNamesAndAnEmptyFieldKeepsTheOldOne() {
        SharedPreferences names = app.getSharedPreferences("userdata", 0);
        // p2 is stored beforehand and its field is left alone, so saving must keep Office rather
        // than overwrite it; p3 must stay absent, so an untouched field writes no key.
        names.edit().putString("p2", "Office").commit();
        Activity rename = phone.launch(RenameActivity.class);
        ((EditText) rename.findViewById(R.id.edit_p1)).setText("Music");
        click(rename, R.id.save_button);
        // Save finishes the form; the names are then read from the preferences, not from the
        // screen.
        assertTrue(rename.isFinishing());
        assertEquals("Music", names.getString("p1", null));
        assertEquals("Office", names.getString("p2", null));
        assertFalse(names.contains("p3"));
    }

    @Test
    public void aboutShowsVersionAndReleaseDate() {
        Activity about = phone.launch(AboutActivity.class);
        assertEquals("TIMBRE V1.0", text(about, R.id.version_1));
        assertEquals("1.0", text(about, R.id.version_2));
        assertEquals("2018-06-01", text(about, R.id.date));
    }

    @Test
    public void testScreensOpenAndTheSeekBarTakesATouch() {
        // Test is written in full because the simple name is taken by the imported JUnit
        // annotation; this is the app's activity in this package.
        assertFalse(phone.launch(com.pelbebex.orange.timbre.Test.class).isFinishing());
        CircularSeekBar seekBar = phone.launch(TestActivity.class).findViewById(R.id.circular_seek_bar);
        seekBar.setMax(15);
        // With a maximum of 15, the touch given to touchRing as 180 must leave progress 8; if 180
        // is half a turn, that is 7.5 of 15, which the bar must turn into 8.
        touchRing(seekBar, 180);
        assertEquals(8, seekBar.getProgress());
    }
}
