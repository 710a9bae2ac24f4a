/*
 * SAX handler that builds one PathResponse from a path-server XML reply. characters() collects
 * text in buf, endElement() stores the finished element's text in a field chosen by local name and
 * clears buf, and startElement() reads values carried in attributes, such as URLs and page
 * references. The PathResponse is created with the handler, so each document needs a new handler,
 * and getPathResponse() returns it after parsing.
 */
package com.elnoren.pathserver;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析路径服务响应，映射为 PathResponse 对象
 */
public class pathResponseXmlHandler extends DefaultHandler {
    private boolean in_error = false;
    private PathResponse res;
    private StringBuffer buf;

    public pathResponseXmlHandler() {
        res = new PathResponse();
        buf = new StringBuffer();
    }

    public PathResponse getPathResponse() {
        return res;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        String strUrl;
        // Tags are matched on localName, so the parser must be namespace-aware for these names to
        // match.
        if (localName.equals("Error")) {
            in_error = true; // 错误标签
        } else if (localName.equals("Url")) {
            strUrl = atts.getValue("href"); // 地址
            res.setBookUrl(strUrl);
        } else if (localName.equals("ZipUrl")) {
            strUrl = atts.getValue("href"); // 地址
            res.setPdzUrl(strUrl);
        } else if (localName.equals("Reference")) {
            String type = atts.getValue("Type");
            // Stays 1 unless a text reference's href gives a positive page number.
            int startPage = 1;

            // 正文引用的 href 形如 "0xxx.pdg"，取其页号作为起始页
            if (type != null && type.compareToIgnoreCase("text") == 0) {
                String href = atts.getValue("href");

                // For example, href "000012.pdg" loses ".pdg" to give "000012", which parses as
                // 12. "000000.pdg" parses to 0 and is raised to 1. An href that does not start
                // with "0" or end with ".pdg" leaves 1.
                if (href != null && href.length() > 0 && href.startsWith("0") && href.endsWith(".pdg")) {
                    String strPage = href.substring(0, href.length() - 4);

                    if (strPage != null && strPage.length() > 0) {
                        startPage = Integer.parseInt(strPage);
                        if (startPage <= 0) {
                            startPage = 1;
                        }
                    }
                }

                res.setStartPage(startPage);
            }

            // Every Reference, text or not, is also recorded by type in the page maps.
            String pages = atts.getValue("pages");
            this.addPageType(type, pages);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        int nErrorCode;
        int nPages;

        if (localName.equals("Code")) {
            // Surrounding whitespace is removed before parsing, e.g. "404\n" -> 404.
            nErrorCode = Integer.valueOf(buf.toString().trim());
            res.setErrorCode(nErrorCode);
        } else if (localName.equals("Message")) {
            res.setErrorMsg(buf.toString());
        } else if (localName.equals("Title")) {
            res.setBookName(buf.toString());
        } else if (localName.equals("Creator")) {
            res.setAuthor(buf.toString());
        } else if (localName.equals("SSID")) {
            res.setSSId(buf.toString());
        } else if (localName.equals("Publisher")) {
            res.setPublisher(buf.toString());
        } else if (localName.equals("Date")) {
            res.setPublishDate(buf.toString());
        } else if (localName.equals("Pages")) {
            // Trimmed like Code, while the other text fields keep any surrounding whitespace.
            // Non-numeric content throws NumberFormatException out of the parse.
            nPages = Integer.valueOf(buf.toString().trim());
            res.setPages(nPages);
        } else if (localName.equals("MediaType")) {
            res.setMediaType(buf.toString());
        } else if (localName.equals("Auth")) {
            res.setBookAuth(buf.toString());
        }

        // Cleared after every end tag so the next element's text starts empty. A parent element
        // therefore keeps only the text that follows its last child.
        buf.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buf.append(ch, start, length);
    }

    @Override
    public void fatalError(SAXParseException e) {
        // Unlike the DefaultHandler default, which rethrows fatal errors, this override only reads
        // the message and returns.
        e.getMessage();
    }

    @Override
    public void error(SAXParseException e) {
        e.getMessage();
    }

    // 加入页面分类
    private void addPageType(String type, String pages) {
        // A missing or empty Type records nothing.
        if (type == null || type.length() == 0)
            return;

        String typeName;
        // pages is parsed before the type is matched, so a missing or non-numeric attribute throws
        // NumberFormatException even for types that match nothing.
        int nPage = Integer.parseInt(pages);
        // Each matching type adds one entry at index size, the current count. For example, a cover
        // reference and then a text reference give pageType {0:1, 1:6} and pageInfo {1: cover
        // pages, 6: text pages}.
        int size = res.pageType.size();

        typeName = "cover";
        if (type.equalsIgnoreCase(typeName)) {
            res.pageType.put(size, 1);
            res.pageInfo.put(1, nPage);
        }

        typeName = "title-page";
        if (type.equalsIgnoreCase(typeName)) {
            res.pageType.put(size, 2);
            res.pageInfo.put(2, nPage);
        }

        typeName = "copyright-page";
        if (type.equalsIgnoreCase(typeName)) {
            res.pageType.put(size, 3);
            res.pageInfo.put(3, nPage);
        }

        typeName = "preface";
        if (type.equalsIgnoreCase(typeName)) {
            res.pageType.put(size, 4);
            res.pageInfo.put(4, nPage);
        }

        typeName = "toc";
        if (type.equalsIgnoreCase(typeName)) {
            res.pageType.put(size, 5);
            res.pageInfo.put(5, nPage);
        }

        typeName = "text";
        if (type.equalsIgnoreCase(typeName)) {
            res.pageType.put(size, 6);
            res.pageInfo.put(6, nPage);
        }

        type.equalsIgnoreCase("att");
        type.equalsIgnoreCase("bac");
    }
}
