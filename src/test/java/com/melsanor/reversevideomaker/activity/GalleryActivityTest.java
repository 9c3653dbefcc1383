/*
 * Robolectric tests of the gallery screen over real files in the creations folder. Each test
 * starts from two empty .mp4 files with fixed modification dates and a freshly built gallery. It
 * then acts through grid rows, their popup menus and the prompt activity those menus start, and
 * checks both the files on disk and the grid.
 */
package com.melsanor.reversevideomaker.activity;

import static com.melsanor.reversevideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.custom_prompt.CustomPromptUtil;
import com.melsanor.reversevideomaker.utils.AppUtils;
import com.melsanor.reversevideomaker.utils.Constants;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The creations grid, its row menu and selection mode, through the custom prompt. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final File folder = new File(Constants.VIDEO_FOLDER_PATH);
    private File older, newer;
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        // Clears the app folders and earlier broadcast receivers so each test starts with only the
        // two files made here.
        clean();
        folder.mkdirs();
        older = new File(folder, "older.mp4");
        newer = new File(folder, "newer.mp4");
        assertTrue(older.createNewFile() && newer.createNewFile());
        older.setLastModified(1714521600000L); // 1 May 2024
        newer.setLastModified(1748736000000L); // 1 June 2025
        // Built after the files exist, so the gallery's first load already lists them.
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    private GridView grid() {
        return gallery.findViewById(R.id.gridView);
    }

    private View row(int position) {
        // Idling lets the grid lay out its children; getChildAt counts visible rows, which here
        // are all of them.
        idle();
        return grid().getChildAt(position);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Chooses an entry of a row's menu and answers the prompt it opens with its main button. */
    private Activity menu(int position, int item) {
        row(position).findViewById(R.id.videoMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the chosen item, as a tap on the open popup would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Entries that start no activity, such as download, return null; the others return the
        // prompt, built as the host would.
        return shadowOf(gallery).peekNextStartedActivity() == null ? null : follow(gallery);
    }

    @Test
    public void listsVideosNewestFirstWithNamesAndDates() {
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals("newer.mp4", text(row(0), R.id.videoName));
        // The two years differ, so each row's date label is checked against its own file's time
        // whatever the locale's date format.
        assertTrue(text(row(0), R.id.videoDate).contains("2025"));
        assertEquals("older.mp4", text(row(1), R.id.videoName));
        assertTrue(text(row(1), R.id.videoDate).contains("2024"));
    }

    @Test
    public void showsEmptyStateWithoutVideos() {
        clean();
        // Rebuilt after clean removed both files, so the gallery loads an empty folder.
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.noApps).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
    }

    @Test
    public void renamesThroughThePromptKeepingTheExtension() {
        Activity prompt = menu(0, R.id.action_rename);
        EditText name = prompt.findViewById(R.id.edit1);
        // The field shows the name without its extension, which is added back on save.
        assertEquals("newer", name.getText().toString());
        name.setText("holiday");
        prompt.findViewById(R.id.save).performClick();
        idle();
        assertFalse(newer.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        assertEquals("holiday.mp4", text(row(0), R.id.videoName));
    }

    @Test
    public void renamePromptNeedsAName() {
        // Opens the prompt directly rather than through a row, so only its empty-name check is
        // tested.
        CustomPromptUtil.openCustomPrompt(gallery, "clip", ".mp4", "Save", CustomPromptUtil.Gallery_Rename);
        Activity prompt = follow(gallery);
        EditText name = prompt.findViewById(R.id.edit1);
        name.setText("");
        prompt.findViewById(R.id.save).performClick();
        assertEquals("Please Enter Text", name.getError().toString());
        // The prompt stays open after the error.
        assertFalse(prompt.isFinishing());
    }

    @Test
    public void deletesThroughThePrompt() {
        // Delete also opens the prompt, and its save button confirms.
        menu(0, R.id.action_delete).findViewById(R.id.save).performClick();
        idle();
        assertFalse(newer.exists());
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals("older.mp4", text(row(0), R.id.videoName));
    }

    @Test
    public void longPressSelectsRowsToShareAndDelete() {
        // A long press enters selection mode with the pressed row checked, and the checkbox adds
        // the second row.
        row(0).performLongClick();
        row(1).findViewById(R.id.checkbox).performClick();
        gallery.findViewById(R.id.btn_share).performClick();
        // The share goes through a chooser, so the streams sit in the wrapped intent. Reading it
        // also pops it, so the later follow gets the delete prompt.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        gallery.findViewById(R.id.btn_delete).performClick();
        follow(gallery).findViewById(R.id.save).performClick();
        idle();
        assertFalse(newer.exists() || older.exists());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.noApps).getVisibility());
    }

    @Test
    public void downloadCopiesTheVideo() {
        // Null here confirms that download starts no activity.
        assertNull(menu(1, R.id.action_download));
        assertTrue(new File(AppUtils.downloadFile(gallery), "older.mp4").exists());
        // The source stays in place after the copy.
        assertTrue(older.exists());
    }
}
