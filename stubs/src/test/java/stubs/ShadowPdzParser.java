// Stand-in for the native PDZ/PDG engine (libpdfparser10, the natives of com.elnoren.util.pdzParser):
// a plain renderer. A book is a zip of PDG page files named as PDG books name them (cov001.pdg cover,
// bok title page, leg copyright, fow preface, !00001 contents, 000001 text, att appendix, bac back
// cover), each holding the page's text, which is drawn plainly into the page picture. A page is
// asked for as (page type << 16 | page number). A single page read online is such a PDG file in a
// folder: getPdgFileName names it, getPdgPageInfo tells whether it is there, and SaveAsBmp given
// the folder draws it.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elnoren.util.pdzParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(pdzParser.class)
public class ShadowPdzParser {

    private static final String[] PREFIX = { null, "cov", "bok", "leg", "fow", "!", "", null, "att", "bac" };

    @RealObject
    private pdzParser real;
    private ZipFile zip;
    private final List<List<String>> pages = new ArrayList<>();

    private static int typeOf(String name) {
        for (int t = 1; t < PREFIX.length; t++) {
            if (PREFIX[t] != null && !PREFIX[t].isEmpty() && name.startsWith(PREFIX[t])) {
                return t;
            }
        }
        return name.matches("\\d+\\.pdg") ? 6 : -1;
    }

    @Implementation
    protected void StartPdf(String path, String outputPath, String fontPath, int[] pageHigh, int[] pageWidth, String auth) {
        pages.clear();
        for (int t = 0; t < PREFIX.length; t++) {
            pages.add(new ArrayList<>());
        }
        try {
            zip = new ZipFile(path);
            for (ZipEntry e : Collections.list(zip.entries())) {
                int type = typeOf(e.getName());
                if (type > 0) {
                    pages.get(type).add(e.getName());
                }
            }
            for (List<String> names : pages) {
                Collections.sort(names);
            }
        } catch (IOException e) {
            zip = null;
        }
    }

    @Implementation
    protected int getPdfPageNum() {
        int n = 0;
        for (List<String> names : pages) {
            n += zip == null ? 0 : names.size();
        }
        return n;
    }

    @Implementation
    protected int[] getPageInfo() {
        int[] counts = new int[PREFIX.length];
        for (int t = 0; t < counts.length && zip != null; t++) {
            counts[t] = pages.get(t).size();
        }
        return counts;
    }

    @Implementation
    protected int getNumberInFile(int page, int ratio) {
        return page & 0xffff;
    }

    @Implementation
    protected void EndPdf() {
        try {
            if (zip != null) {
                zip.close();
            }
        } catch (IOException ignored) {
        }
        zip = null;
    }

    /** The PDG file name of a page: its type's prefix and its number, six characters in all. */
    private static String pdgName(int page) {
        int type = page >> 16;
        String prefix = type < PREFIX.length && PREFIX[type] != null ? PREFIX[type] : "";
        return prefix + String.format("%0" + (6 - prefix.length()) + "d", page & 0xffff) + ".pdg";
    }

    @Implementation
    protected String getPdgFileName(String outPath, int page, int ratio) {
        return new File(outPath, pdgName(page)).getPath();
    }

    /** The size of the page's picture, or null when the file is no PDG page. */
    @Implementation
    protected int[] getPdgPageInfo(String pdgPath) {
        File file = new File(pdgPath);
        return file.isFile() && typeOf(file.getName()) > 0 ? new int[] { width(), height() } : null;
    }

    private int width() {
        return real.getOutputWidth() > 0 ? real.getOutputWidth() : 600;
    }

    private int height() {
        return real.getOutputHeight() > 0 ? real.getOutputHeight() : 800;
    }

    /** The page's picture: from the opened book, or from its PDG file in the folder outputPath. */
    @Implementation
    protected byte[] SaveAsBmp(int page, int ratio, String outputPath) {
        int type = page >> 16, no = page & 0xffff;
        String text;
        if (outputPath != null && !outputPath.isEmpty()) {
            try {
                text = new String(Files.readAllBytes(new File(outputPath, pdgName(page)).toPath()), "UTF-8");
            } catch (IOException e) {
                return null;
            }
        } else {
            if (zip == null || type >= pages.size() || no < 1 || no > pages.get(type).size()) {
                return null;
            }
            try (InputStream in = zip.getInputStream(zip.getEntry(pages.get(type).get(no - 1)))) {
                text = new String(in.readAllBytes(), "UTF-8");
            } catch (IOException e) {
                return null;
            }
        }
        int w = width(), h = height();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(type == 6 ? Color.WHITE : 0xffe8e0d0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(w / 18f);
        float y = h / 8f;
        for (String line : text.split("\n")) {
            canvas.drawText(line, w / 12f, y, paint);
            y += paint.getTextSize() * 1.5f;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
