/*
 * Checks the trimming screen, reached through home, the menu button and the first menu entry. It
 * covers the keypad that reveals the bands, the frame each band button writes and the value it
 * stores, and how the right ear follows the left when both are connected. A trim frame reads 0x55,
 * 0x22, length 2, channel, value, then a last byte equal to their sum.
 */
package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.ear.ble.com.until.BlueDatabase;
import android.ear.ble.com.view.ProgressView;
import android.view.View;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;

public class TrimmingTest extends AppTest {
    private Activity trimming(HearingAid left, HearingAid right) {
        home(left, right);
        // The inner click opens the menu from the home screen, and the outer one opens its first
        // entry.
        return click(click(phone.top(), R.id.menu_button), R.id.menu_layout_1);
    }

    @Test
    public void keypadOpensTheBandsAndLowUpWritesTheMappedTrim() {
        HearingAid left = aid(1);
        Activity trimming = trimming(left, null);
        assertEquals(View.GONE, trimming.findViewById(R.id.main_layout).getVisibility());
        for (int i = 0; i < 6; i++) {
            // The bands stay GONE until key_1 has been pressed six times.
            click(trimming, R.id.key_1);
        }
        assertEquals(View.VISIBLE, trimming.findViewById(R.id.main_layout).getVisibility());

        click(trimming, R.id.trimming_up_one);
        // Up on band one writes value 2 on channel 0, with 0x22 + 2 + 0 + 2 = 0x26. The database
        // keeps value1 as 1 and the bar shows 0.25, so the value sent, the value stored and the
        // share drawn all differ.
        assertEquals("55 22 02 00 02 26", last(left));
        assertEquals(2, left.trims[0]);
        assertEquals("1", BlueDatabase.getInstance(app).getTrimValue(left.address).get("value1"));
        assertEquals(0.25f, ((ProgressView) trimming.findViewById(R.id.progress_one_right)).getProgress(), 0.001f);
    }

    @Test
    public void outputBandWritesChannelTwoAndStoresTheOutput() {
        HearingAid left = aid(1);
        Activity trimming = trimming(left, null);
        click(trimming, R.id.trimming_up_three);
        // Band three writes channel 2 with value 0. That 0 must also be the output in the
        // service's data and be stored as value3.
        assertEquals("55 22 02 02 00 26", last(left));
        assertEquals(0, app.m_blueService.getBleData(left.address).getOutPut());
        assertEquals("0", BlueDatabase.getInstance(app).getTrimValue(left.address).get("value3"));
    }

    @Test
    public void bothEarsTrimTheRightASecondAfterTheLeft() throws Exception {
        HearingAid left = aid(1);
        HearingAid right = aid(2);
        Activity trimming = trimming(left, right);
        click(trimming, R.id.trimming_up_one);
        assertEquals("55 22 02 00 02 26", last(left));
        // Right after the click the right aid is untouched; 1600 ms is past the one-second delay,
        // after which it gets the same frame.
        assertEquals(0, right.trims[0]);
        waitMillis(1600);
        assertEquals("55 22 02 00 02 26", last(right));
    }

    /** Presses the band's button in both-ears mode: the right ear follows once the main thread runs. */
    private String rightFollows(Activity trimming, int button, HearingAid right) throws Exception {
        click(trimming, button);
        int sent = right.received.size();
        // During a real 1300 ms sleep the right aid's count must not grow. Its frame therefore
        // waits on the main looper, and comes only once waitMillis(0) runs.
        Thread.sleep(1300);
        assertEquals(sent, right.received.size());
        waitMillis(0);
        return last(right);
    }

    @Test
    public void modeFourShowsEveryBandAndTheRightFollowsOnTheMainThread() throws Exception {
        HearingAid left = aid(1);
        HearingAid right = aid(2);
        left.mode = 4;
        right.mode = 4;
        Activity trimming = trimming(left, right);
        assertEquals(View.VISIBLE, trimming.findViewById(R.id.trimming_layout_three).getVisibility());
        assertEquals(View.VISIBLE, trimming.findViewById(R.id.trimming_layout_four).getVisibility());

        // The last bytes are 0x22+2+2+2 = 0x28, 0x22+2+3+2 = 0x29 and 0x22+2+3+0 = 0x27. Down on
        // band four takes channel 3 from 2 back to 0.
        assertEquals("55 22 02 02 02 28", rightFollows(trimming, R.id.trimming_up_three, right));
        assertEquals("55 22 02 03 02 29", rightFollows(trimming, R.id.trimming_up_four, right));
        assertEquals("55 22 02 03 00 27", rightFollows(trimming, R.id.trimming_down_four, right));
    }
}
