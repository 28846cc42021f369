/*
 * SAX handler that gathers each element's text and keeps the trimmed text of the last GUID
 * element, read afterwards through getFoundToken. The token stays null if no GUID element is seen.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import org.xml.sax.helpers.DefaultHandler;

/**
 * GUID要素の値を取り出すXMLパーサです
 */

public class NorikaeOpenHandler extends DefaultHandler {

    private String foundToken;
    private final StringBuilder sb = new StringBuilder();

    @Override
    public void characters(char[] ch, int start, int length) {
        sb.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if(qName.equals("GUID")) {
            foundToken = sb.toString().trim();
        }
        // Cleared after every end tag, so text from earlier elements never joins the GUID value.
        sb.setLength(0);
    }

    public String getFoundToken() {
        return foundToken;
    }

}
