package com.hp.cks.concentra.core.document;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfContainment;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfVersionPolicy;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.hp.cks.concentra.core.admin.CMGConfigBean;
import com.hp.cks.concentra.core.event.EventLog;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.SessionLog;
import com.hp.cks.concentra.utils.DmRepositoryException;
import com.hp.cks.concentra.utils.DocbaseUtils;
import com.hp.cks.concentra.utils.StringOps;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

abstract public class CBaseObject {

  protected ConcentraSession session = null;
  protected IDfDocument document = null;

  protected boolean isCanPromoteToIRChecked = false;
  protected boolean hasPendingComponents = false;
  protected boolean hasInvalidContent = false;
  protected boolean isLocked = false;
  protected Vector pendingComponents = new Vector();
  protected CMGConfigBean cmgBean = null;

  protected Vector knownGroupsUserBelongsTo= new Vector();
  protected Vector knownGroupsUserDoesNotBelongTo= new Vector();

  //*******************************************************************

  public String versionToWIP(String componentIds)
         throws DfException, DmRepositoryException {

    String WIPId = null;
    String oldVersionId = this.getObjectId();
    IDfCollection  results  = null;

    SessionLog.log("versionToWIP for:" + oldVersionId + " and for components:" + componentIds,
                   2, session, this.getClass().getName());


     componentIds = ","+componentIds+",";


    if (canVersionToWIP(null)) {

       document.fetch(null);
       document.checkout();

	   IDfVersionPolicy versionPolicy = document.getVersionPolicy();
	   String majVersion = versionPolicy.getNextMajorLabel();




       String newVersion="";
      // for example majVersion here = 2.0
      //we need to decide if either
      //this came from IR or FINAL


	   //Logic goes like this:
	   //IR -> WIP leave blank
	   //FINAL -> WIP new major version


      if (this.getLifecycleState().equalsIgnoreCase("IR")){
          newVersion="";
      }

      if (this.getLifecycleState().equalsIgnoreCase("FINAL")){
          newVersion=majVersion+",";
      }

      document.setString("log_entry",
                        "Created by CBaseObject: versionToWIP");



      //now finally create a new WIP version

      IDfId   newSysObjId    = document.checkin(false, newVersion+"CURRENT");

      document.save();
      WIPId = newSysObjId.getId();
      CBaseObject WIPAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(
                  session, WIPId);
      EventLog.insert(session, this.getChronicleId(), WIPId, this.getObjectName(),
                      WIPAsBaseObject.getImplicitVersionLabel(), "OBJVERSION",
                      "New WIP version created", null, null);

      contentTouched();

      //reset the lifecycle state of the new version to ''

      WIPAsBaseObject.setLifecycleState("");


      if (WIPAsBaseObject instanceof CDocument){
          ((CDocument) WIPAsBaseObject).document.setBoolean("archived_flag",false);
      }

      WIPAsBaseObject.promoteToWIP();

      WIPAsBaseObject.save();


      //we now need to loop through all the parents of this object that are in WIP which are owned by the user

      String dql = " select c.r_object_id as r_object_id, c.version_label, d.object_name, d.owner_name, c.parent_id as parent_id";
      dql = dql + " from dmr_containment c , c_base_object d ";
      dql = dql + " where c.component_id = '" + WIPAsBaseObject.getChronicleId() +"' ";
      dql = dql + " and c.version_label in ('IR','FINAL')";

      dql = dql + " and c.parent_id = d.r_object_id";
      dql = dql + " and d.owner_name = user";
      dql = dql + " and d.lifecycle_state = 'WIP'";

      SessionLog.log("Loading parents for rebinding", 2,
                         session, getClass().getName());

      try {
        results = DocbaseUtils.executeQuery(session,
              dql,
              3,
              "DQL query to fetch containments for parents of new WIP version for Parent REBINDING");

        IDfContainment newContainment;
        String newContainmentId;

        //then update each containment to  version WIP
        while (results.next()) {

        	if (componentIds.indexOf(results.getString("parent_id"))> 0) {
        	    SessionLog.log("Found a containment that needs rebinding to the new WIP"+
                                        results.getString("r_object_id"), 2,
                                        session, this.getClass().getName());

        	    SessionLog.log("buffer 1:"+session.getMessage(1), 2,
                        session, this.getClass().getName());
                newContainmentId = results.getString("r_object_id");
                newContainment = (IDfContainment) session. getObject(new DfId(newContainmentId));
                newContainment.setString("version_label","WIP");
                SessionLog.log("buffer 2:"+session.getMessage(1), 2,
                                    session, this.getClass().getName());
                newContainment.save();

                SessionLog.log("buffer 3:"+session.getMessage(1), 2,
                                    session, this.getClass().getName());



        	} else {
                SessionLog.log("Found a containment that is a WIP parent but not part of this operation."+
                                        results.getString("r_object_id"), 2,
                                        session, this.getClass().getName());
        	}

        }

        // cleanup
        results.close();


      } catch(Exception e) {
          throw new DmRepositoryException(
              SessionLog.log("Failed to fetch containments for parents of new WIP due to error: " +
                        e.getMessage(), -2, session, this.getClass().getName()));
      } finally {
        DocbaseUtils.closeCollection(results);
      }



      SessionLog.log("WIP version of this object created old id "+
                                    oldVersionId+
                                    " new id: "+
                                    WIPId+
                                    " chroncile id: "+
                                    WIPAsBaseObject.getChronicleId(), 2,
                                    session, this.getClass().getName());

      SessionLog.log("Loading new containment Ids", 2,
                         session, getClass().getName());

      try {

        dql = "select distinct r_object_id, parent_id, component_id, version_label from dmr_containment " +
                 " where parent_id ='" + WIPId + "' and component_id <> '" + WIPAsBaseObject.getChronicleId() + "'";

        results = DocbaseUtils.executeQuery(session,
              dql,
              3,
              "DQL query to fetch containments for new WIP version");

        IDfContainment newContainment;
        String newContainmentId;
        String rebindLabel = "";


        //then rebind each containment of the new WIP version
        while (results.next()) {
          if (results.getString("version_label").equals("WIP")) {
            SessionLog.log("Child bound to WIP, skipping", 2,
                             session, this.getClass().getName());
            continue;
          }
          SessionLog.log("Child found and is:"+ results.getString("version_label") +  " i_chronicle_id:" + results.getString("component_id"),
                         2, session, this.getClass().getName());

          CBaseObject componentAsBaseObject = null;
          IDfDocument childComponent = (IDfDocument) DocbaseUtils.getObjectByQualification(
              session,
              " c_base_object (ALL) where i_chronicle_id = '" + results.getString("component_id") +
              "' and any r_version_label = '" + results.getString("version_label") + "'",
              "Query to get the child object that is being referred to ");

          if(childComponent == null) {
            SessionLog.log("in versionToWIP() - component referenced in containment <"+results.getString("component_id")+
                           "> cannot be found", -2, session, getClass().getName());

            continue;

          }
          componentAsBaseObject = CBaseObjectCreator.constructExistingCBaseObject(
              session, childComponent.getObjectId().getId());


          //this is true when we are at the end of the recursion on children of children all in
          //the context of a WIP->WIP
          if (componentAsBaseObject.canVersionToWIP(null) && (componentIds.indexOf(childComponent.getObjectId().getId())> 0) ){

             SessionLog.log("Component to be wipped as well (recursive): ",2,
                                session,  this.getClass().getName());

             //if  this child can be wipped as well then we want to version it to wip and
             //then update the containment which refers to it in the parent

             String bindToId = componentAsBaseObject.versionToWIP(componentIds);




             SessionLog.log("Component WIP created old id: "+
                                        childComponent.getObjectId().getId()+
                                        " new id:"+bindToId,  2,
                                        session,this.getClass().getName());

             newContainmentId = results.getString("r_object_id");

             newContainment = (IDfContainment) session. getObject(new DfId(newContainmentId));
             newContainment.setString("version_label","WIP");
             SessionLog.log("buffer 7:"+session.getMessage(1), 2,
                                      session, this.getClass().getName());
             newContainment.save();

             SessionLog.log("buffer10:"+session.getMessage(1), 2,
                                session, this.getClass().getName());

          } else { //we are asking that we bind back to a label other than WIP
             SessionLog.log("Component Object can not be Wipped or has not been requested to be, setting binding to component to symbolic version label (lifecyclestate)",
                                    2, session,  this.getClass().getName());
             //FIXME we should always try and bind to wip first!
             rebindLabel = componentAsBaseObject.getLifecycleState();


             //checking for WIP binding is requested
             if (!rebindLabel.equals("WIP")) {


               if (componentIds.indexOf(childComponent.getObjectId().getId())> 0) {
                 //we have a child that we are asked to wip but it has not been wiped.
                 //since we went here we are not wipable but that means we can get 2 things:
                 //1) FINAL that we will bind to
                 //2) we could have a WIP that is already owned by me that we should bind to
                 //for this we must use a special query:

                 String WIPCheckDQL = "c_base_object (all) where i_chronicle_id = '" +
                                 componentAsBaseObject.getChronicleId() +
                                 "' and owner_name = USER and lifecycle_state = 'WIP'  and r_object_type = 'c_base_object' ";

                 IDfDocument  potentialBind = (IDfDocument) DocbaseUtils.getObjectByQualification(
                                 session,
                                 WIPCheckDQL,
                                 "Query to determine if the current user  owns the WIP version of the component " + componentAsBaseObject.getObject());



                 if (potentialBind != null) {
                   rebindLabel = "WIP";
                   SessionLog.log("Found a WIP to rebind: " + session.getMessage(1) , 2,
                                session, this.getClass().getName());
                 }

               }

               //if the component is in FINAL check the list of approved IR for bindable IR
               if ("FINAL".equals(rebindLabel) &&
                   StringOps.inArray(componentAsBaseObject.getVersionLabel(), "IR") &&
                   componentAsBaseObject.getCmgId().equals(getCmgId()) &&
                   "c_base_object".equals(componentAsBaseObject.getObjectType())) {
                 rebindLabel = "IR";
               }


             }


             newContainmentId = results.getString("r_object_id");
             newContainment = (IDfContainment) session. getObject(new DfId(newContainmentId));
             newContainment.setString("version_label",rebindLabel);


             SessionLog.log("buffer 10Jan1: bound back to :"+componentAsBaseObject.getLifecycleState()+" message:"+session.getMessage(1), 2,
             session, this.getClass().getName());
             newContainment.save();

             SessionLog.log("buffer 10Jan2:"+session.getMessage(1), 2,
                        session, this.getClass().getName());


          }


        }

        // cleanup
        results.close();


      } catch(Exception e) {
          throw new DmRepositoryException(
              SessionLog.log("Failed to get the containments for new WIP version because of error: " +
                        e.getMessage(), -2, session, this.getClass().getName()));
      } finally {
        DocbaseUtils.closeCollection(results);
      }


    } else {
      // error, we were not in a valid state to perform a version to WIP to start with
        SessionLog.log("versionToWIP error, not in valid state " + oldVersionId , -2, session, this.getClass().getName());
    }

	return WIPId;
  }

  private boolean isUserInGroupManager() throws DmRepositoryException, DfException {

    return DocbaseUtils.isUserInGroup (
          session, cmgBean.getManagerGroup(),
          knownGroupsUserBelongsTo, knownGroupsUserDoesNotBelongTo);

  } // private boolean isUserInGroupManager()

  /**
   * This method is applied recursively.
   * @param objectId String
   * @param actuallyDoAutoFlipIfPossible whether pending components are actually flipped or removed
   *  when possible (this affects only the current component of the current recursion).
   * @param processAllComponents whether to continue with the children even when the object cannot be promoted
   * @param allWIPIDsInDoc String A comma separated list of all the object Ids (single quote enclosed) in a document.
   *                      This is used for recursion.
   *
   * @throws DmRepositoryException
   * @throws DfException
   */


  public void checkCanPromoteToIR(String objectId, boolean actuallyDoAutoFlipIfPossible, boolean processAllComponents,String allWIPIDsInDoc)  throws DmRepositoryException, DfException {


    // The following method is complicated and is recursive.



    SessionLog.log("At Begining of checkCanPromoteToIR() for objectId = <" + objectId + ">.",
                                  2, session, this.getClass().getName());

    CBaseObject baseObj = null;


    // by default the object we are dealing with is
    // the current one at the root top-level
    // con call ourselves recursively however like so:
    // objA
    //  -objB X (from many levels down)
    //    -objX
    //      -objB X (again from many levels down)
    //        -objC

    if (getObjectId().equals(objectId)) {
        isCanPromoteToIRChecked = true;
      baseObj = this;
    } else {
        baseObj = CBaseObjectCreator.constructExistingCBaseObject(
                session, objectId);
    }


    // the object must be in a WIP state before we go there.
    if (!"WIP".equals(baseObj.getLifecycleState())) {
      SessionLog.log("Exit checkCanPromoteToIR() for <" + baseObj.getObjectName() + ">: object is not WIP",
                                  2, session, this.getClass().getName());
      return;
    }


    SessionLog.log("Processing  object "+baseObj.getObjectName()+". ID <" + objectId + ">",
      2, session, getClass().getName());


    if (baseObj.getPendingComponentColIds().length > 0) {

    	SessionLog.log( baseObj.getObjectName()+" has pending components and therefore can not be promoted to IR without autoflip.",
                            2, session,this.getClass().getName());



        if (actuallyDoAutoFlipIfPossible) {
            SessionLog.log( "Autoflip will occur if some components are ready to be used or if the document is waiting for deleted compoments or if the pending component is not referenced anymore in the document",
                                  2, session,this.getClass().getName());
        } else {
            SessionLog.log( "Autoflip will not occur.",
                                  2, session,this.getClass().getName());
        }


        if (getObjectId().equals(objectId)) {

          SessionLog.log("We are at the top level and need to get the list of all components IN this document that other components in the document could flip too..",
                                   2, session, getClass().getName());

          if (allWIPIDsInDoc == null || allWIPIDsInDoc.length() == 0) {

            allWIPIDsInDoc = "'"+objectId+"'";


          Iterator itr = this.getComponents().iterator();

          ComponentBean myComp;

          while (itr.hasNext()) {
              myComp = (ComponentBean) itr.next();


              //we must exclude ourselves from the search and only include objects that are latest
              //and only components of WIP status, so that they will be auto flipped.
              if ((!myComp.getObjectId().equals(this.getObjectId())) && (myComp.getContentValidFlag()) && (myComp.getIsLatestFlag()) && ("WIP".equals(myComp.getLifecycleState()))) {
                  allWIPIDsInDoc =allWIPIDsInDoc + ",'"+myComp.getObjectId()+"'";

              }

            }

          } else {
            SessionLog.log("Surely there is only one top We are at the top level and need to get the list of all components IN this document that other components in the document could flip too..",
                                   -2, session, getClass().getName());
          }
        }


        // the below is a list of strings of Collection Ids that need to be retrieved
        Vector vecPendingComponents = StringOps.stringArrayToVector(
                baseObj.getPendingComponentColIds());

        //we need to copy this out since we will be adding and removing elements
        String[] copyOfPendingCompColId = baseObj.getPendingComponentColIds();


        for (int i = 0; i < copyOfPendingCompColId.length; i++) {

                String currentColId = copyOfPendingCompColId[i];


                SessionLog.log("Dealing with pending component "+(i+1)+" with col id = <"+currentColId+">.",
                               2, session, this.getClass().getName());





                Vector allComponentsInDoc = ConcentraUtils.findBoundObjectsInCollection(session,
                            baseObj.getObjectId(), baseObj.getChronicleId(), currentColId);

                if ((allComponentsInDoc == null) || (allComponentsInDoc.size() == 0)) {
                    vecPendingComponents.removeElement(currentColId);
                    SessionLog.log(
                        baseObj.getObjectName()+" is waiting for component with col_id <" + currentColId +
                        ">  which is not anymore a component of this object." ,
                        2, session, this.getClass().getName());


                    SessionLog.log("col id <" + currentColId +
                        "> was removed from the list of pending col ids of "+baseObj.getObjectName(),
                        2, session, this.getClass().getName());

                } else  {

                  Enumeration enum1 = allComponentsInDoc.elements();
                  while (enum1.hasMoreElements()) {
                    ComponentBean myComp = (ComponentBean) enum1.nextElement();

                      String currentBoundCompChronId  = myComp.getChronicleId();
                      String currentBoundCompObjId    = myComp.getObjectId();
                      String currentBoundCompObjectName    = myComp.getObjectName();

                      SessionLog.log("autoFlipComponents() - looking at col id " + currentColId +
                                               " for component id " + currentBoundCompObjectName +
                                               " with Id " + currentBoundCompObjId, 2,
                                               session, this.getClass().getName());


                      String status ="";
                      boolean   isPending     = true;



                      /*
                      this will find a chronicle Id in state different than WIP


                      Check if there is something better that can be used...
                      */
                      String targetChronicleId = ConcentraUtils.findTranslationTargetBindableChonicle(session,
                            currentColId, myComp.getChronicleId(), baseObj.getLanguageCode(), baseObj.getCmgId(),allWIPIDsInDoc);

                      /*
                      this will find a chronicle Id in a WIP state
                      */
                      String potentialTargetChronicleId = ConcentraUtils.findTranslationTargetChronicle(session,
                          currentColId, myComp.getChronicleId(), baseObj.getCmgId(),baseObj.getLanguageCode());

                      if (potentialTargetChronicleId==null) {
                          SessionLog.log("Comparing "+
                         myComp.getObjectName()+" - "+
                         myComp.getObjectId()+" - "+
                         baseObj.getLanguageCode()+" - "+
                         myComp.getLanguageCode()+" - "+
                         myComp.getContentValidFlag()+" - "+
                         myComp.getIsLatestFlag()+" - "+
                         myComp.getLifecycleState(),
                                      2, session, getClass().getName());


                          if ((baseObj.getLanguageCode().equals(myComp.getLanguageCode()) &&
                             (!myComp.getContentValidFlag()) &&
                             (myComp.getIsLatestFlag()) &&
                             ("WIP".equals(myComp.getLifecycleState())))
                          ) {
                              potentialTargetChronicleId=myComp.getChronicleId();
                              SessionLog.log(baseObj.getObjectName()+ " is waiting for component with that is already in the doc but is not in an acceptable state."+ myComp.getObjectName()+ " - "+ myComp.getObjectId(),
                                2, session,getClass().getName());

                          }
                      }


                      if ((targetChronicleId != null) && (!currentBoundCompObjId.equals(targetChronicleId)))  {
                          SessionLog.log(baseObj.getObjectName()+" is "+
                                         "  waiting for component with object ID <" +
                                         targetChronicleId + ">  which is now ready to be used.",
                                         2, session, this.getClass().getName());

                          if (actuallyDoAutoFlipIfPossible) {
                            baseObj.replaceComponent(currentBoundCompChronId, targetChronicleId, true);

                            if(vecPendingComponents.remove(currentColId) == false) {
                              SessionLog.log("autoFlipComponents() - failed to remove " + currentColId +
                                             " from the vector of pendingComponentColIds",
                                             -2, session, this.getClass().getName());
                            } else {
                              SessionLog.log("autoFlipComponents() - removed " + currentColId +
                                             " from the vector of pendingComponentColIds",
                                  1, session, this.getClass().getName());
                                  isPending     = false;
                            }
                            baseObj.setContentUpdateDate(new java.util.Date());
                            baseObj.setContentUpdateUser(this.session.getLoginUserName());
                            if (baseObj != this) {
                              setContentUpdateDate(new java.util.Date());
                              setContentUpdateUser(this.session.getLoginUserName());
                            }
                          } else {
                              status = "Ready";
                          }


                        } else if (currentBoundCompChronId.equals(potentialTargetChronicleId)){

                        	//This means that the component is waiting for itself, we need to remove the collection ID!!!
                        	status = "Me";

                            isPending     = false; //we will REMOVE this

                        	SessionLog.log(baseObj.getObjectName()+" component is waiting for itself. If this is the only component in the collection in the document then remove the erroneous pending col Id.",
                                  2, session, this.getClass().getName());


                        } else if (potentialTargetChronicleId != null){
                          status = "Wait";

                          SessionLog.log(baseObj.getObjectName()+" is "+
                                         "still  waiting for this component which is still being worked on.",
                                         2, session, this.getClass().getName());


                        } else {
                            //ERROR - we are waiting for something that does not match anything anymore.
                            //The correct course of action to take is simply to reset the collection here...

                            SessionLog.log(baseObj.getObjectName()+" is "+
                                           "still  waiting for this component which does not exists anymore.",
                                           2, session, this.getClass().getName());

                            if (actuallyDoAutoFlipIfPossible) {
                                if(vecPendingComponents.remove(currentColId) == false) {
                                    SessionLog.log("autoFlipComponents() - failed to remove " + currentColId +
                                                   " from the vector of pendingComponentColIds",
                                                   -1, session, this.getClass().getName());
                                  } else {
                                    SessionLog.log("autoFlipComponents() - removed " + currentColId +
                                                   " from the vector of pendingComponentColIds",
                                                   2, session, this.getClass().getName());
                                    isPending     = false;
                                  }
                            } else {
                                status = "Stop";
                            }

                        }

                      if (isPending) { //final state snapshot

                          ComponentBean compBean = new ComponentBean();
                          compBean.setObjectId(currentBoundCompObjId);
                          compBean.setObjectName(currentBoundCompObjectName);
                          compBean.setFullTitle(status);

                          hasPendingComponents = true;
                          pendingComponents.addElement(compBean);
                      }



                    }//end while


              }


       } //for (int i = 0; i < copyOfPendingCompColId.length; i++)

       String[] arrPendingComponents = StringOps.vectorToStringArray(vecPendingComponents);
       //we need to update the list of pending components if something has changed

       if (arrPendingComponents.length != copyOfPendingCompColId.length) {

           baseObj.setPendingComponentColIds(arrPendingComponents);
           baseObj.save();

           SessionLog.log(baseObj.getObjectName()+" had had it's pending col ids updated to." + StringOps.stringArrayToString(
                arrPendingComponents, ","), 2,
                session, this.getClass().getName());

       }



    } //there are pending components

    // here we are testing to see if this object has invalid
    // content which will disallow versioning to IR
        if (!baseObj.getContentValidFlag()) {
          this.hasInvalidContent = true;
          SessionLog.log("The object " + baseObj.getObjectName() +
                         " has invalid content and therefore cannot be promoted to IR",
                         2, session, this.getClass().getName());
        }

        if (baseObj.getLockOwner() != null &&
            !baseObj.getLockOwner().equals("")) {
          this.isLocked = true;
          SessionLog.log("The object " + baseObj.getObjectName() +
                         " is locked and therefore cannot be promoted to IR",
                         2, session, this.getClass().getName());
        }

        // exit now if we are not interested in processing all components and
        // there are invalidcontent, pending components, or locks
        if (!processAllComponents &&
            (baseObj.hasInvalidContent || baseObj.hasPendingComponents ||
             baseObj.isLocked)) {
          return;
        }

        // finally we will iterate over all children if we are a virtual document to see if
        // they too are versionable itself.
        // this is a recursive method of checking  if promnotetoIR is possible
        if (baseObj.getIsVirtualDocument()) {
                String dql = "select distinct b.r_object_id ";
                dql = dql +
                          "from c_base_object (all) b, dmr_containment c  where b.i_chronicle_id = c.component_id and ";
                dql = dql +
                          "any b.r_version_label = c.version_label and  c.parent_id = '" +
                          baseObj.getObjectId() + "' and  b.r_object_id <> '" +
                          baseObj.getObjectId() + "' ";
                dql = dql + "and c.version_label = 'WIP' and b.lifecycle_state = 'WIP' ";


                IDfCollection results = null;
                try {
                        results = DocbaseUtils.executeQuery(session,
                                  dql,
                                  0,
                                  "Query in checkCanPromoteToIR to get the children of a given object");
                        while (results.next()) {
                                String objId = results.getString("r_object_id");

                                checkCanPromoteToIR(objId, actuallyDoAutoFlipIfPossible, processAllComponents,allWIPIDsInDoc);
                        }
                } catch (DfException e) {
                        throw new DmRepositoryException(SessionLog.log(
                                "Failed in checkCanPromote() - could not get components for this document: " +
                                e.getMessage(), -2, session, this.getClass().getName()));
                } catch (DmRepositoryException e) {
                        throw new DmRepositoryException(SessionLog.log(
                                "Failed in checkCanPromote() - could not get components for this document: " +
                                e.getMessage(), -2, session, this.getClass().getName()));
                } finally {
                        DocbaseUtils.closeCollection(results);
                }
        }

    SessionLog.log("End of checkCanPromoteToIR() for object "+baseObj.getObjectName()+". ID <" + baseObj.getObjectId() + ">",
                   2, session, this.getClass().getName());


  }

 }
