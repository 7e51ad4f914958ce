/*
 * Robolectric tests of the MapManager list screen. They cover which maps it lists and in what
 * order, what a tap does for supported and unsupported versions, how a long press enters a
 * selection mode with check marks and a remove action, and how back leaves that mode before
 * closing. Each test writes its maps with TestMaps before building the activity, since the list is
 * read at setup. The map folder is cleared first because it outlives a single test.
 */
package com.philips.indoorpositioning.ipcommonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.indoorpositioning.TestMaps;
import com.philips.indoorpositioning.ipcommonui.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
    private MapManager activity;
    private ListView list;

    @Before
    public void noMaps() {
        TestMaps.clear();
    }

    /** "atrium3" writes atrium.ipm as a version-3 map. */
    private void open(String... versioned) throws Exception {
        for (String map : versioned) {
            TestMaps.write(map.substring(0, map.length() - 1), map.charAt(map.length() - 1) - '0');
        }
        activity = Robolectric.buildActivity(MapManager.class).setup().get();
        list = activity.findViewById(Ids.list);
    }

    private String name(int position) {
        return ((IndoorMap) list.getAdapter().getItem(position)).getMapName();
    }

    /**
     * Fills a fresh menu each time through onCreateOptionsMenu, so the answer reflects the
     * activity's current mode.
     */
    private boolean hasRemoveAction() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(Ids.action_remove) != null;
    }

    /**
     * Calls the long-press listener directly with no view. populateItems then lays the rows out
     * again so getChildAt sees the changed check marks.
     */
    private void longPress(int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        shadowOf(list).populateItems();
    }

    @Test
    public void tapSelectsVersion3MapsOnlyAndCloses() throws Exception {
        open("atrium3", "old2");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("atrium", name(0));
        assertEquals(View.GONE, activity.findViewById(Ids.emptyView).getVisibility());

        // Position 1 is the version-2 map. The tap shows an unsupported-map error with no OK
        // button, keeps the screen open and leaves the selection unset.
        shadowOf(list).performItemClick(1);
        Dialog unsupported = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(UiResourceIds.error_unsupported_map),
                ((TextView) unsupported.findViewById(Ids.message)).getText().toString());
        assertEquals(View.GONE, unsupported.findViewById(Ids.ok).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals("", new AppPreferences(activity).getSelectedMap());

        shadowOf(list).performItemClick(0);
        assertEquals("atrium", new AppPreferences(activity).getSelectedMap());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeDeletesCheckedMapsAndMovesTheSelectionOffThem() throws Exception {
        open("a3", "b3", "c3");
        AppPreferences preferences = new AppPreferences(activity);
        preferences.setSelectedMap("b");
        assertFalse(hasRemoveAction());

        // Long-pressing b, the selected map, checks it and enters selection mode.
        longPress(1);
        assertTrue(hasRemoveAction());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(Ids.check).getVisibility());
        shadowOf(activity).clickMenuItem(Ids.action_remove);
        assertEquals(activity.getString(UiResourceIds.deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(TestMaps.dir(), "b.ipm").exists());
        assertEquals(2, list.getAdapter().getCount());
        // With b gone the list is a, c, and the selection moves to a.
        assertEquals("a", preferences.getSelectedMap());
        assertFalse(hasRemoveAction());

        // A removed map that isn't the selected one leaves the selection alone.
        longPress(1);
        shadowOf(activity).clickMenuItem(Ids.action_remove);
        assertEquals("a", preferences.getSelectedMap());
        assertEquals("a", name(0));

        // Nothing left: the selection is cleared and the hint shows.
        longPress(0);
        shadowOf(activity).clickMenuItem(Ids.action_remove);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", preferences.getSelectedMap());
        assertEquals(View.VISIBLE, activity.findViewById(Ids.emptyView).getVisibility());
    }

    @Test
    public void backLeavesSelectionModeFirst() throws Exception {
        open("a3", "b3");
        longPress(0);
        // In selection mode a tap checks a map instead of selecting it.
        shadowOf(list).performItemClick(1);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(hasRemoveAction());
        shadowOf(list).populateItems();
        // Unchecked rows keep their space as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(Ids.check).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
