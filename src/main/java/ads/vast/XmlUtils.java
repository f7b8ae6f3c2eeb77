/*
 * Static DOM helpers: attribute and child-text lookups with defaults, a single-use iterator that
 * lets NodeLists drive for-each loops, and XPath evaluation through one lazily created shared
 * XPath that logs failures and returns null.
 */
package ads.vast;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
	public static final String TAG = "f";

	/**
	 * Shared instance, created on the first getXPath call and reused afterwards.
	 */
	public static XPath xPath = null;

	/**
	 * Being both Iterator and Iterable, the returned object can be used directly in a for-each
	 * loop.
	 */
	public interface NodeIterator extends Iterator<Node>, Iterable<Node> {
	}


	public static int getIntAttribute(final Node node, final String attr, int defaultValue) {
		String s = getStringAttribute(node, attr, "");
		if (!s.isEmpty()) {
			try {
				// Non-numeric text such as "12abc" leaves the default in place.
				defaultValue = Integer.parseInt(s, 10);
			} catch (NumberFormatException e) { }
		}
		return defaultValue;
	}

	public static String getStringAttribute(Node node, String key, String defaultValue) {
		// Non-element nodes return null attributes, which falls through to the default.
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			Node attr = attrs.getNamedItem(key);
			if (attr != null) {
				// The value is trimmed, and an attribute that is present but empty returns ""
				// rather than the default.
				defaultValue = attr.getTextContent().trim();
			}
		}
		return defaultValue;
	}

	/**
	 * Searches the given node for a child element with the tag name. Returns the child element
	 * or null if not found.
	 */
	@Nullable
	public static Node findChild(@NonNull Node parent, @NonNull String tagName) {
		// Only direct children are checked, and the first element with exactly this tag name wins.
		for (Node child : nodeIterator(parent.getChildNodes())) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (((Element) child).getTagName().equals(tagName)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * @param defaultValue returned if a child is not found
	 * @return the child node's text content
	 */
	public static String getChildText(@NonNull Node parent, @NonNull String tagName, @Nullable String defaultValue) {
		Node child = findChild(parent, tagName);
		// Found text is trimmed, but the default is returned as given, including null.
		return (child != null) ? child.getTextContent().trim() : defaultValue;
	}

	@NonNull
	public static NodeIterator nodeIterator(@Nullable final NodeList nodeList) {
		return new NodeIterator() {
			private int i = 0;
			// The size is fixed at creation, and a null list counts as empty, so next is never
			// reached for it within a for-each loop.
			private int size = (nodeList != null) ? nodeList.getLength() : 0;

			@Override
			public boolean hasNext() {
				return i < size;
			}

			@Override
			public Node next() {
				return nodeList.item(i++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@SuppressWarnings("NullableProblems")
			@Override
			public Iterator<Node> iterator() {
				// Returns itself only before any element has been taken, so each NodeIterator can
				// feed one for-each loop.
				if (i > 0) { throw new IllegalStateException("NodeIterator can only be used once"); }
				return this;
			}
		};
	}

	@Nullable
	public static Object evaluateXPath(String expression, Object item, QName type) {
		try {
			return getXPath().evaluate(expression, item, type);
		} catch (Exception e) {
			// Callers pass a null NodeList on to nodeIterator, which treats it as empty, and treat
			// a null Node as absent.
			Log.w(TAG, "Unable to evaluate xpath (" + expression + ")", e);
			return null;
		}
	}

	@NonNull
	public static XPath getXPath() {
		if (xPath == null) {
			XPathFactory xPathFactory = XPathFactory.newInstance();

			try {

				// If secure processing cannot be enabled, the error is logged and the XPath is
				// still created.
				xPathFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			} catch (XPathFactoryConfigurationException e) {
				Log.wtf(TAG, e);
			}
			xPath = xPathFactory.newXPath();
		}
		return xPath;
	}
}
