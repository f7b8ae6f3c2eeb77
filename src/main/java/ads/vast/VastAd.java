/*
 * Parses one Ad element into sequence, id, title, sets of impression and error URLs, linear
 * creatives in document order, a price from an extension and the total duration of its creatives.
 * Ordering by sequence and then id lets VastResponse hold ads in sorted sets.
 */
package ads.vast;

import static ads.vast.XmlUtils.evaluateXPath;
import static ads.vast.XmlUtils.getIntAttribute;
import static ads.vast.XmlUtils.getStringAttribute;
import static ads.vast.XmlUtils.nodeIterator;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ads.env.CollectionFactory;

public class VastAd implements Comparable<VastAd> {
	public final int sequence;
	public final String adId;
	public final String adTitle;
	public final Set<String> impressions;
	public final Set<String> errors;
	public final List<LinearCreative> creatives;
	public final double price;
	public final double totalDuration;


	public VastAd(Element element) throws SAXException {
		adId = getStringAttribute(element, "id", "");
		sequence = getIntAttribute(element, "sequence", 0);
		// Unlike the other text values, the title is not trimmed.
		Node titleNode = (Node) evaluateXPath(".//AdTitle", element, XPathConstants.NODE);
		adTitle = (titleNode != null) ?
			titleNode.getTextContent() :
			"";
		impressions = CollectionFactory.newSet();
		errors = CollectionFactory.newSet();
		creatives = new ArrayList<>();
		NodeList nodeList = (NodeList) evaluateXPath(".//Creatives/Creative/Linear", element, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			// A SAXException from any creative propagates and fails the whole ad.
			creatives.add(new LinearCreative((Element) node));
		}
		nodeList = (NodeList) evaluateXPath(".//Impression", element, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			// Held in a set, so repeated URLs collapse; unlike tracking URLs, an empty string is
			// kept.
			impressions.add(node.getTextContent().trim());
		}
		nodeList = (NodeList) evaluateXPath(".//Error", element, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			errors.add(node.getTextContent().trim());
		}
		Node priceNode = (Node) evaluateXPath(".//Extensions/Extension/Price", element, XPathConstants.NODE);
		// A missing or non-numeric Price gives 0.
		price = (priceNode != null) ? parsePrice(priceNode.getTextContent().trim()) : 0d;
		// Sums creative durations in seconds: creatives of 30 and 15 seconds give 45.0.
		int accumulator = 0;
		for (LinearCreative creative : creatives) {
			accumulator += creative.duration;
		}
		totalDuration = accumulator;
	}

	private double parsePrice(String priceString) {
		if (priceString == null) { return 0d; }
		try {
			return Double.parseDouble(priceString);
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	@Override
	public int compareTo(VastAd other) {
		if (this.sequence != other.sequence) {
			// Lower sequence sorts first, and ties fall back to id string order; ads with equal
			// sequence and id compare as 0, so a TreeSet keeps only the first one added.
			return this.sequence - other.sequence;
		}
		return this.adId.compareTo(other.adId);
	}

	/**
	 * @return the first linear creative or null if there are none
	 */
	@Nullable
	public LinearCreative getFirstCreative() {
		return creatives.isEmpty() ? null : creatives.get(0);
	}
}
