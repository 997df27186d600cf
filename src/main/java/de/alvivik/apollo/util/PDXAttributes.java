/*
 * Holds the attribute names used to read values from PDX XML tag objects, and each constant's
 * value is exactly its field name. As interface fields they are implicitly public static final
 * compile-time constants, so callers carry the string inlined. Lookups match these strings
 * exactly, so changing a value means the attribute is no longer found under it.
 */
package de.alvivik.apollo.util;

public interface PDXAttributes {

	// attribute names of the PDX XSD
	String action = "action";
	String alternateApproverContactUniqueIdentifier = "alternateApproverContactUniqueIdentifier";
	String alternateApproverName = "alternateApproverName";
	String approvedDate = "approvedDate";
	String approverContactUniqueIdentifier = "approverContactUniqueIdentifier";
	String approverName = "approverName";
	String approverWorkflowStatus = "approverWorkflowStatus";
	String attachmentModificationDate = "attachmentModificationDate";
	String billOfMaterialItemIdentifier = "billOfMaterialItemIdentifier";
	String billOfMaterialItemUniqueIdentifier = "billOfMaterialItemUniqueIdentifier";
	/**
	 * DocumentDetector compares this attribute's value with PDXValues.Document as its second rule.
	 */
	String category = "category";
	String changeNumber = "changeNumber";
	String changeOriginatedByContactUniqueIdentifier = "changeOriginatedByContactUniqueIdentifier";
	String changeOriginatedByName = "changeOriginatedByName";
	String changeOriginationDate = "changeOriginationDate";
	String changeOwnerContactUniqueIdentifier = "changeOwnerContactUniqueIdentifier";
	String changeOwnerName = "changeOwnerName";
	String changeReason = "changeReason";
	String changeRequestDescription = "changeRequestDescription";
	String changeStatusDate = "changeStatusDate";
	String changeSubType = "changeSubType";
	String changeType = "changeType";
	String checkSum = "checkSum";
	/**
	 * The suppliers table reads this and suppliedBy directly from approved-supplier-list items.
	 */
	String comments = "comments";
	String contactUniqueIdentifier = "contactUniqueIdentifier";
	String dataType = "dataType";
	String dataTypeOther = "dataTypeOther";
	String definitionSource = "definitionSource";
	String description = "description";
	String details = "details";
	String dimension = "dimension";
	String disposition = "disposition";
	String effectiveDate = "effectiveDate";
	String engineeringNegativeTolerance = "engineeringNegativeTolerance";
	String engineeringPositiveTolerance = "engineeringPositiveTolerance";
	String engineeringUnitOfMeasure = "engineeringUnitOfMeasure";
	String enumeratedCharacteristicName = "enumeratedCharacteristicName";
	String enumeratedCharacteristicValue = "enumeratedCharacteristicValue";
	String fileIdentifier = "fileIdentifier";
	String fileSize = "fileSize";
	String globalApproverTypeCode = "globalApproverTypeCode";
	/**
	 * Several ...Code and other attributes have a companion constant ending in Other, listed right
	 * after them.
	 */
	String globalApproverTypeCodeOther = "globalApproverTypeCodeOther";
	String globalBillOfMaterialTypeCode = "globalBillOfMaterialTypeCode";
	String globalBillOfMaterialTypeCodeOther = "globalBillOfMaterialTypeCodeOther";
	String globalEngineeringChangeResponseCode = "globalEngineeringChangeResponseCode";
	String globalEngineeringChangeResponseCodeOther = "globalEngineeringChangeResponseCodeOther";
	String globalEngineeringChangeStatusCode = "globalEngineeringChangeStatusCode";
	String globalEngineeringChangeStatusCodeOther = "globalEngineeringChangeStatusCodeOther";
	String globalLifeCyclePhaseCode = "globalLifeCyclePhaseCode";
	String globalLifeCyclePhaseCodeOther = "globalLifeCyclePhaseCodeOther";
	String globalLlifeCyclePhaseCode = "globalLlifeCyclePhaseCode";
	String globalLlifeCyclePhaseCodeOther = "globalLlifeCyclePhaseCodeOther";
	String globalManufacturerPartStatusCode = "globalManufacturerPartStatusCode";
	String globalManufacturerPartStatusCodeOther = "globalManufacturerPartStatusCodeOther";
	String globalMarkupTypeCode = "globalMarkupTypeCode";
	String globalMimeTypeQualifierCode = "globalMimeTypeQualifierCode";
	String globalPreferredStatusCode = "globalPreferredStatusCode";
	String globalProductQuantityTypeCode = "globalProductQuantityTypeCode";
	String globalProductQuantityTypeCodeOther = "globalProductQuantityTypeCodeOther";
	/**
	 * DocumentDetector checks this attribute first when deciding whether a tag is a document.
	 */
	String globalProductTypeCode = "globalProductTypeCode";
	String globalProductUnitOfMeasureCode = "globalProductUnitOfMeasureCode";
	String globalReturnProductInstructionCode = "globalReturnProductInstructionCode";
	/**
	 * The suppliers table reads this from both the approved-supplier-list item and the linked
	 * supplier part, so one name gives two columns.
	 */
	String globalSupplierPartStatusCode = "globalSupplierPartStatusCode";
	String groupLabel = "groupLabel";
	String historyItemStatus = "historyItemStatus";
	String incorporatedDate = "incorporatedDate";
	String isCertificationRequired = "isCertificationRequired";
	String isFileIn = "isFileIn";
	String isSerializationRequired = "isSerializationRequired";
	/**
	 * Shown as a supplier-part column in the suppliers table, read through SupplierResolver.
	 */
	String isTopLevel = "isTopLevel";
	String itemClassification = "itemClassification";
	String itemIdentifier = "itemIdentifier";
	String itemQuantity = "itemQuantity";
	String itemUniqueIdentifier = "itemUniqueIdentifier";
	String makeBuy = "makeBuy";
	String makeBuyOther = "makeBuyOther";
	String manufacturedBy = "manufacturedBy";
	String manufacturerContactUniqueIdentifier = "manufacturerContactUniqueIdentifier";
	String manufacturerName = "manufacturerName";
	String manufacturerPartIdentifier = "manufacturerPartIdentifier";
	String manufacturerPartType = "manufacturerPartType";
	String manufacturerPartUniqueIdentifier = "manufacturerPartUniqueIdentifier";
	String manufacturingSite = "manufacturingSite";
	String measuredCharacteristicName = "measuredCharacteristicName";
	String measuredCharacteristicValue = "measuredCharacteristicValue";
	String minimumShippableRevision = "minimumShippableRevision";
	String modificationDate = "modificationDate";
	String name = "name";
	String newRevision = "newRevision";
	String notes = "notes";
	String obsoleteDate = "obsoleteDate";
	String oldRevision = "oldRevision";
	String owner = "owner";
	String ownerContactUniqueIdentifier = "ownerContactUniqueIdentifier";
	String ownerName = "ownerName";
	String proposedRevision = "proposedRevision";
	String proprietaryProductFamily = "proprietaryProductFamily";
	String proprietarySequenceIdentifier = "proprietarySequenceIdentifier";
	String rangedCharacteristicLowerValue = "rangedCharacteristicLowerValue";
	String rangedCharacteristicName = "rangedCharacteristicName";
	String rangedCharacteristicUpperValue = "rangedCharacteristicUpperValue";
	String referenceDesignatorName = "referenceDesignatorName";
	String referenceName = "referenceName";
	/**
	 * Read from the linked supplier part in the suppliers table, not from the list item.
	 */
	String referenceNotes = "referenceNotes";
	String releasedDate = "releasedDate";
	String requestReason = "requestReason";
	String revisionIdentifier = "revisionIdentifier";
	String revisionIncorporatedDate = "revisionIncorporatedDate";
	String revisionReleasedDate = "revisionReleasedDate";
	String suppliedBy = "suppliedBy";
	String supplierContactUniqueIdentifier = "supplierContactUniqueIdentifier";
	String supplierName = "supplierName";
	String supplierPartContactUniqueIdentifier = "supplierPartContactUniqueIdentifier";
	/**
	 * Used for columns on both ApprovedSupplierListItem and SupplierPart. The same name is looked
	 * up on two different objects.
	 */
	String supplierPartIdentifier = "supplierPartIdentifier";
	String supplierPartType = "supplierPartType";
	String supplierPartUniqueIdentifier = "supplierPartUniqueIdentifier";
	String textualCharacteristicName = "textualCharacteristicName";
	String textualCharacteristicValue = "textualCharacteristicValue";
	String universalResourceIdentifier = "universalResourceIdentifier";
	String userContactUniqueIdentifier = "userContactUniqueIdentifier";
	String userName = "userName";
	String value = "value";
	String versionIdentifer = "versionIdentifer";
	String versionIdentifier = "versionIdentifier";
	String workflow = "workflow";

	/**
	 * These document-level and originator names sit apart from the alphabetical block above.
	 */
	String thisDocumentIdentifier = "thisDocumentIdentifier";
	String thisDocumentModificationDateTime = "thisDocumentModificationDateTime";
	String thisDocumentGenerationDateTime = "thisDocumentGenerationDateTime";
	String originatedByContactUniqueIdentifier = "originatedByContactUniqueIdentifier";

}
