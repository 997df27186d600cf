/*
 * Configures the "suppliers" table. When all columns are enabled, the constructor adds column
 * providers in a fixed order: attributes read directly from approved-supplier-list items, then an
 * additional-attributes column for those items, then attributes of the supplier part that each
 * item links to, then that part's additional attributes. Two nested resolvers do the navigation.
 * ApprovedSupplierResolver gathers approved-supplier-list items reached from items through their
 * manufacturer parts. SupplierResolver maps a list item to its supplier part and gathers every
 * child of the SupplierParts tag. getResolver returns a fresh SupplierResolver on each call.
 */
package de.alvivik.apollo.rendering.config.suppliersTable;

import de.alvivik.apollo.PDXModel;
import de.alvivik.apollo.XMLTagObject;
import de.alvivik.apollo.config.AdditionalAttributesColumnContentProvider;
import de.alvivik.apollo.config.EmptyResolver;
import de.alvivik.apollo.config.XMLTagObjectResolver;
import de.alvivik.apollo.rendering.config.TableConfiguration;
import de.alvivik.apollo.util.PDXAttributes;
import de.alvivik.apollo.util.PDXTags;
import de.alvivik.tools.Messages;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SuppliersTableConfiguration extends TableConfiguration {
	
	/**
	 * Passed to the superclass constructor as this configuration's identifier.
	 */
	public static final String ID = "suppliers";
	
	/**
	 * When enableAllColumns is false, no providers are added here, so the list stays as
	 * TableConfiguration left it.
	 */
	public SuppliersTableConfiguration(boolean enableAllColumns) {
		super(ID);

		if (enableAllColumns) {
			// Providers are appended straight onto the list that getColumnContentProviders
			// returns, so the order of the add calls is the order of the entries in that list.
			List providers = getColumnContentProviders();

			// approvedSupplierList
			providers.add(createStandardColumnContentProvider(PDXTags.ApprovedSupplierListItem, PDXAttributes.supplierPartIdentifier, true));
			// Among the list-item columns, only supplierPartIdentifier passes true as the third
			// argument; every later list-item column passes false.
			providers.add(createStandardColumnContentProvider(PDXTags.ApprovedSupplierListItem, PDXAttributes.supplierPartUniqueIdentifier, false));
			providers.add(createStandardColumnContentProvider(PDXTags.ApprovedSupplierListItem, PDXAttributes.supplierPartContactUniqueIdentifier, false));
			providers.add(createStandardColumnContentProvider(PDXTags.ApprovedSupplierListItem, PDXAttributes.globalSupplierPartStatusCode, false));
			providers.add(createStandardColumnContentProvider(PDXTags.ApprovedSupplierListItem, PDXAttributes.comments, false));
			providers.add(createStandardColumnContentProvider(PDXTags.ApprovedSupplierListItem, PDXAttributes.suppliedBy, false));

			// The column id is built by concatenation, giving
			// "ApprovedSupplierListItem.additionalAttributes". Its parents come from
			// ApprovedSupplierResolver's traversal rather than from the supplier parts.
			providers.add(new AdditionalAttributesColumnContentProvider(PDXTags.ApprovedSupplierListItem + ".additionalAttributes", false, new ApprovedSupplierResolver()));

			// approved supplier
			SupplierResolver resolver = new SupplierResolver();

			// These columns share one SupplierResolver, so each value is read from the
			// SupplierPart linked to the list item, not from the list item itself.
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.supplierPartIdentifier, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.supplierPartUniqueIdentifier, false, resolver));
			// In this group only supplierName here and globalSupplierPartStatusCode below pass
			// true.
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.supplierName, true, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.supplierContactUniqueIdentifier, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.globalSupplierPartStatusCode, true, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.referenceNotes, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.supplierPartType, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.ownerName, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.ownerContactUniqueIdentifier, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.isTopLevel, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.description, false, resolver));
			providers.add(createResolverColumnContentProvider(PDXTags.SupplierPart, PDXAttributes.globalReturnProductInstructionCode, false, resolver));

			// additional attributes
			providers.add(new AdditionalAttributesColumnContentProvider(PDXTags.SupplierPart + ".additionalAttributes", false, resolver));
		}
	}

	protected String getNameForConfigurationList() {
		// The display name is looked up through Messages by this key.
		return Messages.getString("ProfilesTableNameSuppliers");
	}
	
	protected XMLTagObjectResolver getResolver() {
		// SupplierResolver has no fields, so creating a new one on each call behaves the same as
		// reusing one.
		return new SupplierResolver();
	}

	public static class ApprovedSupplierResolver extends EmptyResolver {
		
		/**
		 * Walks main object, then Items, then each item's ApprovedManufacturerList, then each list
		 * item's manufacturer part, then that part's ApprovedSupplierList, and collects that
		 * list's children. Any missing link just skips that branch, so an empty list comes back
		 * when nothing matches. For example, two items whose manufacturer parts hold supplier
		 * lists of 2 and 3 children yield 5 parents. If two list items point at the same
		 * manufacturer part, its children are added twice.
		 */
		public List resolveAdditionalAttributesParents(PDXModel model) {
			List parents = new LinkedList();
			XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), PDXTags.Items);
			if (items != null) {
				Iterator itemIt = items.getChildObjects().iterator();
				while (itemIt.hasNext()) {
					XMLTagObject item = (XMLTagObject)itemIt.next();
					XMLTagObject approvedManufacturerList = XMLTagObject.getObject(item.getChildObjects(), PDXTags.ApprovedManufacturerList);
					if (approvedManufacturerList != null) {
						Iterator approvedManufacturerListIt = approvedManufacturerList.getChildObjects().iterator();
						while (approvedManufacturerListIt.hasNext()) {
							XMLTagObject approvedManufacturerListItem = (XMLTagObject)approvedManufacturerListIt.next();
							// The lookup goes through the list item's own PDXModel, not the model
							// parameter.
							XMLTagObject manufacturerPart = approvedManufacturerListItem.getPDXModel().getManufacturerPartForApprovedManufacturerListItem(approvedManufacturerListItem);
							if (manufacturerPart != null) {
								XMLTagObject approvedSupplierList = XMLTagObject.getObject(manufacturerPart.getChildObjects(), PDXTags.ApprovedSupplierList);
								if (approvedSupplierList != null) {
									// Every child of the supplier list is added, with no check on
									// its tag.
									parents.addAll(approvedSupplierList.getChildObjects());
								}
							}
						}
					}
				}
			}
			return parents;
		}
	}

	public static class SupplierResolver extends EmptyResolver {

		/**
		 * Null in gives null out. Otherwise the result is whatever the model returns for the list
		 * item, which may differ in kind from the input.
		 */
		public XMLTagObject resolveXMLTagObjectLink(XMLTagObject tagObject) {
			if (tagObject != null)
				return tagObject.getPDXModel().getSupplierPartForApprovedSupplierListItem(tagObject);
			// Reached only when tagObject is null, so this returns null.
			return tagObject;
		}
		
		/**
		 * Collects only the direct children of the SupplierParts tag under the main object. If
		 * that tag is absent, the list is empty.
		 */
		public List resolveAdditionalAttributesParents(PDXModel model) {
			List parents = new LinkedList();
			XMLTagObject items = XMLTagObject.getObject(model.getMainObject().getChildObjects(), PDXTags.SupplierParts);
			if (items != null) {
				parents.addAll(items.getChildObjects());
			}
			return parents;
		}
	}
}
