/*
 * Builds a Spanned from HTML while handing every tag, with its attributes, to a caller's handler
 * first. buildSpannedText puts an empty inject tag before the HTML and passes a fresh parser to
 * Html.fromHtml as its TagHandler. Html does not know that tag, so it calls handleTag, and the
 * parser then installs itself as the XML reader's content handler, keeping Html's handler as
 * wrapped. From then on, start and end tags go to the caller's handler, and on to wrapped only
 * when it returns false. All other SAX events go straight to wrapped.
 */
package com.alvonor.yctlw.utils;

import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 类描述：带属性的Html解析
 * Html.fromHtml with a tag handler that sees every tag with its attributes (also the tags
 * Html knows, such as font), and may take a tag over by returning true.
 */
public class HtmlParser implements Html.TagHandler, ContentHandler {
    /**
     * Compared ignoring case, so any inject tag that appears in the caller's HTML is skipped in
     * the same way as the injected one.
     */
    private static final String INJECT_TAG = "inject";

    public interface TagHandler {
        /**
         * @return true when the tag is handled here, false to leave it to Html
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    private final TagHandler handler;
    /**
     * Null until the first handleTag call; the forwarding methods below rely on the swap having
     * happened before they are reached.
     */
    private ContentHandler wrapped;
    /**
     * The Editable that Html builds its output into, captured on the first handleTag call and
     * passed to the caller's handler as output.
     */
    private Editable text;

    private HtmlParser(TagHandler handler) {
        this.handler = handler;
    }

    public static Spanned buildSpannedText(String html, TagHandler handler) {
        // The leading empty tag makes Html call handleTag before any content, so the reader's
        // content handler can be taken over.
        String source = "<" + INJECT_TAG + "/>" + html;
        // A new parser is made for each call because wrapped and text belong to one parse; a
        // reused parser would already have wrapped set and would never take over the new reader.
        HtmlParser parser = new HtmlParser(handler);
        // From API 24 the overload with flags is used; FROM_HTML_MODE_LEGACY keeps the older block
        // spacing. No image getter is supplied on either path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, null, parser);
        }
        return Html.fromHtml(source, null, parser);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Only the first call swaps handlers. Later calls come from Html for tags it does not
        // know, after the caller's handler has declined them, and those calls do nothing here.
        if (wrapped == null) {
            text = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The inject tag is dropped on both start and end, so neither the caller's handler nor
        // Html sees it, and it adds no text.
        if (INJECT_TAG.equalsIgnoreCase(localName)) {
            return;
        }
        // If the handler returns true, Html's handler never sees this start tag, so it builds no
        // span of its own for it.
        if (!handler.handleTag(true, localName, text, atts)) {
            wrapped.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (INJECT_TAG.equalsIgnoreCase(localName)) {
            return;
        }
        // SAX gives no attributes on an end tag, so the handler is passed null here.
        if (!handler.handleTag(false, localName, text, null)) {
            wrapped.endElement(uri, localName, qName);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        // SAX sends the locator and startDocument before any element, so they normally reach
        // Html's handler directly, before this parser has taken over.
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text passes straight through, so Html still builds the plain content and the spans
        // between tags.
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
