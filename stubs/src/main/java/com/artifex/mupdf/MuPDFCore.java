// Stand-in for MuPDF's Android library (not served by any registry): its document core, a plain
// renderer. It reads a text file whose pages are separated by form feeds (\f); a line starting with
// "#" is a heading (its level the count of "#") that goes into the outline. Each page is laid out
// on a 600x800 grid of fixed-width characters and drawn plainly.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {
    private static final float W = 600, H = 800, MARGIN = 40, CHAR_W = 10, LINE_H = 26, FONT = 16;

    private final String[] pages;

    /**
     * MuPDF parses PDF and other document formats in native code, while this stub reads the whole
     * file as UTF-8 text and refuses it only when it holds a NUL character.
     */
    public MuPDFCore(String path) throws Exception {
        String text = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        if (text.indexOf('\0') >= 0) {
            throw new Exception("cannot open document");
        }
        pages = text.split("\f", -1);
    }

    public int countPages() {
        return pages.length;
    }

    public PointF getPageSize(int page) {
        // Every page gets the same 600 by 800 size here, whatever the page number; MuPDF gives
        // each page the size the document sets for it.
        return new PointF(W, H);
    }

    /** The page's lines, wrapped to the page width. */
    private List<String> lines(int page) {
        List<String> out = new ArrayList<String>();
        int perLine = (int) ((W - 2 * MARGIN) / CHAR_W);
        for (String line : pages[page].split("\n")) {
            line = line.startsWith("#") ? line.replaceFirst("^#+\\s*", "") : line;
            while (line.length() > perLine) {
                int cut = line.lastIndexOf(' ', perLine);
                cut = cut <= 0 ? perLine : cut;
                out.add(line.substring(0, cut));
                line = line.substring(cut).trim();
            }
            out.add(line);
        }
        return out;
    }

    public Bitmap drawPage(int page, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(w / W, h / H);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(FONT);
        List<String> lines = lines(page);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            for (int c = 0; c < line.length(); c++) {
                canvas.drawText(line.substring(c, c + 1), MARGIN + c * CHAR_W, MARGIN + (i + 1) * LINE_H - 6, paint);
            }
        }
        return bitmap;
    }

    /** Every line of the page is one block; its words carry their boxes scaled to w x h. */
    public PageWordInfo getPageWordInfo(int page, int w, int h) {
        float sx = w / W, sy = h / H;
        List<String> lines = lines(page);
        List<BlockInfo> blocks = new ArrayList<BlockInfo>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            List<WordInfo> words = new ArrayList<WordInfo>();
            int c = 0;
            while (c < line.length()) {
                if (line.charAt(c) == ' ') {
                    c++;
                    continue;
                }
                int end = line.indexOf(' ', c);
                end = end < 0 ? line.length() : end;
                WordInfo word = new WordInfo();
                word.text = line.substring(c, end);
                word.x0 = (MARGIN + c * CHAR_W) * sx;
                word.x1 = (MARGIN + end * CHAR_W) * sx;
                word.y0 = (MARGIN + i * LINE_H) * sy;
                word.y1 = (MARGIN + (i + 1) * LINE_H) * sy;
                words.add(word);
                c = end;
            }
            if (words.isEmpty()) {
                continue;
            }
            SpanInfo span = new SpanInfo();
            span.words = words.toArray(new WordInfo[0]);
            span.x0 = span.words[0].x0;
            span.y0 = span.words[0].y0;
            span.x1 = span.words[span.words.length - 1].x1;
            span.y1 = span.words[0].y1;
            LineInfo li = new LineInfo();
            li.spans = new SpanInfo[] { span };
            li.x0 = span.x0; li.y0 = span.y0; li.x1 = span.x1; li.y1 = span.y1;
            BlockInfo block = new BlockInfo();
            block.lines = new LineInfo[] { li };
            block.x0 = li.x0; block.y0 = li.y0; block.x1 = li.x1; block.y1 = li.y1;
            blocks.add(block);
        }
        PageWordInfo info = new PageWordInfo();
        info.blocks = blocks.toArray(new BlockInfo[0]);
        return info;
    }

    /** The boxes (in page points) of the words that contain text. */
    public RectF[] searchPage(int page, String text) {
        List<RectF> hits = new ArrayList<RectF>();
        for (BlockInfo block : getPageWordInfo(page, (int) W, (int) H).blocks) {
            for (WordInfo word : block.lines[0].spans[0].words) {
                if (word.text.contains(text)) {
                    hits.add(new RectF(word.x0, word.y0, word.x1, word.y1));
                }
            }
        }
        return hits.toArray(new RectF[0]);
    }

    /** True when the document has an outline to put in a catalogue file. */
    public boolean creatCatxml(String path) {
        for (String page : pages) {
            for (String line : page.split("\n")) {
                if (line.startsWith("#")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes the outline as the reader's catalogue file: a tree per top heading, a node per sub-heading. */
    public void addCatxml(String path) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog>\n");
        boolean open = false;
        int id = 0;
        for (int p = 0; p < pages.length; p++) {
            for (String line : pages[p].split("\n")) {
                if (!line.startsWith("#")) {
                    continue;
                }
                int level = line.length() - line.replaceFirst("^#+", "").length();
                String title = line.replaceFirst("^#+\\s*", "").replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
                String attrs = "id=\"" + id++ + "\" title=\"" + title + "\" page=\"" + (p + 1) + "\" level=\"" + level + "\" type=\"6\"";
                if (level == 1) {
                    sb.append(open ? "</tree>\n" : "").append("<tree ").append(attrs).append(">\n");
                    open = true;
                } else {
                    sb.append("<node ").append(attrs).append("/>\n");
                }
            }
        }
        sb.append(open ? "</tree>\n" : "").append("</catalog>\n");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
            out.write(sb.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This body is empty in the stub, whereas MuPDF's onDestroy frees the native document the core
     * holds.
     */
    public void onDestroy() {
    }
}
