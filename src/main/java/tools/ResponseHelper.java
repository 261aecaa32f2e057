/*
 * Turns an XML response string into an XmlResponse. It builds a DOM from the string, reads the
 * attributes of the first "result" element and wraps the first "data" element. If anything needed
 * is missing, it falls back to a bare XmlResponse(reqType). getDomElement does the parsing for
 * both the static entry point and outside callers. getValue and getElementValue read the first
 * text child of a named descendant.
 */
package tools;

import data.XmlResponse;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResponseHelper {
    public static XmlResponse getDefaultXmlResponse(int reqType, String responseString){
        Element e;
        Document doc = getDomElement(responseString);
        if (doc != null){
            String tag = "result";
            NodeList nl = doc.getElementsByTagName(tag);
            Element result = (Element) nl.item(0);
            if (result != null){
                if (result.hasAttribute("code")){
                    // Only the presence of code is checked, so parseInt on code or uid passes any
                    // NumberFormatException on to the caller.
                    int code = Integer.parseInt(result.getAttribute("code"));
                    String msg = result.getAttribute("msg");
                    String sid = result.getAttribute("sid");
                    int uid = Integer.parseInt(result.getAttribute("uid"));
                    tag = "data";
                    NodeList nl2 = doc.getElementsByTagName(tag);
                    e = (Element) nl2.item(0);
                    if (e != null){
                        // The full response is built only when result carries code and a data
                        // element exists anywhere in the document; every other path ends at the
                        // bare response below.
                        return new XmlResponse(reqType, e, code, msg, uid, sid);
                    }
                }
            }
        }
        return new XmlResponse(reqType);
    }

    public static Document getDomElement(String xml){
        Document doc;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            try {
                // Rejecting DOCTYPE declarations stops DTD-based entity expansion; a parser
                // without this feature skips the setting and still parses.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
            return doc;
        } catch (Exception e) {
            
            // Malformed XML and a null string both end here, since StringReader rejects null, so
            // callers must handle a null Document.
            return null;
        }
    }

    /**
     * Searches all descendants of item, not just direct children; when no element named str
     * exists, n.item(0) is null and the result is "".
     */
    public String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return this.getElementValue(n.item(0));
    }

    public final String getElementValue(Node elem) {
        Node child;
        if (elem != null){
            if (elem.hasChildNodes()){
                // Returns the first TEXT_NODE child only, so for <a>x<b/>y</a> the result is "x",
                // and an element holding only CDATA or child elements gives "".
                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
                    if( child.getNodeType() == Node.TEXT_NODE  ){
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }
}
