// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization), which is not served:
// writes the outgoing SoapObject as a SOAP envelope and reads the reply body back into one.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Parameters are qualified with the operation's namespace, as .NET services expect. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    private String envelopeNamespace() {
        return version == VER12 ? ENV12 : ENV11;
    }

    public String toXml() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(envelopeNamespace()).append("\"><v:Body>")
                .append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.names.size(); i++) {
            String tag = (dotNet ? "n0:" : "") + body.names.get(i);
            Object value = body.values.get(i);
            sb.append('<').append(tag).append('>').append(value == null ? "" : escape(value.toString()))
                    .append("</").append(tag).append('>');
        }
        return sb.append("</n0:").append(body.name).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads a reply; a SOAP fault becomes an IOException carrying its text. */
    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("no SOAP Body in reply");
                }
            }
            parser.nextTag();
            String namespace = parser.getNamespace(), name = parser.getName();
            Object body = readElement(parser);
            // ksoap2 itself does not throw while parsing a fault. It keeps the fault as a
            // SoapFault in bodyIn, and getResponse throws it later.
            if ("Fault".equals(name)) {
                throw new IOException("SOAP fault: " + body);
            }
            bodyIn = body instanceof SoapObject ? body : new SoapObject(namespace, name).addProperty(name, body);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** Reads the element the parser is on: its text, or a SoapObject when it has child elements. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // A text-only element comes back here as a plain String, where ksoap2 gives a
        // SoapPrimitive for such a value.
        return object.getPropertyCount() > 0 ? object : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
