package com.pelbebex.orange.timbre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelbebex.ble.blue.R;

import hearingaid.HearingAid;

import org.junit.Test;

public class SearchTest extends AppTest {
    @Test
    public void tapConnectsAidAndUnknownSideOpensSetting() {
        HearingAid aid = aid(1);
        SearchActivity search = (SearchActivity) phone.launch(HomeActivity.class);
        ListView list = search.findViewById(R.id.device_list);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        assertTrue(phone.settle() instanceof SettingActivity);
        assertTrue(aid.isConnected());
        assertEquals("55 25 00 25", last(aid));
    }
}
