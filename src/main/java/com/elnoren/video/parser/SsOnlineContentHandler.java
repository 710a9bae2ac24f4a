/*
 * SAX handler that turns the video server's XML list into SSVideoPlayListBeans. startElement
 * clears the text buffer and opens a new item at each video element. characters collects text,
 * which can arrive in several pieces. endElement stores the text in the field its tag names, and
 * at the end of a video passes the item to the listener. endDocument tells the listener the list
 * is done.
 */
package com.elnoren.video.parser;

import com.elnoren.video.database.SSVideoPlayListBean;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML series list of the video server: &lt;videos&gt;&lt;video&gt; with id, title, series,
 * seriesid, owner and url.
 */
public class SsOnlineContentHandler extends DefaultHandler {
    private final SsOnlineContentListener listener;
    /**
     * Holds the text of the current element; it is cleared at every start tag, so text of an
     * enclosing element is not kept.
     */
    private final StringBuilder text = new StringBuilder();
    private SSVideoPlayListBean item;

    public SsOnlineContentHandler(SsOnlineContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("video".equals(qName)) {
            item = new SSVideoPlayListBean();
            // A new entry starts at episode 1 with type 1, the same as VideoJsonParser.
            item.setnCurrentPlay(1);
            item.setnVideoType(1);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Trimmed, because the text often carries the whitespace and line breaks around it.
        String value = text.toString().trim();
        if ("video".equals(qName)) {
            listener.onEndElement(item);
            item = null;
        } else if (item == null) {
            return;
        } else if ("id".equals(qName)) {
            item.setStrVideoId(value);
        } else if ("title".equals(qName)) {
            // The episode title goes into strVideoFileName and the series name into strVideoName.
            item.setStrVideoFileName(value);
        } else if ("series".equals(qName)) {
            item.setStrVideoName(value);
        } else if ("seriesid".equals(qName)) {
            item.setStrSeriesId(value);
        } else if ("owner".equals(qName)) {
            item.setStrSpeaker(value);
        } else if ("url".equals(qName)) {
            item.setStrVideoRemoteUrl(value);
        }
    }

    @Override
    public void endDocument() {
        listener.onEndDocument();
    }
}
