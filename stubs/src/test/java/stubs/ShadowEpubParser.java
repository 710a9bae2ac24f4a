// Stand-in for the native EPUB engine (libEpubReader9, the natives of com.elnoren.util.EpubParser):
// a plain renderer. It opens the .epub as the zip it is, takes the spine's XHTML documents in order,
// lays their text out on a grid of fixed-size cells (the size follows the zoom), each document from a
// new page, and draws each page's text, images and links plainly into a bitmap. Parse progress is
// reported as the engine does: 0 (paused), 2 (head parsed), 1 (all parsed), 3 (catalogue ready).
package stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnoren.reader.document.BitmapData;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.MultimediaPage;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.EpubParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(EpubParser.class)
public class ShadowEpubParser {

    private static final char IMAGE = '\uFFFC';
    private static final int IMAGE_LINES = 5;

    @RealObject
    private EpubParser real;

    /** One spine document: its text ('\n' between blocks, IMAGE for an image), images, links, anchors. */
    private static class Doc {
        String href, title;
        StringBuilder text = new StringBuilder();
        Map<Integer, String> images = new HashMap<>();
        List<int[]> linkSpans = new ArrayList<>();
        List<String> linkHrefs = new ArrayList<>();
        Map<String, Integer> anchors = new HashMap<>();
    }

    /** A laid-out character (or image block) of a page. */
    private static class Cell {
        int offset;
        float x, y, w, h;
    }

    private static class Page {
        int doc, from, to;
        List<List<Cell>> lines = new ArrayList<>();
    }

    private static class Entry {
        String title;
        int level, doc, anchorOffset;
    }

    private ZipFile zip;
    private String opfDir = "";
    private final List<Doc> docs = new ArrayList<>();
    private final List<Entry> toc = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();
    private int current = 1;
    private int zoom = 100;
    private int width = 600, height = 800;
    private int fg = Color.BLACK, bg = Color.WHITE;

    @Implementation
    protected int initJavaClass() {
        return 0;
    }

    @Implementation
    protected int openBook(String path) {
        return load(path) ? EpubParser.EPUB_OPEN_SUCCESS : EpubParser.EPUB_ERROR_OCCURRED;
    }

    @Implementation
    protected synchronized int openBookNew(String path) {
        if (!load(path)) {
            return 0;
        }
        zoom = real.getFontSize() > 0 ? real.getFontSize() : 100;
        layout(null);
        current = 1;
        report(0, 2, 1, 3);
        return pages.size();
    }

    @Implementation
    protected synchronized int closeBook() {
        try {
            if (zip != null) {
                zip.close();
            }
        } catch (IOException ignored) {
        }
        zip = null;
        return 0;
    }

    @Implementation
    protected synchronized int outputSizeChaged(int w, int h) {
        width = w;
        height = h;
        if (!pages.isEmpty()) {
            layout(record(current));
        }
        return 0;
    }

    /** The engine takes its channels in blue, green, red order. */
    @Implementation
    protected int setForegroundColor(int b, int g, int r) {
        fg = Color.rgb(r, g, b);
        return 0;
    }

    @Implementation
    protected int setBackgroundColor(int b, int g, int r) {
        bg = Color.rgb(r, g, b);
        return 0;
    }

    @Implementation
    protected synchronized int getAllPageNum() {
        return pages.size();
    }

    @Implementation
    protected synchronized int getCurrentPageNum() {
        return current;
    }

    @Implementation
    protected synchronized int setCurrentPageNum(int page) {
        current = Math.max(1, Math.min(page, pages.size()));
        return 0;
    }

    @Implementation
    protected synchronized PageOutDataInfo gotoPage(int page) {
        setCurrentPageNum(page);
        return render(current);
    }

    @Implementation
    protected synchronized PageOutDataInfo getCurrentPage() {
        return pages.isEmpty() ? null : render(current);
    }

    @Implementation
    protected synchronized int movePageToRecord(BookPagesInfo record, String path) {
        current = pageOf(record.getFileID(), record.getOffset());
        return current;
    }

    @Implementation
    protected synchronized BookPagesInfo getCurrentRecord(String path) {
        return record(current);
    }

    @Implementation
    protected synchronized int setCurrentRecord(BookPagesInfo record, String path) {
        if (record != null) {
            current = pageOf(record.getFileID(), record.getOffset());
        }
        return 0;
    }

    /** An inner link "doc.xhtml#anchor" (relative to the linking document's folder, as in the book). */
    @Implementation
    protected synchronized PageOutDataInfo gotoInterPage(String frag) {
        String file = frag.contains("#") ? frag.substring(0, frag.indexOf('#')) : frag;
        String anchor = frag.contains("#") ? frag.substring(frag.indexOf('#') + 1) : null;
        for (int d = 0; d < docs.size(); d++) {
            Doc doc = docs.get(d);
            if (file.isEmpty() || doc.href.endsWith(file)) {
                Integer at = anchor == null ? null : doc.anchors.get(anchor);
                current = pageOf(d, at == null ? 0 : at);
                return render(current);
            }
        }
        return null;
    }

    @Implementation
    protected synchronized byte[] getMultiFileData(String filePath, int index) {
        try {
            ZipEntry e = zip.getEntry(filePath);
            if (e == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(e)) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected synchronized bookCatelog[] getCatalog(String path) {
        bookCatelog[] out = new bookCatelog[toc.size()];
        for (int i = 0; i < toc.size(); i++) {
            Entry e = toc.get(i);
            bookCatelog c = new bookCatelog();
            c.title = e.title;
            c.index = i;
            c.level = e.level;
            c.id = i;
            c.startPage = pageOf(e.doc, e.anchorOffset);
            out[i] = c;
        }
        return out;
    }

    /** The last catalogue entry (of the level, 0 any) that starts on or before the page. */
    @Implementation
    protected synchronized bookCatelog getChapterInfoByPageNumber(int page, int level, String path) {
        bookCatelog found = null;
        for (bookCatelog c : getCatalog(path)) {
            if (c.startPage <= page && (level == 0 || c.level <= level)) {
                found = c;
            }
        }
        return found;
    }

    @Implementation
    protected int getZoomRatio() {
        return zoom;
    }

    @Implementation
    protected int zoomIn() {
        return zoomTo(zoom + 25);
    }

    @Implementation
    protected int zoomOut() {
        return zoomTo(zoom - 25);
    }

    private synchronized int zoomTo(int ratio) {
        if (ratio < 50 || ratio > 200) {
            return 1;
        }
        zoom = ratio;
        layout(record(current));
        report(0, 2, 1);
        return 0;
    }

    /** Reports parse statuses from the engine's own thread, as the native engine does. */
    private void report(int... statuses) {
        Thread t = new Thread(() -> {
            for (int s : statuses) {
                real.onParseStatusChanged(s);
            }
        }, "EpubReader9");
        t.setDaemon(true);
        t.start();
    }

    // ---- reading the book ----

    private String read(String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        if (e == null) {
            throw new IOException("no " + name);
        }
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private synchronized boolean load(String path) {
        docs.clear();
        toc.clear();
        try {
            if (zip != null) {
                zip.close();
            }
            zip = new ZipFile(path);
            String opf = attr(read("META-INF/container.xml"), "full-path");
            opfDir = opf.contains("/") ? opf.substring(0, opf.lastIndexOf('/') + 1) : "";
            String pkg = read(opf);
            Map<String, String> manifest = new HashMap<>();
            String ncx = null;
            Matcher item = Pattern.compile("<item\\b[^>]*>").matcher(pkg);
            while (item.find()) {
                manifest.put(attr(item.group(), "id"), join(opfDir, attr(item.group(), "href")));
                if ("application/x-dtbncx+xml".equals(attr(item.group(), "media-type"))) {
                    ncx = join(opfDir, attr(item.group(), "href"));
                }
            }
            Matcher ref = Pattern.compile("<itemref\\b[^>]*>").matcher(pkg);
            while (ref.find()) {
                docs.add(parseDoc(manifest.get(attr(ref.group(), "idref"))));
            }
            if (ncx != null) {
                readNcx(read(ncx), ncx.contains("/") ? ncx.substring(0, ncx.lastIndexOf('/') + 1) : "");
            } else {
                for (int d = 0; d < docs.size(); d++) {
                    Entry e = new Entry();
                    e.title = docs.get(d).title;
                    e.level = 1;
                    e.doc = d;
                    toc.add(e);
                }
            }
            return !docs.isEmpty();
        } catch (Exception e) {
            zip = null;
            return false;
        }
    }

    /** The ncx's navPoints, their nesting giving the level. */
    private void readNcx(String ncx, String dir) {
        int level = 0;
        Matcher m = Pattern.compile("<navPoint\\b|</navPoint>|<text>([^<]*)</text>|<content\\b[^>]*>").matcher(ncx);
        Entry entry = null;
        while (m.find()) {
            String t = m.group();
            if (t.startsWith("<navPoint")) {
                level++;
                entry = new Entry();
                entry.level = level;
            } else if (t.startsWith("</navPoint")) {
                level--;
            } else if (t.startsWith("<text") && entry != null) {
                entry.title = entity(m.group(1));
            } else if (entry != null) {
                String src = join(dir, attr(t, "src"));
                String file = src.contains("#") ? src.substring(0, src.indexOf('#')) : src;
                for (int d = 0; d < docs.size(); d++) {
                    if (docs.get(d).href.equals(file)) {
                        entry.doc = d;
                        Integer at = src.contains("#") ? docs.get(d).anchors.get(src.substring(src.indexOf('#') + 1)) : null;
                        entry.anchorOffset = at == null ? 0 : at;
                    }
                }
                toc.add(entry);
                entry = null;
            }
        }
    }

    /** A path of the book, relative to the folder dir, as the zip names it: its "../" and "./" steps taken. */
    private static String join(String dir, String href) {
        return Paths.get(dir + href).normalize().toString();
    }

    private static String entity(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private Doc parseDoc(String href) throws IOException {
        Doc doc = new Doc();
        doc.href = href;
        String dir = href.contains("/") ? href.substring(0, href.lastIndexOf('/') + 1) : "";
        String html = read(href).replaceAll("(?s)<head>.*?</head>", "");
        Matcher m = Pattern.compile("<[^>]*>|[^<]+").matcher(html);
        int linkStart = -1;
        String linkHref = null;
        boolean inTitle = false;
        StringBuilder title = new StringBuilder();
        while (m.find()) {
            String t = m.group();
            if (!t.startsWith("<")) {
                String text = entity(t.replaceAll("\\s+", " "));
                if (doc.text.length() == 0 || doc.text.charAt(doc.text.length() - 1) == '\n') {
                    text = text.replaceAll("^ ", "");
                }
                doc.text.append(text);
                if (inTitle) {
                    title.append(text);
                }
                continue;
            }
            String id = attr(t, "id");
            if (id != null) {
                doc.anchors.put(id, doc.text.length());
            }
            String name = t.replaceAll("^</?\\s*([a-zA-Z0-9]+).*$", "$1").toLowerCase();
            boolean end = t.startsWith("</");
            if (name.matches("p|div|br|li|h[1-6]") && doc.text.length() > 0
                    && doc.text.charAt(doc.text.length() - 1) != '\n') {
                doc.text.append('\n');
            }
            if (name.matches("h[1-3]") && doc.title == null) {
                inTitle = !end;
                if (end) {
                    doc.title = title.toString().trim();
                }
            }
            if (name.equals("img")) {
                doc.images.put(doc.text.length(), join(dir, attr(t, "src")));
                doc.text.append(IMAGE).append('\n');
            } else if (name.equals("a") && !end && attr(t, "href") != null) {
                linkStart = doc.text.length();
                linkHref = attr(t, "href");
            } else if (name.equals("a") && end && linkHref != null) {
                doc.linkSpans.add(new int[] { linkStart, doc.text.length() });
                doc.linkHrefs.add(linkHref);
                linkHref = null;
            }
        }
        if (doc.title == null) {
            doc.title = href.replaceAll(".*/", "");
        }
        return doc;
    }

    // ---- laying out and drawing ----

    private float fontSize() {
        return 16 * real.getDensity() * zoom / 100f;
    }

    /** Lays every document out; the page holding keep (if any) becomes current. */
    private void layout(BookPagesInfo keep) {
        pages.clear();
        float size = fontSize(), lineH = size * 1.5f;
        float left = real.getMarginLeft(), right = width - real.getMarginRight();
        float top = real.getMarginTop(), bottom = height - real.getMarginBottom();
        for (int d = 0; d < docs.size(); d++) {
            String text = docs.get(d).text.toString();
            Page page = null;
            List<Cell> line = null;
            float x = left, y = top;
            for (int i = 0; i <= text.length(); i++) {
                char c = i < text.length() ? text.charAt(i) : '\n';
                float w = c == IMAGE ? right - left : (c >= 0x2E80 ? size : size * 0.6f);
                float h = c == IMAGE ? lineH * IMAGE_LINES : lineH;
                boolean newLine = line == null || c == '\n' || x + w > right || c == IMAGE;
                if (newLine && line != null) {
                    y += line.isEmpty() ? lineH : line.get(0).h;
                    x = left;
                    line = null;
                }
                if (c == '\n' || i == text.length()) {
                    continue;
                }
                if (page == null || y + h > bottom) {
                    page = new Page();
                    page.doc = d;
                    page.from = i;
                    pages.add(page);
                    y = top;
                }
                if (line == null) {
                    line = new ArrayList<>();
                    page.lines.add(line);
                }
                Cell cell = new Cell();
                cell.offset = i;
                cell.x = x;
                cell.y = y;
                cell.w = w;
                cell.h = h;
                line.add(cell);
                page.to = i + 1;
                x += w;
            }
            if (page == null) {
                page = new Page();
                page.doc = d;
                pages.add(page);
            }
        }
        current = keep == null ? Math.min(current, pages.size()) : pageOf(keep.getFileID(), keep.getOffset());
    }

    private int pageOf(int doc, int offset) {
        int found = 1;
        for (int p = 0; p < pages.size(); p++) {
            Page page = pages.get(p);
            if (page.doc < doc || (page.doc == doc && page.from <= offset)) {
                found = p + 1;
            }
        }
        return found;
    }

    private BookPagesInfo record(int pageNo) {
        BookPagesInfo r = new BookPagesInfo();
        if (pageNo >= 1 && pageNo <= pages.size()) {
            r.setFileID(pages.get(pageNo - 1).doc);
            r.setOffset(pages.get(pageNo - 1).from);
        }
        return r;
    }

    private PageOutDataInfo render(int pageNo) {
        Page page = pages.get(pageNo - 1);
        Doc doc = docs.get(page.doc);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fg);
        paint.setTextSize(fontSize());
        List<LineInfo> lines = new ArrayList<>();
        List<MultimediaPage> media = new ArrayList<>();
        for (List<Cell> cells : page.lines) {
            List<WordInfo> words = new ArrayList<>();
            for (Cell cell : cells) {
                char c = doc.text.charAt(cell.offset);
                if (c == IMAGE) {
                    String src = doc.images.get(cell.offset);
                    byte[] data = getMultiFileData(src, 0);
                    Bitmap image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    RectF r = new RectF(cell.x, cell.y, cell.x + cell.w, cell.y + cell.h);
                    if (image != null) {
                        canvas.drawBitmap(image, null, r, paint);
                    }
                    media.add(media(MultimediaPage.TYPE_IMAGE, src, r));
                    continue;
                }
                canvas.drawText(String.valueOf(c), cell.x, cell.y + cell.h * 0.75f, paint);
                WordInfo word = new WordInfo();
                word.WordUnicod = c;
                word.offset = cell.offset;
                word.x = (int) cell.x;
                word.y = (int) cell.y;
                word.width = (int) cell.w;
                word.height = (int) cell.h;
                word.lineHeight = (int) cell.h;
                words.add(word);
            }
            for (int l = 0; l < doc.linkSpans.size(); l++) {
                int[] span = doc.linkSpans.get(l);
                RectF r = null;
                for (Cell cell : cells) {
                    if (cell.offset >= span[0] && cell.offset < span[1]) {
                        RectF box = new RectF(cell.x, cell.y, cell.x + cell.w, cell.y + cell.h);
                        if (r == null) {
                            r = box;
                        } else {
                            r.union(box);
                        }
                    }
                }
                if (r != null) {
                    canvas.drawLine(r.left, r.bottom - 2, r.right, r.bottom - 2, paint);
                    String href = doc.linkHrefs.get(l);
                    String dir = doc.href.contains("/") ? doc.href.substring(0, doc.href.lastIndexOf('/') + 1) : "";
                    media.add(media(MultimediaPage.TYPE_LINK, href.startsWith("#") ? doc.href + href : join(dir, href), r));
                }
            }
            if (!words.isEmpty()) {
                LineInfo line = new LineInfo();
                line.index = lines.size();
                line.words = words.toArray(new WordInfo[0]);
                line.x = line.words[0].x;
                line.y = line.words[0].y;
                line.Height = line.words[0].height;
                lines.add(line);
            }
        }
        PageOutDataInfo out = new PageOutDataInfo();
        out.bitmapData = new BitmapData();
        out.bitmapData.setBitmap(bitmap);
        out.pageWordsInfo = new PageWordInfo();
        out.pageWordsInfo.fileID = page.doc;
        out.pageWordsInfo.lines = lines.toArray(new LineInfo[0]);
        out.mediaPages = media.toArray(new MultimediaPage[0]);
        return out;
    }

    private static MultimediaPage media(int type, String path, RectF r) {
        MultimediaPage m = new MultimediaPage();
        m.setType(type);
        m.setFilePath(path);
        m.setLeftTopX((int) r.left);
        m.setLeftTopY((int) r.top);
        m.setRightBottomX((int) r.right);
        m.setRightBottomY((int) r.bottom);
        return m;
    }
}
