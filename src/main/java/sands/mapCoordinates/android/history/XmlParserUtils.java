/*
 * Small helpers shared by the XML readers: skipping past elements, reading an element's text while
 * leaving the parser on its end tag, and writing a tag that wraps a single text value.
 */
package sands.mapCoordinates.android.history;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlParserUtils {
    /**
     * Passes a fixed tag name, so skipping normally runs until depth returns to zero at the
     * current element's end tag. An element with that exact name would stop it earlier.
     */
    static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        skipUntilTag(parser, "N/A");
    }

    /**
     * Advances from the current start tag, counting depth, until it is back at that element's end
     * tag or on any start or end tag named tag. Example: from <a> in <a><b/></a>, the events <b>,
     * </b> and </a> move depth to 2, 1 and 0, so it stops on </a>. If the current tag already has
     * that name, the parser does not move.
     */
    static void skipUntilTag(XmlPullParser parser, String tag)
            throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0 && !tag.equals(parser.getName())) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }

    // Reads the text content of the current element, or "" if it has none.
    static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // For an element without text, next() already lands on its end tag; otherwise nextTag
        // moves from the text to it, so callers can require the end tag either way.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    static void writeTextTag(XmlSerializer xmlSerializer, String tag, String value)
            throws IOException {
        xmlSerializer.startTag(null, tag);
        xmlSerializer.text(value);
        xmlSerializer.endTag(null, tag);

    }

}
