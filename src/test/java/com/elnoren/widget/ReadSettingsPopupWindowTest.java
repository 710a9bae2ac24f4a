/*
 * Exercises the reader's display settings popups under Robolectric. Each step clicks a settings
 * button, takes one control from the newest popup window through popup, acts on it, and checks the
 * reader's BookReaderConfig, the system screen-off timeout or the window brightness. Each test
 * then finishes the reader and reopens the same book by its id, so the later asserts pass only if
 * the values were stored and read back on the next opening.
 */
package com.elnoren.widget;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.reader.bookreader.BookReaderConfig;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.CurlPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A fixed 360 by 640 dp screen gives the book view the same size, and so the same page layout, on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadSettingsPopupWindowTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Only the latest popup window is searched, so each lookup must follow its own button click;
     * an id name the popup lacks gives null, which the caller then uses and throws on.
     */
    private static View popup(ReaderEx4Phone reader, View button, String id) {
        button.performClick();
        // Running the main looper's queued tasks lets the click finish showing the popup before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(Res.getId(reader, id));
    }

    @Test
    public void epubDisplaySettingsApplyAndAreKeptForTheNextOpening() throws Exception {
        android.content.Intent intent = Books.shelve(Books.EPUB, Books.epub(dir.getRoot()), Book.Book_Type_Epub);
        ReaderEx4Phone reader = Books.open(intent);
        BookReaderInfo info = reader.getBookReaderInfo();
        View settings = reader.mReaderTopBar.btn_read_settings;

        popup(reader, settings, "btn_rm_night").performClick();
        waitFor(() -> Books.loaded(reader));
        assertEquals(1, info.mBookReaderConfig.getReadMode());
        // PageShowMode keeps the background colour in a private field, read here by reflection;
        // black means night mode reached the current page mode.
        java.lang.reflect.Field bg = com.elnoren.reader.bookreader.PageShowMode.class.getDeclaredField("mBgColor");
        bg.setAccessible(true);
        assertEquals(Color.BLACK, bg.get(reader.mBookView.getPageMode()));

        ListView modes = (ListView) popup(reader, settings, "page_mode");
        modes.performItemClick(null, 1, 1);
        assertTrue(reader.mBookView.getPageMode() instanceof CurlPage);

        ListView screenOff = (ListView) popup(reader, settings, "screen_close_mode");
        // The third row is ten minutes, 10 * 60 * 1000 = 600000 ms, written to the system setting
        // and kept in the config as mode 2.
        screenOff.performItemClick(null, 2, 2);
        assertEquals(10 * 60 * 1000, Settings.System.getInt(reader.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        SeekBar light = (SeekBar) popup(reader, settings, "sb_light_adjust_night");
        // The listener is called directly, as for a user's move; the asserts pair progress 51 with
        // brightness 0.2 and, in the PDZ test, 204 with 0.8, that is progress / 255.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 51, true);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.01f);

        // Larger text needs more pages, so the wait ends only once the page count has risen past
        // this value and loading is done.
        int pages = info.mTotalPage;
        popup(reader, settings, "btn_zoom_in").performClick();
        waitFor(() -> info.mTotalPage > pages && Books.loaded(reader));
        assertEquals(125, BookReaderInfo.epubParser.getZoomRatio());

        reader.finish();
        // openIntent names only the book's id, so the new reader starts from what was stored for
        // it.
        ReaderEx4Phone again = Books.open(Books.openIntent(Books.EPUB));
        BookReaderConfig config = again.getBookReaderInfo().mBookReaderConfig;
        assertEquals(1, config.getReadMode());
        assertEquals(2, config.getScreenCloseMode());
        assertEquals(51, config.getAlpha());
        assertTrue(again.mBookView.getPageMode() instanceof CurlPage);
        assertEquals(125, BookReaderInfo.epubParser.getZoomRatio());
    }

    @Test
    public void pdzSettingsBrightnessAndOrientationAreKept() throws Exception {
        ReaderEx4Phone reader = Books.open(Books.shelve(Books.PDZ, Books.pdz(dir.getRoot()), Book.Book_Type_Pdz));
        BookReaderConfig config = reader.getBookReaderInfo().mBookReaderConfig;
        // In the PDZ popup the five-minute choice is screen-close mode 1, that is 300000 ms.
        popup(reader, reader.mReaderBottomBar.ibtn_read_pdf_settings, "rb_screen_close_time_5m").performClick();
        assertEquals(1, config.getScreenCloseMode());
        assertEquals(5 * 60 * 1000, Settings.System.getInt(reader.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        SeekBar light = (SeekBar) popup(reader, reader.mReaderBottomBar.ibtn_read_lightness, "sb_lightness");
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 204, true);
        assertEquals(204, config.getAlpha());
        assertEquals(0.8f, reader.getWindow().getAttributes().screenBrightness, 0.01f);

        // The orientation button requests landscape (0 is
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), which the reopened reader must request
        // again.
        reader.mReaderBottomBar.ibtn_read_pdf_orientation.performClick();
        reader.finish();
        ReaderEx4Phone again = Books.open(Books.openIntent(Books.PDZ));
        assertEquals(0, again.getRequestedOrientation());
        assertEquals(0.8f, again.getWindow().getAttributes().screenBrightness, 0.01f);
    }
}
