/*
 * Keeps a DOM of notes and ties each on-screen NoteLayer or TagLayer to its element through
 * mXmlParent and mXmlSelf, so update, remove and undo edit the right node without searching. parse
 * pops layers from the container's caches, fills them from attributes scaled to the current page
 * width, registers them as in use, and posts each one to the container's handler to be shown.
 * append, update, remove and undo change the DOM in memory only; asychronousSave writes it out.
 * All DOM work is synchronized on the parser, and the save thread takes the same lock.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.reader.bookreader.NoteListener;
import com.elnoren.reader.note.LiberalLine;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.NoteLink;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.TagLayer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book's notes on image pages, kept as XML: a &lt;page no type w h time&gt; per page holding a
 * &lt;mark&gt; per drawn note (style, colour, width, its box sx sy ex ey in the page's unzoomed
 * coordinates, a free line's points, a link's target) and a &lt;tag&gt; per text tag. It builds the
 * note layers of a page when the page shows, and follows their changes.
 */
public class NoteXmlParser extends NoteXmlFile {

    private NoteView mNoteView;
    private NoteContainer mNoteContainer;
    private NotePopViewContainer mNotePopViewContainer;
    /**
     * Told after each background save; it may be null.
     */
    private NoteListener mNoteListener;

    public NoteXmlParser(Context context, NoteView noteView, NoteContainer noteContainer,
            NotePopViewContainer popViewContainer, String key) {
        super(context, key);
        mNoteView = noteView;
        mNoteContainer = noteContainer;
        mNotePopViewContainer = popViewContainer;
    }

    public void setNoteListener(NoteListener listener) {
        mNoteListener = listener;
    }

    /** The page's element, made when create is set. */
    static Element page(Document doc, String pageNo, String pageType, boolean create) {
        // Matches pages on the no and type strings exactly, so "3" and "03" are different pages.
        // With create unset, a missing page gives null.
        NodeList pages = doc.getDocumentElement().getElementsByTagName("page");
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            if (pageNo.equals(page.getAttribute("no")) && pageType.equals(page.getAttribute("type"))) {
                return page;
            }
        }
        if (!create) {
            return null;
        }
        Element page = doc.createElement("page");
        page.setAttribute("no", pageNo);
        page.setAttribute("type", pageType);
        // New pages go at the end of the root element.
        doc.getDocumentElement().appendChild(page);
        return page;
    }

    static float f(Element e, String name) {
        String v = e.getAttribute(name);
        // An absent attribute reads as 0; any other text that is not a number throws
        // NumberFormatException.
        return v.length() == 0 ? 0 : Float.parseFloat(v);
    }

    /** Saves a new note of the current page. */
    public synchronized void append(NoteLayer nl, TagLayer tl, String pageNo, String pageType, String w, String h) {
        Element page = page(mDoc, pageNo, pageType, true);
        // If the page was last saved at another width, its stored notes are scaled to the new
        // width before the new note is added, so every coordinate on a page shares one width: an
        // old w of 500 and a new w of 1000 doubles each stored corner.
        float oldW = f(page, "w");
        page.setAttribute("w", w);
        float newW = f(page, "w");
        if (oldW > 0 && newW > 0 && newW != oldW) {
            rescale(page, newW / oldW);
        }
        // Height and time are simply overwritten; only the width drives rescaling.
        page.setAttribute("h", h);
        // The time is in epoch milliseconds and is what getNoteList reports as datetime.
        page.setAttribute("time", String.valueOf(System.currentTimeMillis()));
        Element self;
        // A non-null NoteLayer takes precedence; otherwise tl must not be null.
        if (nl != null) {
            self = mDoc.createElement("mark");
            self.setAttribute("style", String.valueOf(nl.mStyle));
            writeMark(self, nl, new PointF(nl.mSx, nl.mSy));
            // Free-line points are stored only for style 5, matching what parse reads back.
            if (nl.getmLiberalLine() != null && nl.mStyle == 5) {
                self.setAttribute("points", nl.getmLiberalLine().pointsToString());
                self.setAttribute("offx", String.valueOf(nl.getmLiberalLine().getmOffsetX()));
            }
            // The layer keeps its page and its element, so update and remove need no lookup.
            nl.mXmlParent = page;
            nl.mXmlSelf = self;
        } else {
            self = mDoc.createElement("tag");
            writeTag(self, tl, new PointF(tl.mLTx, tl.mLTy));
            tl.mXmlParent = page;
            tl.mXmlSelf = self;
        }
        // The new note is appended last, so undo finds it as the page's last element.
        page.appendChild(self);
    }

    /** Brings the page's stored notes to a new page width, as parse scales them. */
    private static void rescale(Element page, float k) {
        NodeList notes = page.getChildNodes();
        for (int i = 0; i < notes.getLength(); i++) {
            if (!(notes.item(i) instanceof Element)) {
                continue;
            }
            Element e = (Element) notes.item(i);
            // Marks scale their box corners and tags their top-left corner. Tag w and h and mark
            // widths are left alone, just as parse scales only these same attributes.
            String[] names = "mark".equals(e.getTagName()) ? new String[] {"sx", "sy", "ex", "ey"}
                    : "tag".equals(e.getTagName()) ? new String[] {"x", "y"} : new String[0];
            for (String name : names) {
                e.setAttribute(name, String.valueOf(f(e, name) * k));
            }
        }
    }

    private void writeMark(Element e, NoteLayer nl, PointF lt) {
        e.setAttribute("color", String.valueOf(nl.getColor()));
        e.setAttribute("width", String.valueOf(nl.getmPaintCurWidth()));
        e.setAttribute("sx", String.valueOf(lt.x));
        e.setAttribute("sy", String.valueOf(lt.y));
        // The far corner moves by the same offset as lt, so the box keeps its size: lt (10, 20)
        // with mSx 5 and mEx 45 gives ex 50.
        e.setAttribute("ex", String.valueOf(lt.x + nl.mEx - nl.mSx));
        e.setAttribute("ey", String.valueOf(lt.y + nl.mEy - nl.mSy));
        NoteLink link = nl.getmNoteLink();
        // Link fields are written only for style 6; a null url is stored as an empty string.
        if (link != null && nl.mStyle == 6) {
            e.setAttribute("linktype", String.valueOf(link.getmType()));
            e.setAttribute("url", link.mUrl == null ? "" : link.mUrl);
            e.setAttribute("linkpagetype", String.valueOf(link.mPageType));
            e.setAttribute("linkpageno", String.valueOf(link.mPageNo));
        }
    }

    private void writeTag(Element e, TagLayer tl, PointF lt) {
        e.setAttribute("color", String.valueOf(tl.mColorStyle));
        e.setAttribute("x", String.valueOf(lt.x));
        e.setAttribute("y", String.valueOf(lt.y));
        // The tag's size is taken from its edges; a null text is stored as empty.
        e.setAttribute("w", String.valueOf(tl.mRight - tl.mLeft));
        e.setAttribute("h", String.valueOf(tl.mBottom - tl.mTop));
        e.setAttribute("text", tl.mStr == null ? "" : tl.mStr);
    }

    /** A note moved (lt its new top left corner) or changed its colour, width, link or text. */
    public synchronized void update(NoteLayer nl, TagLayer tl, PointF lt) {
        // Layers that were never appended or parsed have no element, and for them the call does
        // nothing.
        if (nl != null && nl.mXmlSelf != null) {
            writeMark(nl.mXmlSelf, nl, lt);
        } else if (tl != null && tl.mXmlSelf != null) {
            writeTag(tl.mXmlSelf, tl, lt);
        }
    }

    public synchronized void remove(NoteLayer nl, TagLayer tl) {
        // When nl is null, tl must not be.
        Element self = nl != null ? nl.mXmlSelf : tl.mXmlSelf;
        Element parent = nl != null ? nl.mXmlParent : tl.mXmlParent;
        removeElement(parent, self);
    }

    static void removeElement(Element parent, Element self) {
        // Does nothing once the element has left this parent, so a second remove is harmless. A
        // page left with no child elements is dropped as well, so empty pages don't stay in the
        // file.
        if (parent != null && self != null && self.getParentNode() == parent) {
            parent.removeChild(self);
            if (parent.getElementsByTagName("*").getLength() == 0 && parent.getParentNode() != null) {
                parent.getParentNode().removeChild(parent);
            }
        }
    }

    /** Takes back the page's last note. */
    public synchronized void undo(String pageNo, String pageType) {
        Element page = page(mDoc, pageNo, pageType, false);
        if (page == null) {
            return;
        }
        Node last = page.getLastChild();
        // Steps back past text nodes, such as whitespace between elements, to reach the last
        // element.
        while (last != null && !(last instanceof Element)) {
            last = last.getPreviousSibling();
        }
        if (last == null) {
            return;
        }
        // Loops over a copy of the list, so the list can change while delete runs. A note that is
        // shown is undone through its layer's delete; only a note with no shown layer is removed
        // from the DOM directly below.
        for (NoteLayer nl : new ArrayList<NoteLayer>(mNoteContainer.mMarkInUseList)) {
            if (nl.mXmlSelf == last) {
                nl.delete();
                return;
            }
        }
        for (TagLayer tl : new ArrayList<TagLayer>(mNoteContainer.mTagInUseList)) {
            if (tl.mXmlSelf == last) {
                tl.delete();
                return;
            }
        }
        removeElement(page, (Element) last);
    }

    /** Builds the layers of a page's notes, for a page w x h. */
    public synchronized void parse(String pageNo, String pageType, int w, int h) {
        Element page = page(mDoc, pageNo, pageType, false);
        if (page == null) {
            return;
        }
        float savedW = f(page, "w");
        // The scale factor: notes saved at w 500 and shown at w 750 give k 1.5. With no stored
        // width, or with w at 0, k is 1.
        float k = savedW > 0 && w > 0 ? w / savedW : 1;
        NodeList notes = page.getChildNodes();
        for (int i = 0; i < notes.getLength(); i++) {
            if (!(notes.item(i) instanceof Element)) {
                continue;
            }
            Element e = (Element) notes.item(i);
            if ("mark".equals(e.getTagName())) {
                // Refills the cache when it is empty, before popping.
                if (mNoteContainer.mMarkCache.isEmpty()) {
                    mNoteContainer.addMarkCache();
                }
                NoteLayer nl = mNoteContainer.mMarkCache.pop();
                int style = (int) f(e, "style");
                Paint paint = new Paint();
                // Parsing as a long accepts both a signed int and an unsigned value above
                // Integer.MAX_VALUE; the cast keeps the low 32 bits.
                paint.setColor((int) Long.parseLong(e.getAttribute("color")));
                // Style 4 is filled and every other style is stroked; style 1 gets square caps and
                // the rest get round ones.
                paint.setStyle(style == 4 ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeCap(style == 1 ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
                paint.setStrokeWidth(f(e, "width"));
                nl.init(f(e, "sx") * k, f(e, "sy") * k, f(e, "ex") * k, f(e, "ey") * k, mNoteView, paint,
                        mNoteContainer, mNotePopViewContainer);
                nl.mStyle = style;
                if (style == 5) {
                    nl.setmLiberalLine(LiberalLine.fromString(e.getAttribute("points"), f(e, "offx")));
                }
                if (style == 6) {
                    NoteLink link = new NoteLink(mContext);
                    link.setmNoteHandler(mNoteView.getmNoteHandler());
                    link.setmType((int) f(e, "linktype"));
                    link.mUrl = e.getAttribute("url");
                    link.mPageType = (int) f(e, "linkpagetype");
                    link.mPageNo = (int) f(e, "linkpageno");
                    nl.setmNoteLink(link);
                }
                nl.mXmlParent = page;
                nl.mXmlSelf = e;
                mNoteContainer.mMarkInUseList.add(nl);
                // The layer is shown by sending a message to the container's handler, not by
                // adding it to a view here.
                mNoteContainer.mHandler.obtainMessage(mNoteContainer.mHandler.SHOWVIEW, nl).sendToTarget();
            } else if ("tag".equals(e.getTagName())) {
                if (mNoteContainer.mTagCache.isEmpty()) {
                    mNoteContainer.addTagCache();
                }
                TagLayer tl = mNoteContainer.mTagCache.pop();
                // Only the corner is scaled; w and h are added unscaled, so a tag keeps its size
                // at any zoom.
                float x = f(e, "x") * k, y = f(e, "y") * k;
                tl.init(x, y, x + f(e, "w"), y + f(e, "h"), 1, e.getAttribute("text"), mNoteContainer,
                        mNotePopViewContainer, mNoteView);
                tl.mColorStyle = (int) Long.parseLong(e.getAttribute("color"));
                // Setting the top alpha byte forces the text colour opaque.
                tl.mTagStr.setTextColor(0xff000000 | tl.mColorStyle);
                // Text longer than five characters is cut to its first five, followed by " ...".
                tl.mTagStr.setText(tl.mStr.length() > 5 ? tl.mStr.substring(0, 5) + " ..." : tl.mStr);
                tl.mXmlParent = page;
                tl.mXmlSelf = e;
                mNoteContainer.mTagInUseList.add(tl);
                mNoteContainer.mHandler.obtainMessage(mNoteContainer.mHandler.SHOWVIEW, tl).sendToTarget();
            }
        }
    }

    /** Writes the notes to their file on a thread of its own; the note listener hears how it went. */
    public void asychronousSave(final int reTryTimes) {
        new Thread("NoteXmlParser.save") {
            @Override
            public void run() {
                boolean ok;
                // Holding the parser's lock keeps DOM changes from running during the write. The
                // listener is called on the save thread, not the main thread, and gets the
                // caller's retry count back unchanged.
                synchronized (NoteXmlParser.this) {
                    ok = save(mDoc, mPath);
                }
                if (mNoteListener != null) {
                    mNoteListener.onSaveNoteComplete(ok, reTryTimes);
                }
            }
        }.start();
    }

    /** One entry per page with drawn notes: pageNum (String), pageType (Integer), datetime (Long), haszoomimg. */
    public synchronized void getNoteList(List<Map<String, Object>> list, Handler handler) {
        NodeList pages = mDoc.getDocumentElement().getElementsByTagName("page");
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            // Pages without child elements are skipped.
            if (page.getElementsByTagName("*").getLength() == 0) {
                continue;
            }
            Map<String, Object> note = new HashMap<String, Object>();
            note.put("pageNum", page.getAttribute("no"));
            // The type attribute must be numeric, or Integer.valueOf throws.
            note.put("pageType", Integer.valueOf(page.getAttribute("type")));
            String time = page.getAttribute("time");
            // A page with no time attribute reports 0.
            note.put("datetime", time.length() == 0 ? 0L : Long.valueOf(time));
            note.put("haszoomimg", true);
            list.add(note);
        }
    }

    /** Takes away every note, and those shown. */
    public synchronized void removeAll() {
        Element root = mDoc.getDocumentElement();
        // Removes every child of the root, pages and any text nodes alike, leaving an empty notes
        // element.
        while (root.getFirstChild() != null) {
            root.removeChild(root.getFirstChild());
        }
        // The layers on screen are cleared as well, on the main thread.
        clearShown();
    }

    public synchronized void removePage(String pageNum, String pageType) {
        Element page = page(mDoc, pageNum, pageType, false);
        if (page != null) {
            page.getParentNode().removeChild(page);
        }
        // Shown layers are cleared only when the removed page is the one the container shows, with
        // both values compared as strings.
        if (String.valueOf(mNoteContainer.pageNo).equals(pageNum) && String.valueOf(mNoteContainer.pageType).equals(pageType)) {
            clearShown();
        }
    }

    private void clearShown() {
        // Posts to the main looper, so the container is cleared on the UI thread whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mNoteContainer.clear();
            }
        });
    }
}
