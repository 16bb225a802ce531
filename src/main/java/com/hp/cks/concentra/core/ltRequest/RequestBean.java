/*
 * Wraps one persistent c_lt_request repository object, a request to translate a source document
 * into a target language for a set of regions, and moves it through the state constants declared
 * at the top of the class. The factories in the nested class either load an existing object by id
 * or run internalCreate and then save. internalCreate checks the source document, resolves the
 * translation target, and reuses or creates the request object. save persists the object and
 * writes an event log entry. The mark methods change request_state, call save and insert their own
 * event entries; several of them first ask a getCan permission getter. Every property accessor
 * reads or writes the shared requestObject, and the isValid and statusMessage fields carry the
 * result of validation back to the caller.
 */
package com.hp.cks.concentra.core.ltRequest;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.common.helper.ReferenceListBean;
import com.hp.cks.common.helper.ReferenceValueBean;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.document.CBaseObjectCreator;
import com.hp.cks.concentra.core.document.CDocument;
import com.hp.cks.concentra.core.document.CStandardMarketingDoc;
import com.hp.cks.concentra.core.document.ConcentraUtils;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.core.validation.CBaseObjectValidator;
import com.hp.cks.concentra.core.validation.CDocumentValidator;
import com.hp.cks.concentra.core.validation.GeneralValidator;
import com.hp.cks.concentra.core.validation.ValidationException;
import com.hp.cks.concentra.core.validation.ValidatorCreator;
import com.hp.cks.concentra.utils.DateOps;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestBean {

	/**
	 * Repository type name. It is used both to create a fresh request object and as the type in
	 * the query that finds an outstanding duplicate request.
	 */
	static final String TYPE_REQUEST 						= "c_lt_request";

	/**
	 * The two values stored in request_type. An APPROVAL request starts in PENDING_APPROVAL or
	 * SOURCE_NOT_FINAL, and any other type starts in PENDING_ACKNOWLEDGMENT.
	 */
	public static final String APPROVAL                    = "Approval";
	public static final String ACKNOWLEDGMENT              = "Acknowledgment";

	/**
	 * Values stored in request_state. SOURCE_NOT_FINAL, PENDING_APPROVAL, ACCEPTED and
	 * PENDING_ACKNOWLEDGMENT are the states that internalCreate counts as an outstanding request
	 * when it looks for duplicates.
	 */
	public static final String SOURCE_NOT_FINAL			   = "Source not Final";
	public static final String PENDING_APPROVAL            = "Pending approval";
	public static final String ACCEPTED                    = "Accepted";
	/**
	 * No shown method stores PROCESSING as a state. markApproved searches for it in the ext info
	 * text and replaces it with APPROVED.
	 */
	public static final String PROCESSING                  = "Processing";
	public static final String APPROVED                    = "Approved";

	public static final String PENDING_ACKNOWLEDGMENT      = "Pending acknowledgment";
	public static final String ACKNOWLEDGED                = "Acknowledged";
	
	/**
	 * End states, each set by its mark method: markCompleted, markRejected, markWithdrawn and
	 * markAborted.
	 */
	public static final String COMPLETED                   = "Completed";
	public static final String REJECTED                    = "Rejected";
	public static final String WITHDRAWN                   = "Withdrawn";
	public static final String ABORTED                     = "Aborted";
	public static final String READY                   	   = "Ready";
	public static final String NO_DEPENDANCY               = "No dependencies left. Ready to be re-approved";
	
	public static final String REQUEST_SOURCE              = "REQUEST_SOURCE";
	
	/**
	 * Session used for every repository lookup, query, login-name lookup and log call. It must be
	 * set before any method that touches the repository.
	 */
	ConcentraSession cSession = null;

	public ConcentraSession getSession() {
		return this.cSession;
	}

	public void setSession(ConcentraSession cSession) {
		this.cSession = cSession;
	}
    
	/**
	 * Holds every persisted request attribute, and all property accessors dereference it. It stays
	 * null until one of three things sets it: the id constructor loads it, allowUpdate reuses an
	 * existing request, or internalCreate creates a new one.
	 */
	IDfPersistentObject requestObject = null;

	// format used to build DfTime values for the request dates
	final DateFormat DFCNiceDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Set only when internalCreate creates a fresh object. save uses it to choose the LTREQCREATED
	 * event over LTREQPRTUPD and then resets it, so a second save of the same bean is logged as an
	 * update.
	 */
	boolean newObject = false;
	/**
	 * Starts true. Only the failed checks in internalCreate and allowUpdate set it to false, and
	 * nothing sets it back. While it is false, save writes nothing and describe reports an invalid
	 * request.
	 */
	boolean isValid = true;
	/**
	 * Replaced by the reason for the first failed check, or by save's "New request created" or
	 * "Existing request updated". It keeps "ERROR" only if neither happens.
	 */
	String statusMessage = "ERROR";
	/**
	 * Built up with change notes when internalCreate reuses an existing request, and replaced by
	 * save(String) and markPendingApproval. save writes it as an LTREQPRTUPD event for an existing
	 * object when it is non-empty, and turns a null value into a default text.
	 */
	String auditComment = "";

	/**
	 * Last ext companion found by deleteExt or markApproved. It is null when the lookup finds
	 * none.
	 */
	private RequestExtBean requestExtBean = null;

	/**
	 * Kept only in memory and never written to requestObject. save passes it as the detail comment
	 * of the event it inserts.
	 */
	private String newRequestComment = "";


	/**
	 * Leaves both the session and requestObject null. The shown factories do not use it.
	 */
	private RequestBean() {
	}

	/**
	 * Used by the create factories. It leaves requestObject null so that internalCreate can decide
	 * whether to reuse an existing object or make a new one.
	 */
	private RequestBean(ConcentraSession concentraSession)
	{
		this.cSession = concentraSession;
	}



	/**
	 * private constructor - force the caller to use Factories below.
	 * NOTE: by existing, we mean any request that has a request_id value, don't assume it's completed!
	 */
	private RequestBean(ConcentraSession concentraSession,String objectId)
			throws DmRepositoryException, DfException
	{
		// The session is assigned before the id checks so that the SessionLog calls inside the
		// throw statements have a session to log against.
		this.cSession = concentraSession;

		// The id is rejected if it is null, empty, all zeros or not exactly 16 characters long.
		// For example, "abc" fails the length test. Each failure becomes a DmRepositoryException
		// whose message has already been logged.
		if (objectId == null)
			throw new DmRepositoryException(SessionLog.log("Failed in RequestBean() constructor - c_lt_request ID is null",-2, cSession, this.getClass().getName()));
		else if (objectId.equals("") || objectId.equals("0000000000000000") || objectId.length() != 16)	
			throw new DmRepositoryException(SessionLog.log("Failed in RequestBean() constructor - c_lt_request ID is invalid: <" + objectId + ">",-2, cSession, this.getClass().getName()));

		try {
			// A DfException from the lookup is wrapped in DmRepositoryException, so this step
			// never passes a raw DfException to the caller.
			requestObject = cSession.getObject(new DfId(objectId));
		} catch (DfException e) {
			throw new DmRepositoryException(SessionLog.log("Failed in RequestBean() constructor - msg: " + e.getMessage(),-2, cSession, this.getClass().getName()));
		}
	}

	/**
	 * Static nested Factory that can be used around the system to get lt request business objects.
	 */
	public static class	RequestBeanFactoy
	{
		/**
		 * Constructs and returns a RequestBean object of an existing Request.
		 * 
		 * @return RequestBean
		 * @throws DfException, DmRepositoryException
		 */
		public static RequestBean constructExistingRequest(ConcentraSession concentraSession,String objectId)
		throws DfException, DmRepositoryException
		{
			// Only loads the object by id. It does not check the request's type or state.
			return new RequestBean(concentraSession,objectId);
		}

		public static RequestBean createNewRequest(ConcentraSession concentraSession,CBaseObject sourceDoc, 
				String targetLanguage, String[] targetRegions, String requestComment) 
		throws DfException, DmRepositoryException
		{
			// Starts with no requestObject, so internalCreate either creates one or reuses a
			// matching outstanding request.
			RequestBean aNewRequest = new RequestBean(concentraSession);
			String requestType = APPROVAL;
			String requestState;
			// This initial state is provisional: internalCreate recomputes the state from the
			// current version of the source, so that value is the one stored.
			if (sourceDoc.getLifecycleState().equals("FINAL"))
				requestState = PENDING_APPROVAL;
			else
				requestState = SOURCE_NOT_FINAL;	
			
			// isNewRequest is true, no target chronicle is given, okNonTrans is false and the
			// requestor name is empty, so setRequestorName falls back to the login user. The call
			// fails the request if a translation or an outstanding request already exists.
			aNewRequest.internalCreate(sourceDoc, requestType, requestState, 
					targetLanguage, targetRegions, null, false, requestComment,"",true);
			// save is called even when internalCreate has marked the request invalid. In that case
			// save stores nothing and returns null, so callers must check getisValid and
			// getMessage.
			aNewRequest.save();
			return aNewRequest;
		}
		/**
		 * isNewRequest is false here. An existing translation target is required, and a matching
		 * outstanding request may be reused instead of creating another one.
		 */
		public static RequestBean createRERequest(ConcentraSession concentraSession,CBaseObject sourceDoc, 
				String targetLanguage, String[] targetRegions, String requestComment,String requestorName) 
		throws DfException, DmRepositoryException
		{
			RequestBean aNewRequest = new RequestBean(concentraSession);
			String requestType = APPROVAL;
			// internalCreate overrides this state for APPROVAL requests: it becomes
			// SOURCE_NOT_FINAL when the current source is not FINAL.
			String requestState = PENDING_APPROVAL;
			aNewRequest.internalCreate(sourceDoc, requestType, requestState, 
					targetLanguage, targetRegions, null, false, requestComment,requestorName,false);
			aNewRequest.save();
			return aNewRequest;
		}



		/**
		 * The caller supplies the target chronicle and nonTransOk. When nonTransOk is true,
		 * internalCreate prefers the supplied target id to the one it finds and accepts a target
		 * in the source's language.
		 */
		public static RequestBean createAckRequest(ConcentraSession concentraSession,CBaseObject sourceDoc,
				String targetLanguage, String[] targetRegions,
				String targetChronicleId, boolean nonTransOk,
				String requestComment, String requestorName) 			
		throws DfException, DmRepositoryException
		{
			RequestBean aNewRequest = new RequestBean(concentraSession);
			String requestType = ACKNOWLEDGMENT;
			String requestState = PENDING_ACKNOWLEDGMENT;

			aNewRequest.internalCreate(sourceDoc, requestType, requestState,
					targetLanguage, targetRegions,
					targetChronicleId, nonTransOk, requestComment,
					requestorName, false);
			aNewRequest.save();
			return aNewRequest;
		}


	}


	/**
	 * This is used both for creating ordinary new requests (isNewRequest is true)
	 * and for creating requests that come from an RE or ACK request (isNewRequest is false).
	 * 
	 * Create request for sourceDoc with target details specified.
	 * This method only sets the request up to be saved.
	 * The save() method should be called to persistently store the request.
	 * If some checks fail, the request is marked invalid and an explanation message is
	 * set on the request (see getMessage() method).
	 */
	private void internalCreate(CBaseObject sourceDoc, String requestType, String requestState,
			String targetLanguage, String[] targetRegions, String targetChronicleId,
			boolean okNonTrans, String requestComment, String requestorName, boolean isNewRequest)
	throws DfException, DmRepositoryException
	{
		// Declared outside the try block so that the finally block can close it on every exit,
		// including the early returns from failed checks.
		IDfCollection results = null;

		try {
			SessionLog.log(
					"ltRequest - create for sourceObjectId: <" + sourceDoc.getObjectId() + "> for language <" + targetLanguage + "> of type <" + requestType + "> in state <" + requestState + ">.",
					1,
					cSession, this.getClass().getName());

			// Becomes true when the target language equals the source language. Unless okNonTrans
			// is set, that fails the request further down.
			boolean sameTargetAsSource = false;

			// ensure that the source document is the current version
			if (!sourceDoc.getIsCurrent()) {
				// A non-current source is replaced by the version returned from its chronicle, and
				// sourceDoc is then reassigned. Every later check, and retrieveSourceProperties,
				// therefore uses that version rather than the one the caller passed.
				String currentSourceId = null;

				// Unlike the target lookup further down, this query has no (all) scope. The loop
				// below expects it to return a single row.
				String dql = "select distinct r_object_id from c_base_object ";
				dql += " where ";
				dql += " i_chronicle_id = '" + sourceDoc.getChronicleId() + "' ";
				results = DocbaseUtils.executeQuery(cSession, dql, 3, "Get the current version of the source doc.");
				// A null collection is treated as a repository failure and thrown, unlike the
				// visibility case below, which only marks the request invalid.
				if (results == null) {
					throw new DmRepositoryException(
							SessionLog.log(
									"Failed to get the current version of the source doc",
									-2,
									cSession, this.getClass().getName()));

				}

				// The first row wins. Any further row is only logged, so when two rows come back
				// the first id is used.
				while (results.next()) { // should only be 1
					if (currentSourceId == null)
						currentSourceId = results.getString("r_object_id");
					else
						SessionLog.log(
								"how in the world did I find 2 current versions." + currentSourceId,
								-2,
								cSession, "ConcentraUtils");
				}
				// Closed here as soon as the rows are read; the finally block also passes the
				// collection to closeCollection.
				results.close();

				// No visible row means the current source cannot be read by this session. The
				// request is marked invalid and the method returns before any request object
				// exists.
				if (currentSourceId == null) {
					SessionLog.log(
							"ltRequest - current source is not visible",
							1,
							cSession, this.getClass().getName());
					statusMessage = "Your request for a new LT instance of " + sourceDoc.getObjectName() + " was not processed because the CURRENT source document is not visible.";
					isValid = false;
					return;
				}

				// we have a new valid source doc to use.
				sourceDoc = CBaseObjectCreator.constructExistingCBaseObject(cSession,currentSourceId);
			}

			// The state is recomputed from the possibly replaced source, and the value passed in
			// is discarded. An APPROVAL request becomes PENDING_APPROVAL when the source is FINAL
			// and SOURCE_NOT_FINAL otherwise; any other type becomes PENDING_ACKNOWLEDGMENT.
			if (requestType.equals(APPROVAL)){
				
				if (sourceDoc.getLifecycleState().equals("FINAL"))
					requestState = PENDING_APPROVAL;
				else
					requestState = SOURCE_NOT_FINAL;
				
			}else{
				requestState = PENDING_ACKNOWLEDGMENT;
			}
				
			// Start of a chain of guards. Each guard logs, sets statusMessage, clears isValid and
			// returns before requestObject is touched, and the first guard that fails supplies the
			// message. Reordering the guards changes which reason the user sees.
			if (!sourceDoc.getIsTranslationApplicable()) {
				SessionLog.log(
						"ltRequest - object type " + sourceDoc.getObjectType() + " does not support Translation.",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName() + " was not processed because the document source is a " + sourceDoc.getContentClass() + " and does not support translation.";
				isValid = false;
				return;
			}

			// All three conditions must hold: the request is an APPROVAL, the content size is
			// below 1, and getNoContentAccepted returns true. Acknowledgment requests never stop
			// here.
			if (sourceDoc.getContentSize() < 1 && requestType.equals(APPROVAL) && sourceDoc.getNoContentAccepted()) {
				SessionLog.log(
						"ltRequest - object type is content-less",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName() + " was not processed because the document source has no content.";
				isValid = false;
				return;
			}

			// Null and empty languages are rejected here, before the equals("MULTI") call below
			// and the language comparisons that follow it.
			if (sourceDoc.getLanguageCode() == null || sourceDoc.getLanguageCode().equals("")) {
				SessionLog.log(
						"ltRequest - source language is null",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName() + " was not processed because the document source has no language.";
				isValid = false;
				return;
			}

			if (sourceDoc.getLanguageCode().equals("MULTI")) {
				SessionLog.log(
						"ltRequest - source language is multiple",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName() + " was not processed because the document source has multiple languages.";
				isValid = false;
				return;
			}

			// The archived check applies only when the source is a CDocument, because
			// getArchivedFlag exists only on that class.
			if (sourceDoc instanceof CDocument && ((CDocument)sourceDoc).getArchivedFlag()) {
				SessionLog.log(
						"ltRequest - source document is archived",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName() + " was not processed because the document source is Archived.";
				isValid = false;
				return;
			}

			// For a non-null target, the comparison is exact: a source "en" with a target "en"
			// counts as the same language, and "en" against "fr" does not.
			if (targetLanguage == null)
			{
				if (sourceDoc.getLanguageCode().length() == 0)
					sameTargetAsSource = true;
			} else {
				if (sourceDoc.getLanguageCode().equals(targetLanguage))
					sameTargetAsSource = true;
			}

			// okNonTrans lets a caller, such as createAckRequest, keep a target in the same
			// language as the source.
			if (sameTargetAsSource && !okNonTrans) {
				SessionLog.log(
						"ltRequest - sameTargetAsSource",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName() + " was not processed because the target language and regions is the same as the source.";
				isValid = false;
				return;
			}

			// non-acknowledgment requests are only accepted for xml content
			if (	! (ACKNOWLEDGMENT.equals(requestType))
					&&	!sourceDoc.getContentType().equals("xml")) {
				// Only acknowledgment requests escape this check. Every other type needs a source
				// whose content type is exactly "xml".
				SessionLog.log(
						"ltRequest - source content format is not supported by the translation vendor",
						1,
						cSession, this.getClass().getName());
				statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName()
						+ " was not processed because the contents of the document source is in a format not supported by the translation vendor.";
				isValid = false;
				return;
			}

			// check if a translation already exists for this combination
			String calculatedTargetChronicleId = ConcentraUtils.findTranslationTargetChronicle(
					cSession,
					sourceDoc.getColId(), 
					sourceDoc.getChronicleId(), 
					null,
					targetLanguage);

			// Stays empty when no target exists, and is stored as the target name in that case.
			String calculatedTargetName = "";

			// With okNonTrans set, the caller's target id replaces the one found whenever the
			// lookup found none or found a different id. For example, if the lookup finds X and
			// the caller passed Y, Y is used; if both are X, nothing changes.
			if (okNonTrans) {
				if (calculatedTargetChronicleId == null) {
					calculatedTargetChronicleId = targetChronicleId;
					SessionLog.log(
							"ltRequest - no translation FOUND, BUT copy is acceptable, trust the callee ",
							1,
							cSession, this.getClass().getName());
				} else if (!calculatedTargetChronicleId.equals(targetChronicleId)) {
					calculatedTargetChronicleId = targetChronicleId;
					SessionLog.log(
							"ltRequest - translation found, but NOT the one expected, hope the ID passed in is ok.",
							1,
							cSession, this.getClass().getName());
				}
			}

			// When no target is known, the all-zero id is stored as target_id. A new request
			// continues and leads to a fresh translation, but an RE or ACK request needs an
			// existing target and is failed.
			if (calculatedTargetChronicleId == null) { // no translation
				calculatedTargetChronicleId = "0000000000000000";
				if (!isNewRequest) {
					SessionLog.log(
							"ltRequest - this is not a new request and yet the target has failed to be determined",
							1,
							cSession, this.getClass().getName());
					statusMessage = "Your RE/ACK request of " + sourceDoc.getObjectName()
							+ " was not processed because the target has failed to be determined.";
					isValid = false;
					return;
				}
			} else {
				// get the Concentra target and its name
				IDfSysObject targetObject = (IDfSysObject) DocbaseUtils.getObjectByQualification(
						cSession,
						"c_base_object (all) where i_chronicle_id = '"
						+ calculatedTargetChronicleId
						+ "' and any r_version_label in ('FINAL','IR','WIP') ",
						"LT - find appropriate target that is a concentra doc2");

				if (targetObject == null) {
					SessionLog.log(
							"ltRequest - target object null for " + sourceDoc.getObjectName().toString(),
							1,
							cSession, this.getClass().getName());
					statusMessage = "Target Document for " + sourceDoc.getObjectName()
							+ " not found in Concentra- cannot complete translation process for this document.";
					isValid = false;
					return;
				}

				// Only reached when a target object was found, so the name stored later is that
				// object's object_name.
				calculatedTargetName = targetObject.getString("object_name");

				// A new request must not duplicate an existing translation. Finding a target here
				// fails it, and the message shows the target's name.
				if (isNewRequest) { // a new translation was requested but it already exists
					SessionLog.log(
							"ltRequest - source content format is not supported by the translation vendor",
							1,
							cSession, this.getClass().getName());
					statusMessage = "Your request for a new Translated instance of " + sourceDoc.getObjectName()
							+ " in " + ConcentraUtils.getNiceLanguage(targetLanguage)
							+ " was not processed because the translation already exists (" + calculatedTargetName + ").";
					isValid = false;
					return;
				}
			}

			// find an existing outstanding request for the same source and target language
			final String findExistingRequestDQL =
				RequestBean.TYPE_REQUEST + " where source_chronicle_id = '" + sourceDoc.getChronicleId()
	 			+ "' and target_language = '" + targetLanguage
	 			+ "' and request_state in ('"+SOURCE_NOT_FINAL+"','"+PENDING_APPROVAL+"','"+ACCEPTED+"','"+PENDING_ACKNOWLEDGMENT+"')"
	 			;

			// Looks for one outstanding request with the same source chronicle and target
			// language, whatever its target id or type. A null id or a null IDfId both mean that
			// no such request exists.
			IDfId requestId = DocbaseUtils.getIdByQualification(
					cSession,
					findExistingRequestDQL,
					"checkDuplicateRequest() getIdByQualification dql");

			if ((requestId != null) && !requestId.isNull())
			{
				// A new request never reuses an outstanding one; it is failed with the
				// outstanding-request message.
				if (isNewRequest) {
					SessionLog.log(
							"Your request for a new Translated instance of " + sourceDoc.getObjectName() + " in " + targetLanguage
							+ " can not be processed, there is already an outstanding request.", 1, cSession, this.getClass().getName());

					statusMessage =
							"Your request for a new Translated instance of " + sourceDoc.getObjectName() + " in "
							+ ConcentraUtils.getNiceLanguage(targetLanguage)
							+ " can not be processed, there is already an outstanding request.";
					isValid = false;
					return;
				} else {// RE or ACK request: reuse the existing request if allowed
					// allowUpdate both decides whether reuse is allowed and, when the old request
					// is still pending, points requestObject at the old object. The getters used
					// below therefore read the old request's values, so the audit notes record
					// old-to-new changes.
					if (allowUpdate(requestId, requestType)) {
						this.auditComment += "Reusing exact existing request. (same source ID and either target ID or language";
						SessionLog.log(
								"auditComment: " + this.auditComment,
								2,
								cSession, this.getClass().getName());

						requestObject = this.cSession.getObject(requestId);
						// The target is compared before setTargetId further down overwrites it, so
						// the note captures the previous target id.
						if (! calculatedTargetChronicleId.equals(this.getTargetId())) {
							this.auditComment += " Request target changed from " + this.getTargetId() + " to " + calculatedTargetChronicleId + ". ";
							SessionLog.log(
									"auditComment: " + this.auditComment,
									2,
									cSession, this.getClass().getName());
						}


						if (! this.getRequestType().equals(requestType)) {
							this.auditComment += " Request type changed from " + this.getRequestType() + " to " + requestType + ". ";
							this.setRequestType(requestType);
							SessionLog.log(
									"auditComment: " + this.auditComment,
									2,
									cSession, this.getClass().getName());
						}

						if (! this.getRequestState().equals(requestState)) {
							this.auditComment += " Request state changed from " + this.getRequestState() + " to " + requestState + ". ";
							this.setRequestState(requestState);
							SessionLog.log(
									"auditComment: " + this.auditComment,
									2,
									cSession, this.getClass().getName());
						}
						// This adds an audit note only. The stored requestor comes from the
						// requestorName argument when the later setRequestorName call runs, and
						// falls back to the login user only when that argument is empty.
						if (! DocbaseUtils.getLoginUserName(cSession).equals(this.getRequestorName())) {
							this.auditComment += " Request requestor changed from " + this.getRequestorName() + " to " + DocbaseUtils.getLoginUserName(cSession) + ". ";
							SessionLog.log(
									"auditComment: " + this.auditComment,
									2,
									cSession, this.getClass().getName());
						}
					} else	// not a new request, but not allowed to use the existing one
					{
						// allowUpdate has already cleared isValid and set the message. The code
						// below still fills in a request object, but save will not store it.
						SessionLog.log(
								"even though there is an existing Translation request we are not allowed to use it: " + requestId.getId(),
								-2,
								cSession, this.getClass().getName());
					}
				}
			}

			// Runs only when no existing request was reused. The create date is set once, here,
			// and newObject makes save log a creation event.
			if (this.requestObject == null) {
				requestObject = cSession.newObject(RequestBean.TYPE_REQUEST);
				this.setRequestCreateDate(new Date());
				newObject = true;
			}

			// The target and source attributes are written only after every check has passed. For
			// a reused request they overwrite the old values.
			this.setTargetLanguage(targetLanguage);
			this.setTargetRegions(targetRegions);
			this.setTargetName(calculatedTargetName);
			this.setTargetId(calculatedTargetChronicleId);
			// The regions are also kept as one display string joined with ", ". StringOps builds
			// it from the same array given to setTargetRegions.
			this.setTargetRegionsDisplay(StringOps.stringArrayToString(targetRegions,", "));
			SessionLog.log(
					"RequestBean.create(): And the target is " + calculatedTargetChronicleId,
					2,
					cSession, this.getClass().getName());

			this.setRequestType(requestType);
			this.setRequestState(requestState);
			// Copies the object id, chronicle id, name, language and collection id from the
			// possibly replaced current source.
			this.retrieveSourceProperties(sourceDoc);
			SessionLog.log(
					"after setSourceObjectId",
					2,
					cSession, this.getClass().getName());

			// A null or empty requestorName falls back to the session's login user inside the
			// setter.
			this.setRequestorName(requestorName);
			this.setNewRequestComment(requestComment);
		} catch (DfException e) {
			SessionLog.log(
					"create() for ltRequest - DfException creating new request for sourceObjectId: <" + getSourceObjectId() + "> for language <" + targetLanguage + "> - msg: " + e.getMessage(),
					-2,
					cSession, this.getClass().getName());
			// The DfException is logged with the source and language and then rethrown unchanged,
			// not wrapped.
			throw e;
		} finally {
			// Runs on every exit, including the early returns, so a collection opened by the
			// current-version query is always handed to closeCollection.
			DocbaseUtils.closeCollection(results);
		}
	}

	/**
	 * Determine if the existing request can be reused even though it matches this one.
	 */
	private boolean allowUpdate(IDfId requestId, String newRequestType) throws DfException, DmRepositoryException
	{
		boolean allowIt = true;
		// Loads the matching request through the id constructor, which rejects a malformed id with
		// DmRepositoryException.
		RequestBean previousRequestBean = new RequestBean(this.cSession, requestId.getId());

		previousRequestBean.getRequestorName();

		String previousRequestType = previousRequestBean.getRequestType();
		String previousRequestState = previousRequestBean.getRequestState();
		String previousRequestTargetLanguage = previousRequestBean.getNiceTargetLanguage();
		String previousRequestSourceLanguage = previousRequestBean.getNiceSourceLanguage();
		String previousRequestCreateDate = previousRequestBean.getNiceRequestCreateDate();

		// Only SOURCE_NOT_FINAL, PENDING_ACKNOWLEDGMENT and PENDING_APPROVAL allow reuse. An
		// ACCEPTED request counts as outstanding in the duplicate query but is not reusable here,
		// so matching one leaves the new RE or ACK request invalid.
		if (previousRequestState.equals(SOURCE_NOT_FINAL) || previousRequestState.equals(PENDING_ACKNOWLEDGMENT) || previousRequestState.equals(PENDING_APPROVAL)) {
			// the previous request is still pending, reuse it
			this.requestObject = previousRequestBean.requestObject;
		} else {
			// Clears isValid on this bean, not on the old request, so the caller's later save
			// stores nothing.
			allowIt = false;
			this.isValid         = false;
			this.setMessage("Duplicate request matching existing request first submitted by you on " + previousRequestCreateDate + " for source language " + previousRequestSourceLanguage + " and target language " + previousRequestTargetLanguage + " -- that request has already been approved and now can't be changed");
			SessionLog.log(
					"Duplicate request matching existing request first submitted by you on " + previousRequestCreateDate + " for source language " + previousRequestSourceLanguage + " and target language " + previousRequestTargetLanguage + " -- that request has already been approved and now can't be changed",
					2,
					cSession, this.getClass().getName());
		}

		// an approval request can not be turned into an acknowledgment request
		if (
				newRequestType.equals(ACKNOWLEDGMENT) &&
				previousRequestType.equals(APPROVAL)
		) {
			// This check runs even when the state check passed and requestObject has already been
			// swapped. An APPROVAL request matched by an ACKNOWLEDGMENT request therefore still
			// fails, and the in-memory object is never saved because isValid is false.
			allowIt = false;
			this.isValid = false;
			this.setMessage("There is an existing approaval request " + previousRequestCreateDate + " for source language " + previousRequestSourceLanguage + " and target language " + previousRequestTargetLanguage + " -- that request now can't be changed into an ack request");
			SessionLog.log(
					"There is an existing approaval request " + previousRequestCreateDate + " for source language " + previousRequestSourceLanguage + " and target language " + previousRequestTargetLanguage + " -- that request now can't be changed into an ack request",
					2,
					cSession, this.getClass().getName());
		}

		// True only when both checks passed.
		return allowIt;
	}
	//--------------------------------------------------------------------------------------------------

	private void retrieveSourceProperties(CBaseObject sourceDoc) throws DfException, DmRepositoryException
	{
		// Copies the source identity and language into the request's source attributes.
		// internalCreate calls it once all the checks have passed.
		setSourceObjectId(sourceDoc.getObjectId());
		setSourceChronicleId(sourceDoc.getChronicleId());
		setSourceName(sourceDoc.getObjectName());
		setSourceLanguage(sourceDoc.getLanguageCode());
		setColId(sourceDoc.getColId());
	}


	// Business methods

	/**
	 * Determines if the master of the collection is a FINAL document.
	 */
	private boolean masterIsFINAL(String collectionId) throws DfException, DmRepositoryException {
		// Returns true as soon as the query yields a row, and false when it yields none.
		boolean masterIsFINAL = false;
		IDfCollection results = null;
		try {
			SessionLog.log("beginning of masterIsFINAL() with collectionId: "+ collectionId, 2, cSession, this.getClass().getName());
			// The subquery turns the collection id into its master's chronicle id. The outer query
			// then requires a version of that chronicle with lifecycle_state FINAL.
			String dql = "select r_object_id from c_base_object where lifecycle_state = 'FINAL' and i_chronicle_id = (select col_master_id from c_base_col where r_object_id = '"+collectionId+"')";

			results = DocbaseUtils.executeQuery(cSession, dql, 3, "DQL query to see if master of collection is FINAL. (" + this.getClass().getName() + ")");

			// any row returned means the master is FINAL
			while (results.next())
				masterIsFINAL = true;
			results.close();
		} catch (Exception e) {
			// Any Exception raised here, whether from the query or from reading rows, is logged
			// and rethrown as DmRepositoryException.
			throw new DmRepositoryException(SessionLog.log("Failed to see if master of collection is FINAL: " + e.getMessage(),-2, cSession, this.getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		return masterIsFINAL;
	}

	private boolean currentInstanceUpToDate( String collectionId, String instanceChronicleId) throws DfException, DmRepositoryException {

		// True when any version in the instance chronicle was created after the master's
		// content_update_date.
		boolean currentInstanceUpToDate = false;
		IDfCollection results = null;

		SessionLog.log("beginning of currentInstanceUpToDate() with instanceChronicleId: "+ instanceChronicleId, 2, cSession, this.getClass().getName());

		try {
			
			// The nested selects resolve the collection to its master chronicle and read that
			// master's content_update_date. For example, if the master was updated at time T, an
			// instance version created after T makes the query return a row.
			String dql = "select r_object_id from c_base_object where i_chronicle_id = '"+instanceChronicleId+"' and r_creation_date > (select content_update_date from c_base_object where i_chronicle_id = (select col_master_id from c_base_col where r_object_id = '"+collectionId+"'))";

			results = DocbaseUtils.executeQuery(cSession, dql, 3, "currentInstanceUpToDate() - DQL query to see if specified object is FINAL. (" + this.getClass().getName() + ")");

			// any row returned means the instance was created after the master content update
			while (results.next())
				currentInstanceUpToDate = true;

			results.close();

			SessionLog.log("currentInstanceUpToDate() - DQL query closed ", 2, cSession, this.getClass().getName());

		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed to see if specified object is FINAL due to error: " + e.getMessage(),-2, cSession, this.getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		return currentInstanceUpToDate;
	}

	/**
	 * Specifically checks that the CURRENT version of the specified object is FINAL.
	 */
	private boolean currentInstanceIsFINAL(String chronicleId) throws DfException, DmRepositoryException {

		// True when the query returns at least one row for the chronicle in the FINAL lifecycle
		// state.
		boolean currentInstanceIsFINAL = false;
		IDfCollection results = null;

		SessionLog.log("beginning of currentInstanceIsFINAL() with chronicleId: "+ chronicleId, 2, cSession, this.getClass().getName());

		try {
			String dql = "select r_object_id from c_base_object where lifecycle_state = 'FINAL' and i_chronicle_id = '"+chronicleId+"'";

			results = DocbaseUtils.executeQuery(cSession, dql, 3, "currentInstanceIsFINAL() - DQL query to see if CURRENT version of specified object is FINAL. (" + this.getClass().getName() + ")");

			// any row returned means it is FINAL
			while (results.next())
				currentInstanceIsFINAL = true;

			results.close();

			SessionLog.log("currentInstanceIsFINAL() - DQL query closed ", 2, cSession, this.getClass().getName());

		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed to see if the CURRENT version of specified objectg is FINAL due to error: " + e.getMessage(),-2, cSession, this.getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		return currentInstanceIsFINAL;
	}

	/**
	 * @param changeComment is used to construct an audit entry that describes the changes being saved.
	 */
	public void save(String changeComment) throws DfException, DmRepositoryException
	{
		// Replaces, rather than appends to, any audit text built earlier. A null comment later
		// becomes "Updating request", and an empty one means no update event is written for an
		// existing object.
		this.auditComment = changeComment;
		save();
	}

	/**
	 * Saves the request and writes an event log entry for it.
	 **/
	private String save() throws DfException, DmRepositoryException {
		try {
			// An invalid request is never stored and produces no event; the method returns null
			// instead of an id.
			if ( ! isValid ) {
				SessionLog.log(
						"save() of request not performed due to invalid Translation request",
						2,
						cSession, this.getClass().getName());
				return null;
			}

			// meta data
			setRequestUpdateUser(DocbaseUtils.getLoginUserName(cSession));
			setRequestUpdateDate(new Date());
	
			// The object is persisted before the event entry is inserted, and the id is read after
			// the save.
			requestObject.save();

			SessionLog.log(
					"save() of request object completed",
					2,
					cSession, this.getClass().getName());


			// Only null is replaced by the default text. An empty string is kept, which skips the
			// update event below.
			if (this.auditComment == null)
				this.auditComment = "Updating request";

			// A new object always gets an LTREQCREATED event carrying newRequestComment, whatever
			// auditComment holds.
			if (newObject) {
				EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQCREATED","New request created for target language: " + getNiceTargetLanguage(),getNewRequestComment(),null);
				this.setMessage("New request created");
			}
			else if ( (this.auditComment != null) && this.auditComment.length() > 0 ) {
				EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQPRTUPD",this.auditComment + " for target language: " +  getNiceTargetLanguage(),getNewRequestComment(),null);
				this.setMessage("Existing request updated");
			} else {
				SessionLog.log(
						"there is no description so we can not audit in save. (normal for actions to not audit a second time).",
						2,
						cSession, this.getClass().getName());
			}

			// Reset so that any later save of this bean is logged as an update rather than a
			// creation.
			newObject = false;

			return getObjectId();
		} catch (DfException e) {
			// A DfException from the save or the event insert is logged and wrapped as
			// DmRepositoryException.
			throw new DmRepositoryException(
					SessionLog.log(
							"save() for ltRequest - DfException saving request object for sourceChronicleId: <" + getSourceChronicleId() + "> for language <" + getTargetLanguage() + "> - msg: " + e.getMessage(),
							-2,
							cSession, this.getClass().getName()));
		} 
	}

	/**
	 * Removes the request object from Concentra - any associated ext is removed.
	 * @throws DmRepositoryException
	 */
	public void delete() throws DfException, DmRepositoryException {
		// The ext companion is removed first, then the request object is destroyed.
		deleteExt();

		SessionLog.log("Request has been requested to be deleted."+getObjectId(),2, cSession, this.getClass().getName());

		this.requestObject.destroy();
	}

	public void deleteExt() throws DfException, DmRepositoryException
	{
		// The ext is looked up by this request's id; when none exists the lookup yields null and
		// nothing is deleted.
		requestExtBean = RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExtFromRequest(this.cSession, this.getObjectId());

		if (requestExtBean != null) {
			requestExtBean.delete();
		}
	}

	public boolean markWithdrawn() throws DfException, DmRepositoryException {

		// getCanWithdraw limits withdrawal to the original requestor while the state is
		// SOURCE_NOT_FINAL, PENDING_APPROVAL or ACCEPTED.
		if (this.getCanWithdraw()) {
			this.deleteExt();
			this.setRequestState(WITHDRAWN);
			// save may insert its own LTREQPRTUPD entry if auditComment is non-empty, in addition
			// to the LTREQWITHDRD entry below.
			this.save();
			EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQWITHDRD","Request withdrawn for target language: " + getNiceTargetLanguage(),"",null);
			SessionLog.log(
					"withdrawRequest() successfully processed",
					2,
					cSession, this.getClass().getName());
			return true;
		} else {
			SessionLog.log(
					"withdrawRequest() denied because this user is not authorized",
					2,
					cSession, this.getClass().getName());
			return false;
		}
	}

	/**
	 * @param rejectMessage
	 * @return true (if its marked) else false
	 * @throws DfException
	 */
	public boolean markRejected(String rejectMessage) throws DfException, DmRepositoryException {

		// getCanReject needs an APPROVAL request in PENDING_APPROVAL or ACCEPTED state, and the
		// login user must belong to the source's CMG member group.
		if (this.getCanReject()) {
			this.deleteExt();
			this.setRequestState(REJECTED);
			this.save();
			EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQREJECTD","Request rejected for target language: " + getNiceTargetLanguage(),rejectMessage,null);
			SessionLog.log(
					"rejectRequest() successfully processed",
					2,
					cSession, this.getClass().getName());
			return true;
		} else {
			SessionLog.log(
					"rejectRequest() denied because this user is not authorized",
					2,
					cSession, this.getClass().getName());
			return false;
		}
	}

	public boolean markAborted(String abortMessage) throws DfException, DmRepositoryException {

		// getCanAbort always returns true, so an abort always proceeds.
		if (getCanAbort()) {
			this.deleteExt();
			this.setRequestState(ABORTED);

			// The target is reset to the all-zero id with an empty name. A later
			// getCanApproveWithAdvancedChecks therefore runs its duplicate check as for a request
			// with no target.
			this.setTargetId("0000000000000000");
			this.setTargetName("");

			this.save();
			// The abort message is used both as the event description and as its comment.
			EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQABORTD",abortMessage,abortMessage,null);
			SessionLog.log(
					"markAborted() successfully processed",
					2,
					cSession, this.getClass().getName());
			return true;
		} else {
			SessionLog.log(
					"markAborted() denied because this user is not authorized",
					2,
					cSession, this.getClass().getName());
			return false;
		}
	}

	public boolean markAcknowledged(String acknowledgeMessage) throws DfException, DmRepositoryException {

		// getCanAcknowledge needs an ACKNOWLEDGMENT request in PENDING_ACKNOWLEDGMENT state, and
		// the user must belong to the target's CMG group.
		if (getCanAcknowledge()) {
			this.setRequestState(ACKNOWLEDGED);
			this.save();
			EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQACKNLGD","Request acknowledged for target language: " + getNiceTargetLanguage(),acknowledgeMessage,null);
			SessionLog.log(
					"acknowledgeRequest() successfully processed",
					2,
					cSession, this.getClass().getName());
			return true;
		} else {
			SessionLog.log(
					"acknowledgeRequest() denied because this user is not authorized",
					2,
					cSession, this.getClass().getName());
			return false;
		}
	}

	public boolean markCompleted(String completeMessage) throws DfException, DmRepositoryException {

		// getCanComplete always returns true, so completion always proceeds.
		if (getCanComplete()) {
			this.setRequestState(COMPLETED);
			this.save();
			EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQCOMPLTD","Request completed",completeMessage,null);
			SessionLog.log(
					"markCompleted() successfully processed",
					2,
					cSession, this.getClass().getName());
			return true;
		} else {
			SessionLog.log(
					"markCompleted() denied because this user is not ok",
					2,
					cSession, this.getClass().getName());
			return false;
		}
	}

	public boolean markPendingApproval(String sourceDocName, String sourceDocId, String message) throws DfException, DmRepositoryException {

		SessionLog.log(
				"In markPendingApproval().",
				2,
				cSession, this.getClass().getName());
		String stateChangeMessage = "Request state changed to Pending approval";

		// Returns false without saving or logging an event when the request is already pending
		// approval. No permission check is made.
		if (PENDING_APPROVAL.equals(this.getRequestState()))
			return false;
	
		this.setRequestState(PENDING_APPROVAL);
		// The source name and object id are replaced with the given values, for example to point
		// the request at a newer FINAL source version.
		this.setSourceName(sourceDocName);
		this.setSourceObjectId(sourceDocId);

		// This makes save insert an LTREQPRTUPD event with the message when it is non-empty,
		// followed by the separate state-change event below.
		this.auditComment = message;
		this.save();
		EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQPRTUPD",stateChangeMessage,message,null);

		SessionLog.log(
				"End of  markPendingApproval().",
				2,
				cSession, this.getClass().getName());
		return true;
	}

	public boolean markSourceNotFinal() throws DfException, DmRepositoryException {

		String stateChangeMessage = "Request state changed to Source not Final";
		String sourceTransitionMessage = "Source document is no longer FINAL";
				
		// Returns false without saving when the state is already SOURCE_NOT_FINAL.
		if (SOURCE_NOT_FINAL.equals(this.getRequestState()))
			return false;
		
		this.setRequestState(SOURCE_NOT_FINAL);

		// auditComment is not set here, so whatever an earlier call left in it decides whether
		// save adds its own update event.
		this.save();
		EventLog.insert(this.cSession,getObjectId(), getObjectId(),getSourceName(),"","LTREQPRTUPD",stateChangeMessage,sourceTransitionMessage,null);
		return true;
	}

	//--------------------------------------------------------------------------------------------------
	// Properties.
	public synchronized String getObjectId() throws DfException {
		// Every property getter and setter below needs requestObject to be loaded; none of them
		// checks it for null.
		return requestObject.getString("r_object_id");
	}
	
	public synchronized String getRequestState() throws DfException { return requestObject.getString("request_state"); }
	private synchronized void setRequestState(String s) throws DfException { requestObject.setString("request_state", s); }

	public synchronized String getRequestType() throws DfException { return requestObject.getString("request_type"); }
	private synchronized void setRequestType(String s) throws DfException { requestObject.setString("request_type", s); }

	public synchronized String getRequestorName() throws DfException { return requestObject.getString("requestor_name"); }
	/**
	 * A null or empty name is replaced by the session's login user before it is stored.
	 */
	private synchronized void setRequestorName(String requestorName) throws DfException, DmRepositoryException {
		if (requestorName == null || requestorName.length() == 0)
			requestorName = DocbaseUtils.getLoginUserName(cSession);

		requestObject.setString("requestor_name", requestorName);
	}

	public synchronized String getRequestUpdateUser() throws DfException { return requestObject.getString("request_update_user"); }
	private synchronized void setRequestUpdateUser(String s) throws DfException { requestObject.setString("request_update_user", s); }

	public synchronized String getNewRequestComment()				{ return this.newRequestComment; }
	/**
	 * Null is stored as an empty string, so getNewRequestComment never returns null.
	 */
	public synchronized void   setNewRequestComment(String s)		{ if (s == null) s = "";  this.newRequestComment = s; }


	public synchronized String getColId() throws DfException { return requestObject.getString("col_id"); }
	private synchronized void setColId(String s) throws DfException { requestObject.setString("col_id", s); }

	public synchronized String getSourceChronicleId() throws DfException { return requestObject.getString("source_chronicle_id"); }
	public synchronized void   setSourceChronicleId(String s) throws DfException { requestObject.setString("source_chronicle_id", s); }

	public synchronized String getSourceObjectId() throws DfException { return requestObject.getString("source_object_id"); }
	public synchronized void   setSourceObjectId(String s) throws DfException { requestObject.setString("source_object_id", s); }


	public synchronized boolean getSourceClean() throws DfException, DmRepositoryException { 

		// Loads the source by its stored object id across all versions and reads
		// clean_content_flag from it.
		return ((IDfDocument) DocbaseUtils.getObjectByQualification(
				cSession, 
				" c_base_object (all) where r_object_id = '" + getSourceObjectId() + "' ", 
				"Query to get a c_base_object given an r_object_id")).getBoolean("clean_content_flag");


	}

	public synchronized String getTargetId() throws DfException { return requestObject.getString("target_id"); }
	public synchronized void   setTargetId(String s) throws DfException { requestObject.setString("target_id", s); }

	public synchronized String  getSourceLanguage() throws DfException { return requestObject.getString("source_language"); }
	public synchronized void    setSourceLanguage(String s) throws DfException { requestObject.setString("source_language", s); }

	public synchronized String  getTargetLanguage() throws DfException { return requestObject.getString("target_language"); }
	public synchronized void    setTargetLanguage(String s) throws DfException { requestObject.setString("target_language", s); }

	/**
	 * Converts the stored language code to a display name through ConcentraUtils.getNiceLanguage.
	 */
	public String   getNiceTargetLanguage() throws DfException, DmRepositoryException { return ConcentraUtils.getNiceLanguage(getTargetLanguage()); }
	public String   getNiceSourceLanguage() throws DfException, DmRepositoryException { return ConcentraUtils.getNiceLanguage(getSourceLanguage()); }


	public synchronized String   getSourceName() throws DfException { return requestObject.getString("source_name"); }
	public synchronized void     setSourceName(String s) throws DfException { requestObject.setString("source_name", s); }

	public synchronized String    getTargetName() throws DfException  { return requestObject.getString("target_name"); }
	public synchronized void      setTargetName(String s) throws DfException { requestObject.setString("target_name", s); }

	/**
	 * target_regions is a repeating attribute, read and written as a whole array through
	 * DocbaseUtils.
	 */
	public synchronized String[]  getTargetRegions() throws DfException { return DocbaseUtils.getAllRepeatingStrings(requestObject, "target_regions"); }
	public synchronized void      setTargetRegions(String[] sa) throws DfException { DocbaseUtils.setRepeatingString(requestObject, "target_regions", sa); }

	// display string for the target regions
	public synchronized String  getTargetRegionsDisplay() throws DfException { return requestObject.getString("target_regions_display");}
	public synchronized void    setTargetRegionsDisplay(String sa) throws DfException { requestObject.setString("target_regions_display", sa); }



	public synchronized Date getTargetFirstIrDate() throws DfException {
		return requestObject.getTime("target_first_ir_date").getDate();
	}

	public synchronized String getTargetFirstIrUser() throws DfException	 { return requestObject.getString("target_first_ir_user"); }

	//-----------------------------------------------------------------------------------------------------------
	// INTEGRITY ATTRIBUTES
	public synchronized Date getRequestCreateDate() throws DfException {
		return requestObject.getTime("request_create_date").getDate();
	}
	public synchronized void setRequestCreateDate(Date d) throws DfException {
		// The date is formatted with DFCNiceDate and parsed back by DfTime with the matching
		// repository pattern, so precision stops at seconds and milliseconds are dropped. A null
		// date stores a null time.
		requestObject.setTime("request_create_date", d == null ? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss") );
	}
	public synchronized String getNiceRequestCreateDate() throws DfException  {
		return  DateOps.getStandardUIDate(getRequestCreateDate());
	}

	public synchronized Date getRequestUpdateDate() throws DfException {
		Date d = requestObject.getTime("request_update_date").getDate();
		return d;
	}
	public synchronized void setRequestUpdateDate(Date d) throws DfException {
		requestObject.setTime("request_update_date", d == null ? null : new DfTime(DFCNiceDate.format(d), "yyyy/mm/dd hh:mi:ss") );
	}
	/**
	 * Returns "" when no update date is set; otherwise the date is formatted as dd-MMM-yyyy.
	 */
	public synchronized String getNiceRequestUpdateDate() throws DfException  {
		if (getRequestUpdateDate() != null) {
			DateFormat niceFormat = new SimpleDateFormat("dd-MMM-yyyy");
			return niceFormat.format(getRequestUpdateDate());
		}
		return "";
	}

	public synchronized String getApproverUser() throws DfException	{ return requestObject.getString("approver_user"); }
	private synchronized void setApproverUser(String s) throws DfException { requestObject.setString("approver_user", s); }

	//-----------------------------------------------------------------------------------------------------------
	// Permission checks

	public synchronized boolean getCanWithdraw() throws DfException, DmRepositoryException	{ return (this.getRequestorName().equals(DocbaseUtils.getLoginUserName(cSession)))  && (this.getRequestState().equals(SOURCE_NOT_FINAL)  || this.getRequestState().equals(PENDING_APPROVAL) || this.getRequestState().equals(ACCEPTED)); }
	public synchronized boolean getCanAbort() throws DfException, DmRepositoryException			{ return true; }
	public synchronized boolean getCanComplete() throws DfException, DmRepositoryException	{ return true; }

	/**
	 * A pending or accepted approval request can be rejected by members of the source document's CMG member group.
	 */
	public synchronized boolean getCanReject() throws DfException, DmRepositoryException
	{
		
		// The type check comes before the state check. Each one returns false after logging,
		// without running the membership query.
		if (!this.getRequestType().equals(APPROVAL))
		{
			SessionLog.log("It is not possible to approve/reject this request as it is not an app request",
					2,cSession,this.getClass().getName());
			return false;
		}

		if (!(this.getRequestState().equals(PENDING_APPROVAL) || this.getRequestState().equals(ACCEPTED) ))
		{
			SessionLog.log("It is not possible to approve/reject this request as it is not a pending or an accepted approval request",
					2,cSession,this.getClass().getName());
			return false;
		}

		String dql = "";

		boolean canApproveReq = false;
		IDfCollection results = null;
		try {
			// Counts the matches between this request, its source object across all versions, the
			// source's CMG, and that CMG's member group, where the login user appears in
			// i_all_users_names. The user name is passed through protectDqlString before being
			// placed in the query.
			dql = "select count(*) as can_reject_count from c_lt_request req, c_base_object (ALL) doc, c_cmg cmg, dm_group grp";
			dql += "  where req.r_object_id='"+this.getObjectId()+"' and doc.r_object_id = req.source_object_id";
			dql += "  and (request_state = 'Pending approval'";
			dql += "  or request_state = 'Accepted')";
			dql += "  and req.source_object_id = doc.r_object_id";
			dql += "  and doc.cmg_id = cmg.r_object_id";
			dql += "  and cmg.member_group = grp.group_name";
			dql += "  and any grp.i_all_users_names = '"+ DocbaseUtils.protectDqlString(DocbaseUtils.getLoginUserName(cSession)) + "'";


			results = DocbaseUtils.executeQuery(cSession, dql, 0,"DQL to get determine if the user can approve/request this request. (" +this.getClass().getName()+")");

			// An empty result or a zero count both leave the answer false.
			if (results.next() && results.getInt("can_reject_count") > 0 )
				canApproveReq = true;
			results.close();
		} catch (Exception e) {
			throw new DmRepositoryException(SessionLog.log("Failed due to determine if the user can approve / request this request due to error: " + e.getMessage(),-2, cSession, this.getClass().getName()));
		} finally {
			DocbaseUtils.closeCollection(results);
		}
		return canApproveReq;
	}
	/**
	 * Approving follows the same rule as rejecting.
	 */
	public synchronized boolean getCanApprove() throws DfException, DmRepositoryException  { return getCanReject(); }




	/**
	 * Performs advanced checks before the request is approved.
	 *
	 * @return null if the request can be approved, else a message explaining why it can not.
	 */
	public synchronized String getCanApproveWithAdvancedChecks(CDocument sourceDocBean, String targetCmgId, String performerUser)
	throws DfException, DmRepositoryException, ValidationException
	{
		// Returns the message for the first failed check, in the order written, or null when every
		// check passes. Reordering the checks changes which reason the caller sees.
		String currentRequestId = this.getObjectId();

		if (!this.getCanApprove()) {
			SessionLog.log(
					"Can not approve request " + this.getObjectId() + ". The user " + DocbaseUtils.getLoginUserName(cSession) +" is not allowed to approve this request",
					2,
					cSession, this.getClass().getName());
			return "The user " + DocbaseUtils.getLoginUserName(cSession) +" is not allowed to approve this request";
		}


		// The validator is chosen by the source's object type. The document-type check below casts
		// it to CDocumentValidator.
		CBaseObjectValidator validator = ValidatorCreator.constructNewValidator(sourceDocBean.getObjectType());

		// validate document type
		try {
			((CDocumentValidator)validator).validateDocumentType(cSession, sourceDocBean.getDocumentType(), targetCmgId);
		} catch (ValidationException e) {
			SessionLog.log(
					"Can not approve request " + currentRequestId + ". The selected CMG does not support the source "
					+ " document type '" + sourceDocBean.getDocumentType(),
					2,
					cSession, this.getClass().getName());
			return "This request cannot be approved: the selected CMG does not support the source "
			+ " document type '" + sourceDocBean.getDocumentType() + "'";
		}

		// validate regions
		try {
			// A ValidationException from this check, or from the two beside it, is turned into a
			// returned message instead of being propagated.
			validator.validateRegions(cSession, this.getTargetRegions(), targetCmgId);
		} catch (ValidationException e) {
			SessionLog.log(
					"Can not approve request " + currentRequestId + ":" + " the selected CMG <"
					+ targetCmgId + "> does not support the regions to apply",
					2,
					cSession, this.getClass().getName());
			return "This request cannot be approved: the selected CMG does not support the regions to apply";
		}

		// validate target language
		String targetLanguage = this.getTargetLanguage();
		try {
			validator.validateLanguage(cSession, targetLanguage, targetCmgId);
		} catch (ValidationException e) {
			SessionLog.log(
					"Can not approve request " + currentRequestId + ":" + " the selected CMG <"
					+ targetCmgId + "> does not support the target language.",
					2,
					cSession, this.getClass().getName());
			return "This request cannot be approved: the selected CMG does not support the target language";
		}

		// Publications can only have one Language/Region combination

		if(sourceDocBean instanceof CStandardMarketingDoc 
				&& ((CStandardMarketingDoc) sourceDocBean).getPubFlag()) {
			// A publication must name exactly one region; zero regions or two regions both fail
			// here.
			String[] targetRegions = this.getTargetRegions();
			if(targetRegions.length != 1) {
				SessionLog.log(
						"Can not approve request " + currentRequestId + ":" + " publications do not support multiple regions.",
						2,
						cSession, this.getClass().getName());
				return "This request cannot be approved:  publications do not support multiple regions.";
			}
			boolean isValid = false;
			// Each reference entry pairs a language, read with getVal, with a region, read with
			// getLabel. The pair must match both the target language and the single region; for
			// example, the entry must hold exactly the request's language and region.
			ReferenceListBean combinations = new ReferenceListBean();
			combinations.populate(
					GeneralValidator.getReferenceList(cSession, "CStandardMarketingDocLanguageRegionValidCombinations")
					,false);
			for(int k = 0; k < combinations.size(); k++)
			{
				ReferenceValueBean validCombination = (ReferenceValueBean)combinations.elementAt(k);
				String lang = validCombination.getVal(); 
				String reg = validCombination.getLabel();
				if(reg.equals(targetRegions[0]) && lang.equals(targetLanguage)) {
					isValid = true;
					break;
				}
			}
			if(!isValid) {
				SessionLog.log(
						"Can not approve request " + currentRequestId + ":" + " combination "
						+ targetLanguage + "/" + targetRegions[0] + " is not valid for a publication.",
						2,
						cSession, this.getClass().getName());
				return "This request cannot be approved: the requested language/region combination is not valid for a publication.";
			}
		}

		// check not a duplicate
		String targetChronId = this.getTargetId();
		// The duplicate search runs only when no target is stored, and it is scoped to the chosen
		// target CMG. Finding an existing translation blocks approval.
		if (targetChronId.equals("0000000000000000"))
		{
			// Find if target already exists
			String targetChronicleId = ConcentraUtils.findTranslationTargetChronicle(
					cSession,
					sourceDocBean.getColId(), 
					sourceDocBean.getChronicleId(), 
					targetCmgId,
					targetLanguage);
			if (targetChronicleId != null)
			{
				SessionLog.log(
						"Can not approve request " + currentRequestId + ". It will create a duplicate instance in the collection",
						2,
						cSession, this.getClass().getName());
				return "This request cannot be approved: the approval of this request "
				+ "would create a duplicate instance in the collection.";
			}
		}

		// a TIE user can not approve a request whose source and target languages are the same
		String sourceLanguage = this.getSourceLanguage();
		// Identical source and target languages block approval only when performerUser is a TIE
		// user.
		if (targetLanguage.equals(sourceLanguage))
		{
			if(ConcentraUtils.isTieUser(cSession, performerUser))
			{
				SessionLog.log(
						"Can not approve request " + currentRequestId + ". A TIE user can not approve a request"
						+ " if source language = target language.",
						1,
						cSession, this.getClass().getName());
				return "This request can not be approved by a TIE user: source language = target language";
			}
		}

		// check the language of the document is still the same
		if (!sourceLanguage.equals(sourceDocBean.getLanguageCode()))
		{
			// The language recorded on the request must still equal the source document's current
			// language code.
			SessionLog.log(
					"Can not approve request " + currentRequestId + ".Language was updated on the source document " 
					+ sourceDocBean.getObjectName() + " since this request was created.",
					1,
					cSession, this.getClass().getName());
			return "Language was updated on the source document since this request was created";
		}

		if(!sourceDocBean.getContentType().equals("xml")) {
			SessionLog.log(
					"ltRequest - source content format is not supported by the translation vendor",
					1,
					cSession, this.getClass().getName());
			return "Your request for a new Translated instance of " + sourceDocBean.getObjectName()
			+ " was not processed because the contents of the document source"
			+ " is in a format not supported by the translation vendor.";
		}


		// an existing target must have a FINAL, non archived current version
		if (!targetChronId.equals("0000000000000000"))
		{ 
			// An existing target needs a version labelled FINAL with archived_flag false;
			// otherwise approval is refused.
			IDfId idfId = DocbaseUtils.getIdByQualification(
					cSession,
					"c_base_object where i_chronicle_id ='" + targetChronId + 
					"' and any r_version_label='FINAL' and archived_flag=false",
					"Find current FINAL version of a non" +
					" archived document given its chronocle ID"
			);
			if(idfId.isNull())
			{
				SessionLog.log(
						"Can not approve request " + currentRequestId 
						+ ". Can not find target document: " + this.getTargetName() 
						+ ". Target document has been deleted, archived or is already being updated.",
						1,
						cSession, this.getClass().getName());
				return "Can not find target document. It has been deleted, archived or is already being updated.";
			}

			String targetObjectId = (idfId.toString());

			// The target is loaded as a CDocument so that its language code can be compared with
			// the request's target language.
			CDocument targetDocBean
			= (CDocument)CBaseObjectCreator.constructExistingCBaseObject(cSession,targetObjectId);
			
			SessionLog.log(
					"Found existing target document: " + targetDocBean.getObjectName() 
					+ " ID <" + targetDocBean.getObjectId() + ">",
					2,
					cSession, this.getClass().getName());

			// the target language may have been updated since the request was created
			if (!targetLanguage.equals(targetDocBean.getLanguageCode()))
			{
				SessionLog.log(
						"Can not approve request " + currentRequestId + ".Language was updated on"
						+ " the target document " + this.getTargetName()
						+ " since this request was created",
						1,
						cSession, this.getClass().getName());
				return "Language was updated on the target document since this request was created.";
			}
		}

		// Null means every check passed and the request may be approved.
		return null;
	}

	/** 
	 * Marks the request approved and records the confirmed target.
	 * 
	 * @param confirmedTargetChronicleId
	 * @param confirmedTargetName
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public synchronized void markApproved(String confirmedTargetChronicleId, String confirmedTargetName, boolean secondLtPageUsed) throws DfException, DmRepositoryException {

		// The approval event is inserted before save runs. The second-LT-page flag only changes
		// the event's comment.
		this.setRequestState(APPROVED);
		if (! secondLtPageUsed) { 
			EventLog.insert(this.cSession,getObjectId(),getObjectId(),null,null,"LTREQAPPRVED","Request Approved",null,null);
		}else{
			EventLog.insert(this.cSession,getObjectId(),getObjectId(),null,null,"LTREQAPPRVED","Request Approved","The 2nd LT page was used to approuve this request.",null);
		}

		this.setRequestUpdateDate(new Date());
		this.setRequestUpdateUser(cSession.getLoginUserName());
		this.setApproverUser(cSession.getLoginUserName());
		this.setTargetName(confirmedTargetName);

		// Both branches end with the target equal to confirmedTargetChronicleId. For example, a
		// stored all-zero id with a confirmed id X becomes X, and a stored X with a confirmed X is
		// left alone.
		if (this.getTargetId().equals("0000000000000000") || !this.getTargetId().equals(confirmedTargetChronicleId)) {
			this.setTargetId(confirmedTargetChronicleId);
		}

		// save also refreshes the update user and date set just above, and may add an update event
		// if auditComment is non-empty.
		this.save(); 


		// replace the "Processing" prefix of the ext info with "Approved"
		this.requestExtBean = RequestExtBean.RequestExtBeanFactoy.constructExistingRequestExtFromRequest(this.cSession, this.getObjectId());
		if (this.requestExtBean != null && this.requestExtBean.hasObject()) {
			String info = this.requestExtBean.getInfo();
			int indx = info.indexOf(PROCESSING);
			if( indx >= 0){
				info = info.substring(indx+PROCESSING.length());
			}
			this.requestExtBean.setInfo(APPROVED+info);
			this.requestExtBean.save("");
		}		
	}

	/** 
	 * Marks the request accepted.
	 * 
	 * @param secondLtPageUsed
	 * @throws DfException
	 * @throws DmRepositoryException
	 */
	public synchronized void markAccepted(boolean secondLtPageUsed) throws DfException, DmRepositoryException {

		// Unlike markApproved, this leaves the target untouched and does not check the ext. Its
		// event also uses the LTREQAPPRVED code.
		this.setRequestState(ACCEPTED);

		if (! secondLtPageUsed) { 
			EventLog.insert(this.cSession,getObjectId(),getObjectId(),null,null,"LTREQAPPRVED","Request Accepted",null,null);
		} else {
			EventLog.insert(this.cSession,getObjectId(),getObjectId(),null,null,"LTREQAPPRVED","Request Accepted","The 2nd LT page was used to approve this request.",null);
		}

		this.setRequestUpdateDate(new Date());
		this.setRequestUpdateUser(cSession.getLoginUserName());
		this.setApproverUser(cSession.getLoginUserName());

		this.save(); 
	}

	/**
	 * A pending acknowledgment request can be acknowledged by members of the target document's CMG member group.
	 *
	 * @return true else false.
	 */
	public synchronized boolean getCanAcknowledge() throws DfException, DmRepositoryException {

		// Both the type check and the state check run, and each logs its own reason when it fails.
		// The membership query runs only when both pass.
		boolean theResult = true;

		if (!this.getRequestType().equals(ACKNOWLEDGMENT)){
			SessionLog.log("It is not possible to ack this request as it is not an ack request",
					2,cSession,this.getClass().getName());
			theResult = false;
		}

		if (!this.getRequestState().equals(PENDING_ACKNOWLEDGMENT))	{
			SessionLog.log("It is not possible to acknowledge the request as it is not pending ack",
					2,cSession,this.getClass().getName());
			theResult = false;
		}


		if (theResult)
		{

			String dql = "";

			boolean isInCMG = false;
			IDfCollection results = null;
			try {
				// Counts the objects in the target chronicle whose CMG member group contains the
				// login user. A zero count or an empty result leaves the user not in the CMG.
				dql = "select count(*) as in_cmg_count from c_base_object doc, c_cmg cmg, dm_group grp";
				dql += "  where  doc.i_chronicle_id = '"+this.getTargetId()+"'";
				dql += "  and doc.cmg_id = cmg.r_object_id";
				dql += "  and cmg.member_group = grp.group_name";
				dql += "  and any grp.i_all_users_names = '"+ DocbaseUtils.protectDqlString(DocbaseUtils.getLoginUserName(cSession)) + "'";

				results = DocbaseUtils.executeQuery(cSession, dql, 0,"DQL to get determine if the user can getCanAcknowledge this request. (" +this.getClass().getName()+")");

				if (results.next() && results.getInt("in_cmg_count") > 0 )
				{
					isInCMG = true;
				}
				results.close();
			} catch (Exception e) {
				throw new DmRepositoryException(SessionLog.log("Failed to determine if the user can acknolwedge this request due to error: " + e.getMessage(),-2, cSession, this.getClass().getName()));
			} finally {
				DocbaseUtils.closeCollection(results);
			}	
			// Membership can only turn the result false; it never overrides a failed type or state
			// check.
			if (!isInCMG) {
				theResult = false;
			}
		}


		return theResult;
	}

	public  synchronized String  getMessage() 	    		  { return statusMessage; }
	public  synchronized void    setMessage(String s) 		  { statusMessage = s; }

	/**
	 * Reports the flag that internalCreate and allowUpdate clear.
	 */
	public  synchronized  boolean     getisValid() 	    		  { return isValid; }

	public synchronized String describe() throws DfException, DmRepositoryException
	{
		String desc = "";

		// A valid request is described by its target language, its regions joined with "," and its
		// source name; an invalid one only by " - Invalid request".
		if (this.isValid)
		{
			desc = " Target Language: " + getNiceTargetLanguage();
			desc += " -- Regions to Apply: " + StringOps.stringArrayToString(this.getTargetRegions(), ",") ;
			desc += " -- Source Document: " + this.getSourceName();
		}
		else
		{
			desc += " - Invalid request";
		}

		return desc;
	}

}
