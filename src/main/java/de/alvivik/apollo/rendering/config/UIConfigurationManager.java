/*
 * Keeps the list of UI profiles and the selected one in a single shared instance, and persists
 * both as an XML document in a preferences node. Construction runs loadConfiguration, which always
 * starts from an unnamed default profile and then appends the profiles parsed from the stored XML;
 * saveConfiguration writes the list back without that default. The XML may be longer than one
 * preference value, so it is stored as numbered chunks plus a chunk count, and loading joins the
 * chunks in that order. profileLinking can switch the selection to a profile whose linked string
 * matches the vendor and name of a loaded model.
 */
package de.alvivik.apollo.rendering.config;

import de.alvivik.apollo.Constants;
import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.tools.Util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UIConfigurationManager {
    
    private static final Logger logger = Logger.getLogger(UIConfigurationManager.class);
    
    private static UIConfigurationManager INSTANCE;
    
    private static final Preferences PREFERENCES = Constants.PreferencesNodes.MISCELLANEOUS;
    
    private static final String ROOT_NAME = "uiConfiguration";
    private static final String SELECTED_PROFILE_NAME = "selectedProfile";
    private static final String PROFILES_NAME = "profiles";
    
    /**
     * The first call constructs the instance, which loads the stored configuration; later calls
     * return that same object.
     */
    public static UIConfigurationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UIConfigurationManager();
        }
        return INSTANCE;
    }

    /**
     * Raw list of UIProfile objects; after loading, index 0 holds the unnamed default profile.
     */
    private List profiles;
    private UIProfile selectedProfile;
    
    private UIConfigurationManager() {
        profiles = new LinkedList();
        loadConfiguration();
    }
    
    public void profileLinking(PDXModel model) {
        if (model != null) {
            XMLTagObject mainObject = model.getMainObject();
            String vendor = (String) Util.notNull(mainObject.getValue("SoftwareVendor"));
            String name = (String) Util.notNull(mainObject.getValue("SoftwareName"));
            // Prefix matched against the profiles' linked strings: vendor "V" and name "N" give
            // "V/N", which matches a profile linked to "V/N 1.1".
            String model2 = vendor + "/" + name;
            String linkedGeneratedByString = (String) Util.notNull(getSelectedProfile().getLinkedGeneratedByString());
            // The current selection is kept when it already matches; otherwise the first matching
            // profile in list order is selected, and with no match the selection stays as it was.
            if (!linkedGeneratedByString.startsWith(model2)) {
                Iterator iter = getProfiles().iterator();
                while (iter.hasNext()) {
                    UIProfile p = (UIProfile) iter.next();
                    linkedGeneratedByString = (String) Util.notNull(p.getLinkedGeneratedByString());
                    if (linkedGeneratedByString.startsWith(model2)) {
                        setSelectedProfile(p);
                        return;
                    }
                }
            }
        }
    }
    
    public UIProfile getSelectedProfile() {
        return selectedProfile;
    }
    
    public void setSelectedProfile(UIProfile profile) {
        // Only a profile that Util.checkObject accepts replaces the selection; anything else
        // leaves the previous profile selected.
        if (Util.checkObject(profile)) {
            this.selectedProfile = profile;
        }
    }
    
    public List getProfiles() {
        return this.profiles;
    }


    protected void loadConfiguration() {
        // Resetting to a single unnamed default and selecting it keeps the list non-empty and the
        // selection non-null even when nothing is stored or parsing fails; saveConfiguration
        // relies on this when it reads the selected name.
        this.getProfiles().clear();
        UIProfile defaultProfle = new UIProfile("");
        this.getProfiles().add(defaultProfle);
        this.selectedProfile = defaultProfle;
        
        // Number of chunks written by saveConfiguration; it is 0 when nothing was saved, which
        // leaves only the default profile.
        int count = PREFERENCES.getInt(ROOT_NAME + ".substringCount", 0);
        StringBuffer buffer = new StringBuffer();
    
        // no try catch clause, if the values are not present, they are added when storing the whole config
        for (int i = 1; i <= count; i++) {
            String tmp = PREFERENCES.get(ROOT_NAME + "." + i, null);
            if (tmp != null) buffer.append(tmp);
        }
        
        String xml = buffer.length() > 0 ? buffer.toString() : null;
        if (xml != null) {
            Document doc = null;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // DOCTYPE declarations are rejected, so a document containing one fails to parse
                // and the error is logged below.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Reader reader = new StringReader(xml);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(reader);
                doc = db.parse(is);
            } catch (ParserConfigurationException e) {
                logger.error(e.getMessage(), e.fillInStackTrace());
            } catch (FactoryConfigurationError e) {
                logger.error(e.getMessage(), e.fillInStackTrace());
            } catch (SAXException e) {
                logger.error(e.getMessage(), e.fillInStackTrace());
            } catch (IOException e) {
                logger.error(e.getMessage(), e.fillInStackTrace());
            }
    
            // A failed parse leaves doc null, so the default profile stays the only one.
            if (doc != null) {
                NodeList list = doc.getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    if (node != null && ROOT_NAME.equals(node.getNodeName())) {
                        String selProfList = null;
                        Node attr = node.getAttributes().getNamedItem(SELECTED_PROFILE_NAME);
                        if (attr != null) {
                            selProfList = attr.getNodeValue();
                        }
                        
                        // Without a selectedProfile attribute the stored profiles are not read at
                        // all.
                        if (attr == null) {
                            return;
                        }
                        
                        Node profilesNode = null;
                        NodeList childs = node.getChildNodes();
                        for (int k = 0; k < childs.getLength(); k++) {
                            Node child = childs.item(k);
                            if (child != null && PROFILES_NAME.equals(child.getNodeName())) {
                                profilesNode = child;
                                break;
                            }
                        }
                        
                        if (profilesNode != null) {
                            NodeList profileNodes = profilesNode.getChildNodes();
                            for (int j = 0; j < profileNodes.getLength(); j++) {
                                // Each child of the first profiles element is offered to
                                // UIProfile.fromXML; null results are skipped, and parsed profiles
                                // follow the default in document order.
                                UIProfile prof = UIProfile.fromXML(profileNodes.item(j));
                                if (prof != null) {
                                    this.getProfiles().add(prof);
                                }
                            }
                        }
            
                        if (selProfList != null) {
                            String selectedProfile = selProfList;
                            Iterator iter = getProfiles().iterator();
                            while (iter.hasNext()) {
                                UIProfile p = (UIProfile) iter.next();
                                // Names are compared exactly and the first match wins; an empty
                                // stored name matches the default profile, and an unknown name
                                // leaves the default selected.
                                if (p.getName().equals(selectedProfile)) {
                                    this.setSelectedProfile(p);
                                    return;
                                }
                            }
                        }
                        // Only the first uiConfiguration root is processed.
                        break;
                    }
                }
            }   
        }
    }
    
    protected void saveConfiguration() {
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
        } catch (ParserConfigurationException e) {
            logger.error(e.getMessage(), e.fillInStackTrace());
        } catch (FactoryConfigurationError e) {
            logger.error(e.getMessage(), e.fillInStackTrace());
        }

        if (doc != null) {
            Element element = doc.createElement(ROOT_NAME);
            // Assumes a selection exists, which loadConfiguration ensures.
            element.setAttribute(SELECTED_PROFILE_NAME, selectedProfile.getName());
    
            Element profiles = doc.createElement(PROFILES_NAME);
            element.appendChild(profiles);
            Iterator iter = this.profiles.iterator();
            while (iter.hasNext()) {
                UIProfile profile = (UIProfile) iter.next();
                // skip the default profile which is generated on load
                if (profile.getName().length() > 0) {
                    Node nodeObj = profile.toXML(doc);
                    profiles.appendChild(nodeObj);
                }
            }
            
            doc.appendChild(element);
            
            String xml = Util.parseToString(doc);
            int count = 0;
            // the XML is split into chunks of at most this length for storing in the preferences
            int number = 8192;
            int tmp;
            // Example: 20000 characters give chunks 1 and 2 of 8192 characters and chunk 3 of
            // 3616, so count ends at 3; an empty string writes no chunk and a count of 0.
            while (xml.length() > 0) {
                count++;
                tmp = xml.length() > number ? number : xml.length();
                PREFERENCES.put(ROOT_NAME + "." + count, xml.substring(0, tmp));
                xml = xml.substring(tmp);
            }
            // Written after the chunks; chunks numbered above a smaller new count stay in the node
            // but are never read, because loading stops at this count.
            PREFERENCES.putInt(ROOT_NAME + ".substringCount", count);
            
        }
        
    }

}
