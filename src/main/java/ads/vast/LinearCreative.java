/*
 * Builds one linear creative from a DOM element by reading its id, sequence, duration in seconds,
 * ad parameters and click-through URL, then collecting media files keyed by MIME type and tracking
 * URLs keyed by event name. URLs from Tracking elements and from ClickTracking elements both go
 * through one helper, which drops empty keys or URLs and stores each event's URLs in a set so
 * repeats collapse. mergeTrackingEvents folds another creative's tracking URLs into this one
 * through the same helper.
 */
package ads.vast;

import static ads.vast.XmlUtils.evaluateXPath;
import static ads.vast.XmlUtils.getChildText;
import static ads.vast.XmlUtils.getIntAttribute;
import static ads.vast.XmlUtils.getStringAttribute;
import static ads.vast.XmlUtils.nodeIterator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ads.env.CollectionFactory;

public class LinearCreative {
	public static final String EVENT_CREATIVE_VIEW = "creativeView";
	public static final String EVENT_START = "start";
	public static final String EVENT_MIDPOINT = "midpoint";
	public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
	public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
	public static final String EVENT_COMPLETE = "complete";
	public static final String EVENT_MUTE = "mute";
	public static final String EVENT_UNMUTE = "unmute";
	public static final String EVENT_PAUSE = "pause";
	public static final String EVENT_REWIND = "rewind";
	public static final String EVENT_RESUME = "resume";
	public static final String EVENT_FULLSCREEN = "fullscreen";
	public static final String EVENT_EXPAND = "expand";
	public static final String EVENT_COLLAPSE = "collapse";
	public static final String EVENT_ACCEPT_INVITATION = "acceptInvitation";
	public static final String EVENT_CLOSE = "close";
	public static final String EVENT_CLICK_TRACKING = "clickTracking";


	public final String adId;
	public final int sequence;
	/**
	 * Duration in whole seconds from the Duration child's HH:MM:SS text.
	 */
	public final int duration;
	public final String adParameters;
	public final String clickThroughUrl;
	/**
	 * Event name to the set of tracking URLs for that event; click trackings are stored under
	 * "clickTracking".
	 */
	public final Map<String, Set<String>> trackingEvents;
	/**
	 * MIME type to media file; at most one file per type is kept.
	 */
	public final Map<String, MediaFile2> mediaFiles;


	public LinearCreative(Element element) throws SAXException {
		adId = getStringAttribute(element, "id", "");
		sequence = getIntAttribute(element, "sequence", 0);
		// The default is "0", so a missing Duration child gives 0 seconds and the -1 branch of
		// parseDuration is not reached from here.
		duration = parseDuration(getChildText(element, "Duration", "0"));
		adParameters = parseAdParameters(element);
		clickThroughUrl = parseClickThrough(element);
		// Both maps must exist before the parse calls below, because those helpers write into
		// them.
		trackingEvents = CollectionFactory.newMap();
		mediaFiles = CollectionFactory.newMap();
		parseTrackingEvents(element);
		parseMediaFiles(element);
		parseClickTrackings(element);
	}

	private String parseAdParameters(Element element) {
		// ".//" matches AdParameters at any depth under the element and takes the first one in
		// document order; a failed evaluation also returns null and so gives "".
		Node node = (Node) evaluateXPath(".//AdParameters", element, XPathConstants.NODE);
		return (node == null) ? "" : node.getTextContent().trim();
	}

	private String parseClickThrough(Element element) {
		Node node = (Node) evaluateXPath(".//VideoClicks/ClickThrough", element, XPathConstants.NODE);
		return (node == null) ? "" : node.getTextContent().trim();
	}

	/**
	 * @return duration in seconds parsed from HH:MM:SS, or -1 if value is null
	 */
	private int parseDuration(String value) {
		if (value == null) { return -1; }
		// The split is padded with nulls or cut to exactly three parts. A missing part counts as 0
		// and parts after the third are dropped. "01:02:03" gives 3600 + 120 + 3 = 3723. "30"
		// alone is read as hours, giving 108000. A fractional part after the seconds is dropped,
		// so "00:00:30.500" gives 30.
		String[] array = Arrays.copyOf(value.replaceFirst("\\..*", "").split(":"), 3);
		return	parseIntOrZero(array[0]) * 3600
				+ parseIntOrZero(array[1]) * 60
				+ parseIntOrZero(array[2]);
	}

	/**
	 * Handles the null padding from Arrays.copyOf and empty parts such as the first part of ":30",
	 * both giving 0; a negative part such as "-5" parses as -5.
	 */
	private int parseIntOrZero(String value) {
		if (value == null) { return 0; }
		try {
			return Integer.parseInt(value, 10);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void parseMediaFiles(Element element) throws SAXException {
		NodeList nodeList = (NodeList) evaluateXPath(".//MediaFiles/MediaFile", element, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			MediaFile2 media = new MediaFile2((Element) node);
			// A later MediaFile with the same type replaces an earlier one, and an invalid
			// MediaFile throws SAXException, which aborts the whole creative.
			mediaFiles.put(media.type, media);
		}
	}

	private void parseTrackingEvents(Element element) {
		NodeList nodeList = (NodeList) evaluateXPath(".//TrackingEvents/Tracking", element, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			// A Tracking element without an event attribute gets an empty key and is then skipped
			// by addTrackingEvent.
			String key = getStringAttribute(node, "event", "");
			String url = node.getTextContent().trim();
			addTrackingEvent(key, url);
		}
	}

	private void parseClickTrackings(Element element) throws SAXException {
		NodeList nodeList = (NodeList) evaluateXPath(".//VideoClicks/ClickTracking", element, XPathConstants.NODESET);
		for (Node node : nodeIterator(nodeList)) {
			String url = node.getTextContent().trim();
			addTrackingEvent("clickTracking", url);
		}
	}

	private void addTrackingEvent(String key, String value) {
		// Empty keys or URLs are dropped here, so no empty entry reaches the map.
		if (key.isEmpty() || value.isEmpty()) { return; }
		Set<String> set = trackingEvents.get(key);
		if (set == null) {
			set = CollectionFactory.newSet();
			trackingEvents.put(key, set);
		}
		set.add(value);
	}

	/**
	 * Leaves other unchanged and goes through addTrackingEvent, so duplicates collapse: with
	 * start→{a} here and start→{a,b} in other, the result is start→{a,b}.
	 */
	public void mergeTrackingEvents(LinearCreative other) {
		Map<String, Set<String>> eventSet = other.trackingEvents;
		for (Map.Entry<String, Set<String>> eventEntry : eventSet.entrySet()) {
			String event = eventEntry.getKey();
			for (String url : eventEntry.getValue()) {
				addTrackingEvent(event, url);
			}
		}
	}

}
