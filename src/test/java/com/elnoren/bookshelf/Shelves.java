/*
 * Opens the BookShelf activity under Robolectric and reads its book grid. open() first hands
 * DownloadService's binder to the shadow application, then sets the activity up with its title
 * extra and drains the main looper. cells() and cell() force a layout of the grid so that its
 * children exist, then pick out the BookView cells.
 */
package com.elnoren.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.elnoren.download.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Opening the shelf screen as its channel does, with the host's part Robolectric leaves to tests. */
public class Shelves {

    /** Android binds DownloadService for the shelf; Robolectric needs it told which binder to hand on. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // Any bindService for this intent now connects to this component, with the created
        // service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadService.class), service.onBind(intent));
    }

    public static ActivityController<BookShelf> open() {
        // Done before setup() so that a bind made while the activity starts already finds the
        // binder.
        bindDownloadService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookShelf.class).putExtra("title", "My bookshelf");
        ActivityController<BookShelf> c = Robolectric.buildActivity(BookShelf.class, intent).setup();
        idle();
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid's book cells, laid out. */
    public static List<BookView> cells(BookShelf shelf) {
        GridView grid = (GridView) shelf.findViewById(R.id.gvBooks);
        // Until the grid is measured and laid out it has no children. Only cells that fit in 480
        // by 2000 pixels are created, so a book further down is not found.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        List<BookView> cells = new ArrayList<BookView>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof BookView) {
                cells.add((BookView) grid.getChildAt(i));
            }
        }
        return cells;
    }

    public static BookView cell(BookShelf shelf, String ssid) {
        for (BookView cell : cells(shelf)) {
            // The first match wins; the result is null when no laid-out cell holds that ssid.
            if (ssid.equals(cell.getBook().ssid)) {
                return cell;
            }
        }
        return null;
    }
}
