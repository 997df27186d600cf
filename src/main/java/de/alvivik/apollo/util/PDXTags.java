/*
 * Holds the element names of PDX tags, and each value is exactly its field name. Code finds child
 * objects by these strings, for example walking Items, ApprovedManufacturerList,
 * ApprovedSupplierList and SupplierParts. Because they are compile-time constants, callers inline
 * them.
 */
package de.alvivik.apollo.util;

public interface PDXTags {

	// tag names of PDX XSD
	String AdditionalAttribute = "AdditionalAttribute";
	String AdditionalAttributes = "AdditionalAttributes";
	String AffectedItems = "AffectedItems";
	String AlternateItems = "AlternateItems";
	String AlternateItem = "AlternateItem";
	/**
	 * ApprovedSupplierResolver looks for a child with this tag under each item.
	 */
	String ApprovedManufacturerList = "ApprovedManufacturerList";
	String ApprovedManufacturerListItem = "ApprovedManufacturerListItem";
	String ApprovedManufacturerListMarkup = "ApprovedManufacturerListMarkup";
	String ApprovedManufacturerListMarkupRowNew = "ApprovedManufacturerListMarkupRowNew";
	String ApprovedManufacturerListMarkupRowOld = "ApprovedManufacturerListMarkupRowOld";
	String ApprovedManufacturerListMarkups = "ApprovedManufacturerListMarkups";
	/**
	 * Found as a child of a manufacturer part; all of its children are taken as approved-supplier
	 * parents.
	 */
	String ApprovedSupplierList = "ApprovedSupplierList";
	String ApprovedSupplierListItem = "ApprovedSupplierListItem";
	String Approvers = "Approvers";
	String Attachment = "Attachment";
	String AttachmentMarkup = "AttachmentMarkup";
	String AttachmentMarkupRowNew = "AttachmentMarkupRowNew";
	String AttachmentMarkupRowOld = "AttachmentMarkupRowOld";
	String AttachmentMarkups = "AttachmentMarkups";
	String Attachments = "Attachments";
	String BillOfMaterial = "BillOfMaterial";
	String BillOfMaterialItem = "BillOfMaterialItem";
	String BillOfMaterialMarkup = "BillOfMaterialMarkup";
	String BillOfMaterialMarkupRowNew = "BillOfMaterialMarkupRowNew";
	String BillOfMaterialMarkupRowOld = "BillOfMaterialMarkupRowOld";
	String BillOfMaterialMarkups = "BillOfMaterialMarkups";
	String ChangeHistory = "ChangeHistory";
	String Changes = "Changes";
	String Characteristics = "Characteristics";
	String Contacts = "Contacts";
	String Contact = "Contact";
	String EnumeratedCharacteristic = "EnumeratedCharacteristic";
	String History = "History";
	String HistoryItem = "HistoryItem";
	String Item = "Item";
	/**
	 * The starting child of the main object for ApprovedSupplierResolver's traversal.
	 */
	String Items = "Items";
	String ManufacturerPart = "ManufacturerPart";
	String ManufacturerParts = "ManufacturerParts";
	String MeasuredCharacteristic = "MeasuredCharacteristic";
	String ProductDataeXchangePackage = "ProductDataeXchangePackage";
	String RangedCharacteristic = "RangedCharacteristic";
	String ReferenceDesignators = "ReferenceDesignators";
	/**
	 * Also used as the prefix of the supplier part's additional-attributes column id,
	 * "SupplierPart.additionalAttributes".
	 */
	String SupplierPart = "SupplierPart";
	/**
	 * SupplierResolver takes every direct child of this tag as an additional-attributes parent.
	 */
	String SupplierParts = "SupplierParts";
	String TextualCharacteristic = "TextualCharacteristic";
	
	/**
	 * Members of a nested interface are implicitly public and static, so these are reached as
	 * PDXTags.Unsupported.Name and kept out of the top-level list.
	 */
	interface Unsupported {
		String SerialNumbers = "SerialNumbers";
		String AsBuiltProduct = "AsBuiltProduct";
		String ProductInstance = "ProductInstance";
		String Configuration = "Configuration";
		String Lot = "Lot";
		String WorkOrder = "WorkOrder";
		String Packaging = "Packaging";
		String Process = "Process";
		String AlternateIdentifiers = "AlternateIdentifiers";
		String ContactRoles = "ContactRoles";
		String PublicDigitalCertificate = "PublicDigitalCertificate";
	}
}
