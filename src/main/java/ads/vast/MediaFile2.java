/*
 * Holds one media file read from a MediaFile element and checks it while reading: an empty type or
 * URL, or a negative or missing height, throws SAXException.
 */
package ads.vast;

import static ads.vast.XmlUtils.getIntAttribute;
import static ads.vast.XmlUtils.getStringAttribute;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MediaFile2 {
	public final String type;
	public final int width;
	public final int height;
	public final String apiFramework;
	public final String url;


	public MediaFile2(Element mediaNode) throws SAXException {
		type = getStringAttribute(mediaNode, "type", "");
		if (type.isEmpty()) { throw new SAXException("MediaFile type required"); }
		width = getIntAttribute(mediaNode, "width", 0);
		if (width < 0) { throw new SAXException("MediaFile width required"); }
		// Width defaults to 0 and so may be absent, but height defaults to -1, so a missing or
		// non-numeric height fails the check below.
		height = getIntAttribute(mediaNode, "height", -1);
		if (height < 0) { throw new SAXException("MediaFile height required"); }
		apiFramework = getStringAttribute(mediaNode, "apiFramework", "");
		url = mediaNode.getTextContent().trim();
		if (url.isEmpty()) { throw new SAXException("MediaFile URL required"); }
	}

}
