/*
 * Parses a VAST 2.0, 2.0.1 or 3.0 document into sorted sets of inline and wrapper ads.
 * resolveWrappers fetches each wrapper's tag URI through a caller-supplied UrlResolver, parses the
 * response and resolves its wrappers with one less level of depth, then takes its first inline ad.
 * The wrapper's impressions, errors and creative tracking events are merged into that ad before it
 * joins inlineAds. After resolution wrapperAds is empty, and isComplete checks that each inline ad
 * has creatives with media files.
 */
package ads.vast;

import static ads.vast.XmlUtils.evaluateXPath;
import static ads.vast.XmlUtils.findChild;
import static ads.vast.XmlUtils.nodeIterator;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import video.ads.core.util.Checks;

public class VastResponse {
	public interface UrlResolver {
		@Nullable
		String resolve(@NonNull String url);
	}


	public final String logTag = VastResponse.class.getSimpleName();

	public final String version;
	public final SortedSet<VastAd> inlineAds;
	public final SortedSet<WrapperAd> wrapperAds;


	public VastResponse(Document document) throws SAXException {
		// Only the document's direct children are searched, so the root element must be VAST.
		Element vast = (Element) findChild(document, "VAST");
		if (vast == null) {
			throw new SAXException("VAST element not found");
		}
		// A missing version attribute yields an empty string and fails the switch below.
		version = vast.getAttribute("version");
		switch (version) {
			case "2.0":
			case "2.0.1":
			case "3.0":
				break;
			default:
				throw new SAXException("Unsupported VAST version (" + version + ")");
		}
		inlineAds = new TreeSet<>();
		wrapperAds = new TreeSet<>();
		parseAds(vast);
	}

	/**
	 * @param stream need not be buffered.
	 */
	public static VastResponse parse(@NonNull InputStream stream) throws IOException, SAXException, ParserConfigurationException {
		Checks.check(stream != null, "stream must not be null");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// don't load external entities or DTDs
		for (String feature : new String[] {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd"}) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new BufferedInputStream(stream));
		return new VastResponse(document);
	}

	public static VastResponse parseString(@NonNull String string) throws IOException, SAXException, ParserConfigurationException {
		Checks.check(string != null, "data must not be null");
		ByteArrayInputStream stream = new ByteArrayInputStream(string.getBytes("UTF-8"));
		return parse(stream);
	}

	private void parseAds(Element vast) throws SAXException {
		// The leading "//" searches from the document root, and the parent Ad element is passed so
		// that VastAd reads the Ad's id and sequence.
		NodeList nodeList = (NodeList) evaluateXPath("//Ad/InLine", vast, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			VastAd ad = new VastAd((Element) node.getParentNode());
			inlineAds.add(ad);
		}
		nodeList = (NodeList) evaluateXPath("//Ad/Wrapper", vast, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			// Unlike the inline case, the Wrapper element itself is passed, so its own attributes
			// and descendants are what WrapperAd reads.
			WrapperAd ad = new WrapperAd((Element) node);
			wrapperAds.add(ad);
		}
	}

	@Nullable
	private VastAd resolveWrapper(WrapperAd wrapperAd, UrlResolver resolver, int tries) {
		VastAd inlineAd = null;
		try {
			// Any exception thrown while fetching, parsing or resolving nested wrappers is caught
			// below, logged, and leaves inlineAd null.
			String data = resolver.resolve(wrapperAd.tagUri);
			VastResponse adResponse = parseString(data);
			// Each nesting level uses one unit of depth: with depth 1 the fetched response is not
			// resolved further, so if it holds only wrappers, inlineAds stays empty and null is
			// returned.
			adResponse.resolveWrappers(resolver, tries - 1);
			if (!adResponse.inlineAds.isEmpty()) {
				// The ad with the lowest sequence, then id, is taken and the rest are dropped.
				inlineAd = adResponse.inlineAds.first();
			}
		} catch (Exception e) {
			Log.w(logTag, "Unable to resolve VAST Wrapper", e);
		}
		if (inlineAd != null) {
			// add impressions, errors from the wrapper to the inline ad
			inlineAd.impressions.addAll(wrapperAd.impressions);
			inlineAd.errors.addAll(wrapperAd.errors);
			// merge tracking events of matching creatives
			int index = Math.min(wrapperAd.creatives.size(), inlineAd.creatives.size());
			while (index > 0) {
				LinearCreative creative = wrapperAd.creatives.get(--index);
				inlineAd.creatives.get(index).mergeTrackingEvents(creative);
			}
		}
		return inlineAd;
	}

	public boolean isEmpty() {
		return inlineAds.isEmpty() && wrapperAds.isEmpty();
	}

	/**
	 * Resolves wrapper refs. After calling this method on success, inlineAds will contain the
	 * resolved ads. Failed resolution attempts are ignored.
	 *
	 * @param depth max wrapper resolve depth
	 */
	public void resolveWrappers(@NonNull UrlResolver resolver, int depth) {
		Checks.check(resolver != null, "A Resolver is required");
		// A depth of zero or less leaves wrapperAds untouched.
		if (depth <= 0) {
			return;
		}
		// resolve refs, add to inline ads set
		for (WrapperAd wrapperAd : wrapperAds) {
			VastAd inlineAd = resolveWrapper(wrapperAd, resolver, depth);
			if (inlineAd != null) {
				inlineAd.impressions.addAll(wrapperAd.impressions);
				inlineAd.errors.addAll(wrapperAd.errors);
				// If an ad with the same sequence and id is already present, the TreeSet ignores
				// this one.
				inlineAds.add(inlineAd);
			}
		}
		// Wrappers that failed to resolve are discarded as well, so a second call has nothing left
		// to resolve.
		wrapperAds.clear();
	}

	/**
	 * Call only after resolving refs.
	 *
	 * @return true if every inline ad has linear creatives and each of them has media files
	 */
	public boolean isComplete() {
		// With no inline ads the loop does not run and the result is true.
		for (VastAd ad : inlineAds) {
			if (ad.creatives.isEmpty()) { return false; }
			for (LinearCreative creative : ad.creatives) {
				if (creative.mediaFiles.isEmpty()) { return false; }
			}
		}
		return true;
	}
}
