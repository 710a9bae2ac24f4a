/*
 * Holds a note file's path and its DOM, with static helpers that make an empty notes document,
 * parse a file, and write a document back as UTF-8. Subclasses fill mDoc through loadDom before
 * they use it. A file that exists but can't be parsed is replaced in memory by an empty document,
 * and isLoaded then reports false.
 */
package com.elnoren.reader.util;

import android.content.Context;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A book's note file, read into an XML document: the part that the image-page and the text-page
 * note parsers share.
 */
public class NoteXmlFile {

    protected Context mContext;
    protected String mKey;
    protected File mHomeFolder;
    protected String mPublicDir;
    protected Document mDoc;
    protected String mPath;
    private boolean mLoaded;

    protected NoteXmlFile(Context context, String key) {
        mContext = context;
        mKey = key;
    }

    public void setHomeFolder(File homeFolder) {
        mHomeFolder = homeFolder;
    }

    public void setPublicDir(String publicDir) {
        mPublicDir = publicDir;
    }

    /** Reads the note file (none yet is an empty one); isLoaded() tells whether it could be read. */
    public void loadDom(String path) {
        mPath = path;
        mDoc = load(path);
        mLoaded = mDoc != null;
        // Even a failed parse leaves a usable empty document, so subclasses never meet a null mDoc
        // after loadDom.
        if (mDoc == null) {
            mDoc = newDocument();
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    static Document newDocument() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("notes"));
            return doc;
        } catch (Exception e) {
            // A parser setup failure is rethrown unchecked, so this method never returns null.
            throw new IllegalStateException(e);
        }
    }

    /** The file's document, an empty one when there is no file, null when it can't be read. */
    static Document load(String path) {
        File file = new File(path);
        // A missing or zero-length file counts as a new note file: it loads as an empty document,
        // and isLoaded is true.
        if (!file.isFile() || file.length() == 0) {
            return newDocument();
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Being static and synchronized, this locks the class, so saves from every parser run one at a
     * time. The parent folder is created first; any failure, including a write error, returns
     * false.
     */
    static synchronized boolean save(Document doc, String path) {
        try {
            new File(path).getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            OutputStream out = new FileOutputStream(path);
            try {
                t.transform(new DOMSource(doc), new StreamResult(out));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
