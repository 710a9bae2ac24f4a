/*
 * Keeps a book's text-page notes in the XML document inherited from NoteXmlFile (mDoc, saved to
 * mPath) and rewrites the whole file after every change. append builds an hl element under the
 * page element that NoteXmlParser.page returns, read turns one back into a HighLightInfo, and
 * parse collects a page's hl elements in document order. Each HighLightInfo keeps its page and hl
 * elements (mXmlParent, mXmlSelf). Callers later hand that pair to remove or to the update
 * methods, which edit the element in place. All public methods are synchronized on the instance,
 * so edits and saves from different threads don't interleave.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.RectF;

import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.note.PdfNoteView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book's notes on text pages (highlights and note texts), kept as XML: a &lt;page no type w h&gt;
 * per page holding an &lt;hl&gt; per note (type, colour, time, start and end points, text, the boxes
 * of its words at the page size w x h). The text-note view reads a page's notes from it.
 */
public class NoteXmlParserPdf extends NoteXmlFile {

    /**
     * The view the constructor registers this parser with; append takes its colour for notes that
     * have none. It may be null.
     */
    private PdfNoteView mPdfNoteView;

    public NoteXmlParserPdf(Context context, PdfNoteView pdfNoteView, String key) {
        super(context, key);
        mPdfNoteView = pdfNoteView;
        // Registering here lets the view reach this parser with no separate call. Without a view
        // the parser still works, and append leaves colour 0 as it is.
        if (pdfNoteView != null) {
            pdfNoteView.setNoteXmlParser(this);
        }
    }

    /**
     * Every change ends here, so each edit writes the whole document to disk once.
     */
    private void save() {
        save(mDoc, mPath);
    }

    /**
     * Joins the boxes as l,t,r,b with ';' between them. For example, two boxes give
     * "1.0,2.0,3.0,4.0;5.0,6.0,7.0,8.0", and read splits the text the same way. The separator is
     * skipped while the builder is still empty.
     */
    private static String boxes(RectF[] boxes) {
        StringBuilder sb = new StringBuilder();
        for (RectF r : boxes) {
            sb.append(sb.length() == 0 ? "" : ";").append(r.left).append(',').append(r.top).append(',').append(r.right)
                    .append(',').append(r.bottom);
        }
        return sb.toString();
    }

    /** Saves a new note of a page shown at w x h; its start, end, colour and time are filled in when not set. */
    public synchronized void append(HighLightInfo hli, String pageNo, String pageType, String w, String h) {
        // An end of (0,0) counts as unset. The boxes are sorted first, so the start comes from the
        // first box's top-left and the end from the last box's bottom-right. A note without boxes
        // keeps whatever start and end it has.
        if (hli.boxes != null && hli.boxes.length > 0 && hli.endX == 0 && hli.endY == 0) {
            hli.sortBoxes();
            hli.startX = hli.boxes[0].left;
            hli.startY = hli.boxes[0].top;
            hli.endX = hli.boxes[hli.boxes.length - 1].right;
            hli.endY = hli.boxes[hli.boxes.length - 1].bottom;
        }
        if (hli.color == 0 && mPdfNoteView != null) {
            hli.color = mPdfNoteView.getColor();
        }
        // The time is always overwritten, even when already set, so it records when the note was
        // saved.
        hli.dateTime = System.currentTimeMillis();
        Element page = NoteXmlParser.page(mDoc, pageNo, pageType, true);
        // w and h are rewritten on every append, so the page keeps the size given with its latest
        // note, and read hands that size to every note of the page.
        page.setAttribute("w", w);
        page.setAttribute("h", h);
        Element self = mDoc.createElement("hl");
        self.setAttribute("type", String.valueOf(hli.noteType));
        self.setAttribute("color", String.valueOf(hli.color));
        self.setAttribute("time", String.valueOf(hli.dateTime));
        self.setAttribute("sx", String.valueOf(hli.startX));
        self.setAttribute("sy", String.valueOf(hli.startY));
        self.setAttribute("ex", String.valueOf(hli.endX));
        self.setAttribute("ey", String.valueOf(hli.endY));
        // Null text and null boxes are stored as empty strings; read gives them back as "" text
        // and an empty box array.
        self.setAttribute("text", hli.noteText == null ? "" : hli.noteText);
        self.setAttribute("boxes", hli.boxes == null ? "" : boxes(hli.boxes));
        page.appendChild(self);
        // Linking the note to its elements lets later remove or update calls reach this exact hl.
        hli.mXmlParent = page;
        hli.mXmlSelf = self;
        save();
    }

    /**
     * Reverses append: the page attributes give page number, type and image size, and the hl
     * attributes give the rest. A missing no or type attribute makes Integer.parseInt throw
     * NumberFormatException. Colour is parsed as a long and then cut to int, so an unsigned value
     * up to 4294967295 folds back into the same int bits.
     */
    private HighLightInfo read(Element page, Element e) {
        HighLightInfo hli = new HighLightInfo();
        hli.pageNo = Integer.parseInt(page.getAttribute("no"));
        hli.pageType = Integer.parseInt(page.getAttribute("type"));
        hli.imgWidth = (int) NoteXmlParser.f(page, "w");
        hli.imgHeight = (int) NoteXmlParser.f(page, "h");
        hli.noteType = (int) NoteXmlParser.f(e, "type");
        hli.color = (int) Long.parseLong(e.getAttribute("color"));
        hli.dateTime = Long.parseLong(e.getAttribute("time"));
        hli.startX = NoteXmlParser.f(e, "sx");
        hli.startY = NoteXmlParser.f(e, "sy");
        hli.endX = NoteXmlParser.f(e, "ex");
        hli.endY = NoteXmlParser.f(e, "ey");
        hli.noteText = e.getAttribute("text");
        List<RectF> boxes = new ArrayList<RectF>();
        // Pieces that don't hold exactly four numbers are skipped, such as the single empty piece
        // that splitting an empty boxes string gives.
        for (String box : e.getAttribute("boxes").split(";")) {
            String[] v = box.split(",");
            if (v.length == 4) {
                boxes.add(new RectF(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
                        Float.parseFloat(v[3])));
            }
        }
        hli.boxes = boxes.toArray(new RectF[0]);
        hli.mXmlParent = page;
        hli.mXmlSelf = e;
        return hli;
    }

    /** Adds the notes of a page to list. */
    public synchronized void parse(ArrayList<HighLightInfo> list, String pageNo, String pageType) {
        // A page with no element, or a null list, leaves the list unchanged.
        Element page = NoteXmlParser.page(mDoc, pageNo, pageType, false);
        if (page == null || list == null) {
            return;
        }
        // getElementsByTagName walks all descendants in document order, so notes come back in the
        // order they were appended.
        NodeList notes = page.getElementsByTagName("hl");
        for (int i = 0; i < notes.getLength(); i++) {
            list.add(read(page, (Element) notes.item(i)));
        }
    }

    /**
     * parent and self are the mXmlParent and mXmlSelf that a HighLightInfo got from append or
     * parse.
     */
    public synchronized void remove(Element parent, Element self) {
        NoteXmlParser.removeElement(parent, self);
        save();
    }

    public synchronized void update(Element parent, Element self, int color) {
        // A null self leaves both the document and the file as they are.
        if (self != null) {
            self.setAttribute("color", String.valueOf(color));
            save();
        }
    }

    public synchronized void updateNoteText(Element parent, Element self, String text) {
        if (self != null) {
            self.setAttribute("text", text == null ? "" : text);
            // Type follows the text: null or empty text gives 1, anything else 2, and read returns
            // that value as noteType.
            self.setAttribute("type", text == null || text.length() == 0 ? "1" : "2");
            save();
        }
    }

    public synchronized void updateNoteTagPos(Element parent, Element self, float x, float y) {
        if (self != null) {
            // Only the stored start point (sx, sy) moves; the end and the boxes stay.
            self.setAttribute("sx", String.valueOf(x));
            self.setAttribute("sy", String.valueOf(y));
            save();
        }
    }

    /** One entry per page with notes: pageNum, pageType, datetime, t_HIGH (its notes). */
    public synchronized List<Map<String, Object>> getNoteList() {
        // Pages are walked in document order and each one is re-read through parse. Pages without
        // an hl are left out. datetime is the time of the page's last note in document order,
        // which is the last one appended, since append adds at the end.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        NodeList pages = mDoc.getDocumentElement().getElementsByTagName("page");
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            ArrayList<HighLightInfo> notes = new ArrayList<HighLightInfo>();
            parse(notes, page.getAttribute("no"), page.getAttribute("type"));
            if (notes.isEmpty()) {
                continue;
            }
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("pageNum", page.getAttribute("no"));
            entry.put("pageType", page.getAttribute("type"));
            entry.put("datetime", notes.get(notes.size() - 1).dateTime);
            entry.put("t_HIGH", notes);
            list.add(entry);
        }
        return list;
    }

    /**
     * Removes every child of the root, pages and any other nodes alike, then saves. The root
     * element stays, so the file holds an empty document rather than being deleted.
     */
    public synchronized void removeAll() {
        Element root = mDoc.getDocumentElement();
        while (root.getFirstChild() != null) {
            root.removeChild(root.getFirstChild());
        }
        save();
    }
}
