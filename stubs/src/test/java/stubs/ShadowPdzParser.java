// Stand-in for the native PDZ/PDG engine (libpdfparser10, the natives of com.elnoren.util.pdzParser):
// a plain renderer. A book is a zip of PDG page files named as PDG books name them (cov001.pdg cover,
// bok title page, leg copyright, fow preface, !00001 contents, 000001 text, att appendix, bac back
// cover), each holding the page's text, which is drawn plainly into the page picture. A page is
// asked for as (page type << 16 | page number).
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
import java.io.IOException;
import java.io.InputStream;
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

    @Implementation
    protected byte[] SaveAsBmp(int page, int ratio, String outputPath) {
        int type = page >> 16, no = page & 0xffff;
        if (zip == null || type >= pages.size() || no < 1 || no > pages.get(type).size()) {
            return null;
        }
        String text;
        try (InputStream in = zip.getInputStream(zip.getEntry(pages.get(type).get(no - 1)))) {
            text = new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
        int w = real.getOutputWidth() > 0 ? real.getOutputWidth() : 600;
        int h = real.getOutputHeight() > 0 ? real.getOutputHeight() : 800;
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
