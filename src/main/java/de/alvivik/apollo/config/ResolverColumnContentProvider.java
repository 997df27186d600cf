package de.alvivik.apollo.config;

import de.alvivik.apollo.XMLTagObject;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A Column content provider implementation that first resolves the {@link XMLTagObject} objects
 * before next stage.
 */
public class ResolverColumnContentProvider extends StandardColumnContentProvider {

	/** the attribute name for the classname of the used resolver class */
	private static final String RESOLVER_CLASSNAME = "resolver";

	/** the logger for this class */
	private static final Logger logger = Logger.getLogger(ResolverColumnContentProvider.class);

	/** the resolver instance, may be <code>null</code> */
	private XMLTagObjectResolver resolver;

	/**
	 * don't use it - just for factory creation. See {@link #fromXML(Node)}
	 */
	public ResolverColumnContentProvider() {
		// This constructor is used for creation by reflection; id, visibility and column name are
		// filled by the loader and fromXML, and the resolver stays null unless the XML names one.
		this(null, false, null);
	}

	/**
	 * Creates an instance with the given parameters for {@link #getId()} and
	 * {@link #getColumnNameForConfiguration()}.
	 * 
	 * @param newId
	 *            the id for this instance
	 * @param newIsVisible
	 *            the indicator/switch for the visibility
	 * @param newResolver
	 *            the resolver to use
	 */
	public ResolverColumnContentProvider(String newId, boolean newIsVisible, XMLTagObjectResolver newResolver) {
		// The id doubles as the column name for configuration.
		this(newId, newId, newIsVisible, newResolver);
	}

	/**
	 * Creates an instance with the given parameters.
	 * 
	 * @param newColumnNameForConfiguration
	 *            the column name for configuration
	 * @param newId
	 *            the id for this instance
	 * @param newIsVisible
	 *            the indicator/switch for the visibility
	 * @param newResolver
	 *            the resolver to use
	 */
	public ResolverColumnContentProvider(String newColumnNameForConfiguration, String newId, boolean newIsVisible,
			XMLTagObjectResolver newResolver) {
		super(newColumnNameForConfiguration, newId, newIsVisible);
		// May be null, in which case getDataFor reads the object as given.
		resolver = newResolver;
	}

	protected XMLTagObjectResolver getResolver() {
		return resolver;
	}

	/**
	 * Resolves the given {@link XMLTagObject} and returns the result from the next implementation.
	 * 
	 * @param id
	 *            id
	 * @param xmlTagObject
	 *            xmlTagObject
	 * @return the next value
	 */
	public Object getDataFor(Object id, XMLTagObject xmlTagObject) {
		if (getResolver() != null) {
			// The resolver may return the same object when no link is mapped, so the lookup then
			// reads the original object.
			xmlTagObject = getResolver().resolveXMLTagObjectLink(xmlTagObject);
		}

		return super.getDataFor(id, xmlTagObject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.alvivik.apollo.config.StandardColumnContentProvider#toXML(org.w3c.dom.Element)
	 */
	public void toXML(Element node) {
		// store the column name attribute
		super.toXML(node);

		if (getResolver() != null) {
			// Only the class name is stored, not the resolver's state; fromXML re-creates it
			// through a public no-argument constructor.
			node.setAttribute(RESOLVER_CLASSNAME, getResolver().getClass().getName());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.alvivik.apollo.config.StandardColumnContentProvider#fromXML(org.w3c.dom.Node)
	 */
	public void fromXML(Node node) {
		// load the columnNameForConfiguration
		super.fromXML(node);

		NamedNodeMap map = node.getAttributes();
		Node attribute = map.getNamedItem(RESOLVER_CLASSNAME);

		// Without the attribute the resolver is left as it was, which is null for an instance made
		// by reflection.
		if (attribute != null) {
			resolver = loadClassFromClassname(attribute.getNodeValue());
		}
	}

	/**
	 * Loads and creates the resolver from the given classname.
	 * 
	 * @param attributeValue
	 *            the classname
	 * @return a resolver instance of the given classname class
	 */
	private XMLTagObjectResolver loadClassFromClassname(String attributeValue) {
		Object obj = null;

		try {
			// Loading failures are logged and rethrown as IllegalArgumentException, which aborts
			// loading the whole configuration.
			obj = Class.forName(attributeValue).newInstance();
		} catch (InstantiationException e) {
			logger.error(new StringBuffer().append("Exception while xml class loading(").append(attributeValue).append(
					").").toString(), e);
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			logger.error(new StringBuffer().append("Exception while xml class loading(").append(attributeValue).append(
					").").toString(), e);
			throw new IllegalArgumentException(e);
		} catch (ClassNotFoundException e) {
			logger.error(new StringBuffer().append("Exception while xml class loading(").append(attributeValue).append(
					").").toString(), e);
			throw new IllegalArgumentException(e);
		}

		// A class that is not an XMLTagObjectResolver fails here with ClassCastException.
		return (XMLTagObjectResolver) obj;
	}
}
