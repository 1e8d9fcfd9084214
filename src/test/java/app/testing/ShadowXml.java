package app.testing;

import android.util.Xml;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Host part, not app code: Android's Xml.parse runs on the native Expat parser, which Robolectric lacks.
 * This shadow hands the same SAX events from the JDK's namespace-aware parser.
 */
@Implements(Xml.class)
public class ShadowXml {

    private static void parse(InputSource source, ContentHandler handler) throws org.xml.sax.SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the handler receive the namespace URI and local name for
            // each element.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(source);
        } catch (org.xml.sax.SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new org.xml.sax.SAXException(e);
        }
    }

    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws org.xml.sax.SAXException {
        parse(new InputSource(new StringReader(xml)), handler);
    }

    @Implementation
    protected static void parse(Reader in, ContentHandler handler) throws org.xml.sax.SAXException {
        parse(new InputSource(in), handler);
    }

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
            throws org.xml.sax.SAXException {
        InputSource source = new InputSource(in);
        // Enum names use underscores where charset names use hyphens: UTF_8 becomes "UTF-8",
        // ISO_8859_1 becomes "ISO-8859-1".
        source.setEncoding(encoding.name().replace('_', '-'));
        parse(source, handler);
    }
}
