/*
 * Signs up for level 3001, checks in at the start and at point 2002, then opens the check-point
 * list from the running race. Each row's name, index and tick are compared as one text, along with
 * the distance shown at the bottom of the list.
 */
package com.sytevel.orienteering.main.run.ot;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sytevel.orienteering.main.run.ot.OtJobSupport.*;
import static org.junit.Assert.assertEquals;

/** From the app's start: the check-point list during a race. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtJobSupport.LegacyGpsStatus.class)
public class CheckPointsInfoJobTest {

    /** Each point of the level in order, the checked ones ticked, and the length of the last leg. */
    @Test
    public void checkPointList() throws Exception {
        MainActivity main = startLoggedIn();
        signUp("1001", "3001");
        walkTo(40.01205, 116.38955);
        OtActivity run = checkInAtStart(startScreen(main));
        walkTo(40.01290, 116.38890);
        walkTo(40.01378, 116.38822);
        reach(run, "2002");

        click(run, R.id.tv_check_point_info);
        CheckPointsInfoActivity info = follow(run, CheckPointsInfoActivity.class);
        ListView lv = info.findViewById(R.id.list);
        // The adapter holds six rows. The loop reads rows 1 to 5 (start, 31, 32, 33, finish); row
        // 0 is not asserted.
        assertEquals(6, lv.getAdapter().getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < 6; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Each row becomes "name index mark", with ✓ when the tick icon is visible and "-"
            // otherwise. The start and the finish show a glyph in the index column instead of a
            // number.
            rows.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_index)).getText()).append(' ')
                    .append(row.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE ? "✓" : "-").append('\n');
        }
        // Only the start and point 31 are ticked, matching the two check-ins made above. Point 31
        // is the one checked as 2002.
        assertEquals("S \ue9ed ✓\n31 1 ✓\n32 2 -\n33 3 -\nF \ue9eb -\n", rows.toString());
        assertEquals("314米", text(info, R.id.tv_bottom));
    }
}
