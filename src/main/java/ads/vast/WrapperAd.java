/*
 * A VastAd read from a Wrapper element that also requires a VASTAdTagURI child giving where to
 * fetch the ad.
 */
package ads.vast;

import static ads.vast.XmlUtils.getChildText;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WrapperAd extends VastAd {
	public final String tagUri;


	public WrapperAd(Element element) throws SAXException {
		super(element);
		// Only direct children are checked; an empty tag gives "" rather than null and passes the
		// check.
		tagUri = getChildText(element, "VASTAdTagURI", null);
		if (tagUri == null) {
			throw new SAXException("Invalid VAST Wrapper, VASTAdTagURI is required.");
		}
	}

}
