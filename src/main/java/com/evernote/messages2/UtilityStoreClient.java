/*
 * Sends remote calls over a pair of Thrift protocols and turns each reply into a return value or a
 * thrown exception. Each remote-call method writes a message header carrying the method name and a
 * fresh sequence id, then serializes a method-specific argument struct and flushes the output
 * transport. It then reads the reply header from the input protocol. A reply of exception type is
 * decoded and thrown, and a reply whose sequence id differs from the one just sent is rejected.
 * Otherwise a method-specific result struct is read, and its fields are checked in a fixed order
 * to pick a return value or an exception. The seqId counter is shared by all methods, so a call
 * must finish reading its reply before the next call starts on the same instance.
 */
package com.evernote.messages2;

import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.UpdateNoteIfUsnResult;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.OpenIdCredential;
import com.evernote.workspace2.Workspace;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;

/**
 * Service client: every call writes a request message, flushes it and reads back the reply
 * with the matching sequence id.
 */
public class UtilityStoreClient implements TServiceClient {
   /**
    * Nothing here checks the two protocols or requires them to be different objects. seqId is not
    * set, so it starts at the int default of 0 and the first call made through this client sends
    * sequence id 1.
    */
   public UtilityStoreClient(TProtocol inputProtocol, TProtocol outputProtocol) {
      this.inputProtocol = inputProtocol;
      this.outputProtocol = outputProtocol;
   }

   /**
    * Returns the very object that was passed to the constructor as the output protocol. Every
    * request this client sends is written through it.
    */
   @Override
   public TProtocol getOutputProtocol() {
      return this.outputProtocol;
   }

   /**
    * In this void call an empty result is the success case. If neither field of the decoded result
    * is set, the method returns normally. If one is set, it is thrown, with partOne taking
    * precedence when both are present.
    */
   public void sendMarketingEmail(String authenticationToken, MarketingEmailParameters parameters) throws AppFeedbackInfo, ContentDecodeException, TException {
      // The pre-increment happens before the header is written, so the header and the later seqid
      // comparison use the same new value. For example, if seqId was 4, this request carries 5 and
      // only a reply tagged 5 is accepted.
      this.outputProtocol.writeMessageBegin(new TMessage("sendMarketingEmail", TMessage.CALL, ++this.seqId));
      (new SendMarketingEmailArgs(authenticationToken, parameters)).write(this.outputProtocol);
      // Flushing pushes the complete request to the transport before the reply is read. Reading
      // first could wait on a request still held in an output buffer.
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      // The exception-type check runs before the sequence check. An application exception from the
      // peer is therefore thrown whatever sequence id its header carries.
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         // Ending the message before the throw leaves the input protocol positioned past this
         // reply, ready for the next call's readMessageBegin.
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         // This branch is reached only for a non-exception reply whose seqid does not equal the id
         // just sent. It fails with the BAD_SEQUENCE_ID code and a message naming this method.
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendMarketingEmail failed: out of sequence response");
      } else {
         TwoPartAltResult result = new TwoPartAltResult(null);
         // This result type is filled through readFrom, while most other result types in this
         // client use read. readMessageEnd comes next so the message is closed before any field is
         // thrown.
         result.readFrom(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.partOne != null) {
            throw result.partOne;
         } else if(result.partTwo != null) {
            throw result.partTwo;
         }
      }
   }

   /**
    * Three error fields are checked, in the order userProfile, featureSummary, syncChunk, and the
    * first non-null one is thrown. When none is set, the call returns normally, because a void
    * call carries no success value to check.
    */
   public void sendVerificationEmail(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
      // The request carries only the authentication token, wrapped in its own argument struct.
      this.outputProtocol.writeMessageBegin(new TMessage("sendVerificationEmail", TMessage.CALL, ++this.seqId));
      (new SendVerificationEmailArgs(authenticationToken)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendVerificationEmail failed: out of sequence response");
      } else {
         // Each field this method throws must be one of its declared exception types, since Java
         // only allows those checked exceptions to be thrown here.
         ProfileDataResponse result = new ProfileDataResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.userProfile != null) {
            throw result.userProfile;
         } else if(result.featureSummary != null) {
            throw result.featureSummary;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         }
      }
   }

   /**
    * A call with a value has four outcomes. It returns the credential field if set, throws the
    * first set error field, throws an application exception with MISSING_RESULT when nothing is
    * set, or fails earlier on the header checks.
    */
   public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential credential) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("setOAuthCredential", TMessage.CALL, ++this.seqId));
      (new SetOAuthCredentialArgs(authenticationToken, credential)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setOAuthCredential failed: out of sequence response");
      } else {
         OAuthProfileResponse result = new OAuthProfileResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // The success field is tested before any error field. A reply that carries both a
         // credential and an error therefore returns the credential.
         if(result.oAuthCredential != null) {
            return result.oAuthCredential;
         } else if(result.featureSummary != null) {
            // The error order here is featureSummary, userProfile, syncChunk. getOAuthCredential
            // reads a different result type and checks syncChunk before userProfile, so the two
            // are not interchangeable when several fields are set.
            throw result.featureSummary;
         } else if(result.userProfile != null) {
            throw result.userProfile;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         } else {
            // This is a worked case of a well-formed reply with all four fields null. It is not
            // treated as success; the caller receives a TApplicationException with code
            // MISSING_RESULT and the text "setOAuthCredential failed: unknown result".
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "setOAuthCredential failed: unknown result");
         }
      }
   }

   /**
    * The boolean is passed as a primitive into the argument struct, so both true and false are
    * always sent. Success is signalled by a result with none of its three error fields set.
    */
   public void setRelatedContentSourceActivated(String authenticationToken, String sourceId, boolean activated) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("setRelatedContentSourceActivated", TMessage.CALL, ++this.seqId));
      (new SetRelatedContentSourceActivatedArgs(authenticationToken, sourceId, activated)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setRelatedContentSourceActivated failed: out of sequence response");
      } else {
         FeatureDataResponse result = new FeatureDataResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // The first non-null field wins, in the order featureSummary, syncChunk, userProfile.
         if(result.featureSummary != null) {
            throw result.featureSummary;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         } else if(result.userProfile != null) {
            throw result.userProfile;
         }
      }
   }

   /**
    * The full name goes to the server as given; nothing here checks it for null or empty. The
    * reply is read into the same result type that claimMessageInvitation and leaveWorkspace use,
    * but each method checks the fields in its own order.
    */
   public void setUserFullName(String authenticationToken, String fullName) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("setUserFullName", TMessage.CALL, ++this.seqId));
      (new SetUserFullNameArgs(authenticationToken, fullName)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setUserFullName failed: out of sequence response");
      } else {
         ServiceRefsReader result = new ServiceRefsReader(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // This method checks appFeedbackInfo first, whereas claimMessageInvitation checks
         // contentDecodeException first. The order only matters when a reply sets more than one
         // field.
         if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.notFoundException != null) {
            throw result.notFoundException;
         }
      }
   }

   /**
    * The photo array is handed to the argument struct and serialized from there. Its length is not
    * checked here, and a void result with no error field set means success.
    */
   public void setUserProfilePhoto(String authenticationToken, byte[] photo) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("setUserProfilePhoto", TMessage.CALL, ++this.seqId));
      (new SetUserProfilePhotoArgs(authenticationToken, photo)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setUserProfilePhoto failed: out of sequence response");
      } else {
         // This uses the V2 reader, which exposes the same three field names as ServiceRefsReader,
         // and applies the same check order as setUserFullName.
         ServiceRefsReaderV2 result = new ServiceRefsReaderV2(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.notFoundException != null) {
            throw result.notFoundException;
         }
      }
   }

   /**
    * The caller supplies the note together with a resources update request. The server's reply
    * either yields an UpdateNoteIfUsnResult through the success field or fails with one of three
    * declared exceptions.
    */
   public UpdateNoteIfUsnResult updateNoteIfUsnMatches(String authenticationToken, Note note, ResourcesUpdateRequest updateRequest) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("updateNoteIfUsnMatches", TMessage.CALL, ++this.seqId));
      (new UpdateNoteIfUsnMatchesArgs(authenticationToken, note, updateRequest)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateNoteIfUsnMatches failed: out of sequence response");
      } else {
         UpdateNoteIfUsnMatchesResult result = new UpdateNoteIfUsnMatchesResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // success is tested first, so a populated result is returned even if an error field is
         // also present.
         if(result.success != null) {
            return result.success;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.edamNotFoundException != null) {
            throw result.edamNotFoundException;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNoteIfUsnMatches failed: unknown result");
         }
      }
   }

   /**
    * The workspace passed in is serialized as the request, and the workspace returned is the one
    * decoded from the reply. They are separate objects unless the struct code says otherwise.
    */
   public Workspace updateWorkspace(String authenticationToken, Workspace workspace) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("updateWorkspace", TMessage.CALL, ++this.seqId));
      (new UpdateWorkspaceArgs(authenticationToken, workspace)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateWorkspace failed: out of sequence response");
      } else {
         FourFieldResult result = new FourFieldResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // firstResult is the only field returned; the remaining three are thrown in order. If all
         // four are null, the call fails with MISSING_RESULT instead of returning null.
         if(result.firstResult != null) {
            return result.firstResult;
         } else if(result.secondResult != null) {
            throw result.secondResult;
         } else if(result.thirdResult != null) {
            throw result.thirdResult;
         } else if(result.fourthResult != null) {
            throw result.fourthResult;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateWorkspace failed: unknown result");
         }
      }
   }

   /**
    * The only input besides the token is a NoteResource. The returned Note is taken from the
    * reply, not built locally.
    */
   public Note addResourceToNote(String authenticationToken, NoteResource resource) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("addResourceToNote", TMessage.CALL, ++this.seqId));
      (new AddResourceToNoteArgs(authenticationToken, resource)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "addResourceToNote failed: out of sequence response");
      } else {
         UserDataResponse result = new UserDataResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // userResponse is returned as the Note. After it, featureSummary, userProfile and
         // syncChunk are tried as exceptions in that order.
         if(result.userResponse != null) {
            return result.userResponse;
         } else if(result.featureSummary != null) {
            throw result.featureSummary;
         } else if(result.userProfile != null) {
            throw result.userProfile;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "addResourceToNote failed: unknown result");
         }
      }
   }

   /**
    * No value comes back. A reply whose three TierSelectionReply fields are all null counts as
    * success, and otherwise the first non-null field is thrown.
    */
   public void associateOpenIDWithUser(String authenticationToken, OpenIdCredential credential) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("associateOpenIDWithUser", TMessage.CALL, ++this.seqId));
      (new AssociateOpenIdWithUserArgs(authenticationToken, credential)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "associateOpenIDWithUser failed: out of sequence response");
      } else {
         // dissociateOpenIDFromUser reads the same result type and checks the same field order, so
         // both calls report errors identically.
         TierSelectionReply result = new TierSelectionReply(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.tierSelectionFirstResult != null) {
            throw result.tierSelectionFirstResult;
         } else if(result.tierSelectionSecondResult != null) {
            throw result.tierSelectionSecondResult;
         } else if(result.tierSelectionThirdResult != null) {
            throw result.tierSelectionThirdResult;
         }
      }
   }

   /**
    * This method writes the request type as the numeric byte 1 and tests the reply type against
    * the numeric 3, rather than using named constants.
    */
   public List<FeatureAvailability> checkEnabledFeatures(String authenticationToken, List<FeatureKey> featureKeys) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("checkEnabledFeatures", (byte)1, ++this.seqId));
      (new CheckEnabledFeaturesArgs(authenticationToken, featureKeys)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      // A reply header of type 3 is handled as an application exception: its body is decoded, the
      // message is ended, and the exception is thrown.
      if(message.type == 3) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         // The out-of-sequence failure is built with the numeric error code 4. The message text
         // follows the same pattern as the other methods.
         throw new TApplicationException(4, "checkEnabledFeatures failed: out of sequence response");
      } else {
         ResponseWrapper result = new ResponseWrapper(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // Only a null list counts as missing. An empty list from the server is non-null and is
         // returned to the caller as an empty list.
         if(result.items != null) {
            return result.items;
         } else if(result.firstPart != null) {
            throw result.firstPart;
         } else if(result.secondPart != null) {
            throw result.secondPart;
         } else if(result.thirdPart != null) {
            throw result.thirdPart;
         } else {
            // All four fields being null ends in an application exception with the numeric code 5
            // and the text "checkEnabledFeatures failed: unknown result".
            throw new TApplicationException(5, "checkEnabledFeatures failed: unknown result");
         }
      }
   }

   /**
    * The invitation id is sent together with the token. Success is a reply with none of the three
    * error fields set.
    */
   public void claimMessageInvitation(String authenticationToken, String invitationId) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("claimMessageInvitation", TMessage.CALL, ++this.seqId));
      (new ClaimMessageInvitationArgs(authenticationToken, invitationId)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "claimMessageInvitation failed: out of sequence response");
      } else {
         ServiceRefsReader result = new ServiceRefsReader(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // The error order here is contentDecodeException, notFoundException, appFeedbackInfo.
         // This differs from setUserFullName although the result type is the same.
         if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.notFoundException != null) {
            throw result.notFoundException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         }
      }
   }

   /**
    * Only the token is sent. The reply reuses the V2 reader with appFeedbackInfo checked first,
    * the same order as setUserProfilePhoto.
    */
   public void confirmEmailAddress(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("confirmEmailAddress", TMessage.CALL, ++this.seqId));
      (new ConfirmEmailAddressArgs(authenticationToken)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "confirmEmailAddress failed: out of sequence response");
      } else {
         ServiceRefsReaderV2 result = new ServiceRefsReaderV2(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.notFoundException != null) {
            throw result.notFoundException;
         }
      }
   }

   /**
    * Both the note and the resources create request are serialized into one argument struct. The
    * Note returned comes from the reply's note field.
    */
   public Note createNote(String authenticationToken, Note note, ResourcesCreateRequest createRequest) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("createNote", TMessage.CALL, ++this.seqId));
      (new CreateNoteArgs(authenticationToken, note, createRequest)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createNote failed: out of sequence response");
      } else {
         NoteDataBundle result = new NoteDataBundle(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // note wins over the three error fields. Those are thrown in the order resourceList,
         // resourceMetadata, resourceUpdate.
         if(result.note != null) {
            return result.note;
         } else if(result.resourceList != null) {
            throw result.resourceList;
         } else if(result.resourceMetadata != null) {
            throw result.resourceMetadata;
         } else if(result.resourceUpdate != null) {
            throw result.resourceUpdate;
         } else {
            // A reply with note and all three error fields null surfaces as MISSING_RESULT instead
            // of a null Note.
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
         }
      }
   }

   /**
    * Only two checked exception types are declared. The result type accordingly has just three
    * fields: one returned value and two errors.
    */
   public Workspace createWorkspace(String authenticationToken, Workspace workspace) throws ContentDecodeException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("createWorkspace", TMessage.CALL, ++this.seqId));
      (new CreateWorkspaceArgs(authenticationToken, workspace)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createWorkspace failed: out of sequence response");
      } else {
         ThreeFieldResult result = new ThreeFieldResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // firstResult is returned as the created Workspace. secondResult and thirdResult are
         // thrown in that order.
         if(result.firstResult != null) {
            return result.firstResult;
         } else if(result.secondResult != null) {
            throw result.secondResult;
         } else if(result.thirdResult != null) {
            throw result.thirdResult;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "createWorkspace failed: unknown result");
         }
      }
   }

   /**
    * The service id is a short and is sent as given. Nothing is returned, so a reply with no error
    * field set means the delete call succeeded.
    */
   public void deleteOAuthCredential(String authenticationToken, short serviceId) throws EdamNotFoundException, ContentDecodeException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("deleteOAuthCredential", TMessage.CALL, ++this.seqId));
      (new DeleteOAuthCredentialArgs(authenticationToken, serviceId)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deleteOAuthCredential failed: out of sequence response");
      } else {
         DeleteOAuthCredentialResult result = new DeleteOAuthCredentialResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // The three fields are tried first to third, and the first non-null one is thrown.
         if(result.firstResult != null) {
            throw result.firstResult;
         } else if(result.secondResult != null) {
            throw result.secondResult;
         } else if(result.thirdResult != null) {
            throw result.thirdResult;
         }
      }
   }

   /**
    * Its request and reply shapes mirror associateOpenIDWithUser: the same credential type and the
    * same reply type.
    */
   public void dissociateOpenIDFromUser(String authenticationToken, OpenIdCredential credential) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("dissociateOpenIDFromUser", TMessage.CALL, ++this.seqId));
      (new DissociateOpenIDFromUserArgs(authenticationToken, credential)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "dissociateOpenIDFromUser failed: out of sequence response");
      } else {
         TierSelectionReply result = new TierSelectionReply(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // Field precedence here is first, second, third, the same order associateOpenIDWithUser
         // uses.
         if(result.tierSelectionFirstResult != null) {
            throw result.tierSelectionFirstResult;
         } else if(result.tierSelectionSecondResult != null) {
            throw result.tierSelectionSecondResult;
         } else if(result.tierSelectionThirdResult != null) {
            throw result.tierSelectionThirdResult;
         }
      }
   }

   /**
    * The support ticket object is serialized as given. Only two error fields can come back, and a
    * reply with neither set means success.
    */
   public void fileSupportTicket(String authenticationToken, SupportTicket ticket) throws AppFeedbackInfo, ContentDecodeException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("fileSupportTicket", TMessage.CALL, ++this.seqId));
      (new FileSupportTicketArgs(authenticationToken, ticket)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "fileSupportTicket failed: out of sequence response");
      } else {
         TeamStarterPackReply result = new TeamStarterPackReply(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // teamStarterPackResult is checked before teamStarterPackRequestResult, and whichever is
         // set first is thrown.
         if(result.teamStarterPackResult != null) {
            throw result.teamStarterPackResult;
         } else if(result.teamStarterPackRequestResult != null) {
            throw result.teamStarterPackRequestResult;
         }
      }
   }

   /**
    * The returned String is read from the reply's token field. Any non-null string, including an
    * empty one, is returned unchanged.
    */
   public String getConfigValuesAsJSON(String authenticationToken, ConfigValuesRequest request) throws AppFeedbackInfo, ContentDecodeException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getConfigValuesAsJSON", TMessage.CALL, ++this.seqId));
      (new GetConfigValuesAsJsonArgs(authenticationToken, request)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConfigValuesAsJSON failed: out of sequence response");
      } else {
         AppInfoResult result = new AppInfoResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // If token is null, the two payload fields are tried as exceptions. If both are also
         // null, MISSING_RESULT follows.
         if(result.token != null) {
            return result.token;
         } else if(result.firstPayload != null) {
            throw result.firstPayload;
         } else if(result.secondPayload != null) {
            throw result.secondPayload;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConfigValuesAsJSON failed: unknown result");
         }
      }
   }

   /**
    * This is another method that uses numeric literals for the message types and error codes. Its
    * result type is read with readFrom.
    */
   public CrossPromotionInfo getCrossPromotionInfo(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getCrossPromotionInfo", (byte)1, ++this.seqId));
      (new GetCrossPromotionInfoArgs(authenticationToken)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == 3) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(4, "getCrossPromotionInfo failed: out of sequence response");
      } else {
         ThreePartResult result = new ThreePartResult(null);
         result.readFrom(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // partOne is returned as the CrossPromotionInfo. partTwo and partThree are thrown in
         // order, and with all three null the numeric code 5 is used.
         if(result.partOne != null) {
            return result.partOne;
         } else if(result.partTwo != null) {
            throw result.partTwo;
         } else if(result.partThree != null) {
            throw result.partThree;
         } else {
            throw new TApplicationException(5, "getCrossPromotionInfo failed: unknown result");
         }
      }
   }

   /**
    * Only the token is sent. The invitation comes back in partOne of a four-field result, and any
    * of the other three fields is thrown.
    */
   public MessagingInvitation getMessageInvitation(String authenticationToken) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getMessageInvitation", TMessage.CALL, ++this.seqId));
      (new GetMessageInvitationArgs(authenticationToken)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMessageInvitation failed: out of sequence response");
      } else {
         FourPartResult result = new FourPartResult(null);
         result.readFrom(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // partOne is returned even if later fields are set; among the errors, partTwo outranks
         // partThree, which outranks partFour.
         if(result.partOne != null) {
            return result.partOne;
         } else if(result.partTwo != null) {
            throw result.partTwo;
         } else if(result.partThree != null) {
            throw result.partThree;
         } else if(result.partFour != null) {
            throw result.partFour;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMessageInvitation failed: unknown result");
         }
      }
   }

   /**
    * The credential is looked up by the short service id. Unlike setOAuthCredential, the reply is
    * read into OAuthDataResponse.
    */
   public OAuthCredential getOAuthCredential(String authenticationToken, short serviceId) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getOAuthCredential", TMessage.CALL, ++this.seqId));
      (new GetOAuthCredentialArgs(authenticationToken, serviceId)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getOAuthCredential failed: out of sequence response");
      } else {
         OAuthDataResponse result = new OAuthDataResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // A set credential is returned. Otherwise featureSummary, syncChunk and userProfile are
         // thrown in that order, and with all four empty the call fails with MISSING_RESULT.
         if(result.oAuthCredential != null) {
            return result.oAuthCredential;
         } else if(result.featureSummary != null) {
            throw result.featureSummary;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         } else if(result.userProfile != null) {
            throw result.userProfile;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getOAuthCredential failed: unknown result");
         }
      }
   }

   /**
    * The id list is passed to the argument struct as given, and the reply list is returned as
    * decoded. Nothing here compares their lengths or order.
    */
   public List<PromotionStatusEntry> getPromotionStatus(String authenticationToken, List<String> promotionIds) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getPromotionStatus", (byte)1, ++this.seqId));
      (new GetPromotionStatusArgs(authenticationToken, promotionIds)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == 3) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(4, "getPromotionStatus failed: out of sequence response");
      } else {
         PromotionDataResponse result = new PromotionDataResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // An empty entries list is still non-null and is returned. Only a missing list moves on
         // to the error checks, which end with the numeric code 5.
         if(result.promotionStatusEntries != null) {
            return result.promotionStatusEntries;
         } else if(result.featureSummary != null) {
            throw result.featureSummary;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         } else if(result.userProfile != null) {
            throw result.userProfile;
         } else {
            throw new TApplicationException(5, "getPromotionStatus failed: unknown result");
         }
      }
   }

   /**
    * Only two error types are declared. A null success list with both error fields null ends in
    * MISSING_RESULT.
    */
   public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(String authenticationToken) throws ContentDecodeException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getRelatedContentSourcePreferences", TMessage.CALL, ++this.seqId));
      (new GetRelatedContentSourcePreferencesArgs(authenticationToken)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getRelatedContentSourcePreferences failed: out of sequence response");
      } else {
         GetRelatedContentSourcePreferencesResult result = new GetRelatedContentSourcePreferencesResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // success is the decoded preference list, and it is returned whenever it is present, even
         // when empty.
         if(result.success != null) {
            return result.success;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getRelatedContentSourcePreferences failed: unknown result");
         }
      }
   }

   /**
    * The scope string travels with the token in its argument struct. The reply uses the same
    * result type and field order as getOAuthCredential.
    */
   public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String scope) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getScopedGoogleOAuthCredential", TMessage.CALL, ++this.seqId));
      (new GetScopedGoogleOAuthCredentialArgs(authenticationToken, scope)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getScopedGoogleOAuthCredential failed: out of sequence response");
      } else {
         OAuthDataResponse result = new OAuthDataResponse(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // A credential present in the reply is returned before any error field is examined.
         if(result.oAuthCredential != null) {
            return result.oAuthCredential;
         } else if(result.featureSummary != null) {
            throw result.featureSummary;
         } else if(result.syncChunk != null) {
            throw result.syncChunk;
         } else if(result.userProfile != null) {
            throw result.userProfile;
         } else {
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getScopedGoogleOAuthCredential failed: unknown result");
         }
      }
   }

   /**
    * This method uses numeric literals for the message types and error codes. Its outcomes are one
    * returned eligibility result or three declared exceptions.
    */
   public TierSelectionEligibilityResult getTsdEligibility(String authenticationToken, TierSelectionDisplayEligibilityRequest request) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getTsdEligibility", (byte)1, ++this.seqId));
      (new GetTsdEligibilityArgs(authenticationToken, request)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == 3) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(4, "getTsdEligibility failed: out of sequence response");
      } else {
         GetTsdEligibilityResult result = new GetTsdEligibilityResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // success is returned first. The error checks follow the order contentDecodeException,
         // appFeedbackInfo, edamNotFoundException.
         if(result.success != null) {
            return result.success;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.edamNotFoundException != null) {
            throw result.edamNotFoundException;
         } else {
            throw new TApplicationException(5, "getTsdEligibility failed: unknown result");
         }
      }
   }

   /**
    * The return type is a primitive long, so the result cannot use a null check for success and
    * relies on the set-flag of the timestamp field.
    */
   public long getUserCardScanningEndDate(String authenticationToken) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("getUserCardScanningEndDate", (byte)1, ++this.seqId));
      (new GetUserCardScanningEndDateArgs(authenticationToken)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == 3) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(4, "getUserCardScanningEndDate failed: out of sequence response");
      } else {
         TimedResourceBundle result = new TimedResourceBundle(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // isSetTimestamp separates a server-supplied value from the field's default. For example,
         // a reply with the timestamp set to 0 returns 0, while a reply with no timestamp and no
         // error field ends in the numeric code 5.
         if(result.isSetTimestamp()) {
            return result.timestamp;
         } else if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.edamNotFoundException != null) {
            throw result.edamNotFoundException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else {
            throw new TApplicationException(5, "getUserCardScanningEndDate failed: unknown result");
         }
      }
   }

   /**
    * The three booleans are primitives and always travel in the request, so the server sees an
    * explicit true or false for each. The URL and notebook guid are passed through as given.
    */
   public void importNotesFromEnex(String authenticationToken, String enexUrl, String notebookGuid, boolean importTags, boolean importAttributes, boolean importResources) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("importNotesFromEnex", TMessage.CALL, ++this.seqId));
      (new ImportNotesFromEnexArgs(authenticationToken, enexUrl, notebookGuid, importTags, importAttributes, importResources)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "importNotesFromEnex failed: out of sequence response");
      } else {
         ImportNotesFromEnexResult result = new ImportNotesFromEnexResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // This void call succeeds when none of the three fields is set. Otherwise they are thrown
         // in the order first, second, third.
         if(result.firstResult != null) {
            throw result.firstResult;
         } else if(result.secondResult != null) {
            throw result.secondResult;
         } else if(result.thirdResult != null) {
            throw result.thirdResult;
         }
      }
   }

   /**
    * This is the only call in this client whose argument struct carries no authentication token;
    * the request object is sent alone.
    */
   public void insertShareNoteEventLog(EventLogShareNoteRequest request) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("insertShareNoteEventLog", TMessage.CALL, ++this.seqId));
      (new InsertShareNoteEventLogArgs(request)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "insertShareNoteEventLog failed: out of sequence response");
      } else {
         InsertShareNoteEventLogResult result = new InsertShareNoteEventLogResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // The three fields are tried in order, and an all-null result returns normally.
         if(result.firstResult != null) {
            throw result.firstResult;
         } else if(result.secondResult != null) {
            throw result.secondResult;
         } else if(result.thirdResult != null) {
            throw result.thirdResult;
         }
      }
   }

   /**
    * The workspace guid is sent with the token. The reply reader and its check order match those
    * of claimMessageInvitation, except that appFeedbackInfo is checked before notFoundException
    * here.
    */
   public void leaveWorkspace(String authenticationToken, String workspaceGuid) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("leaveWorkspace", TMessage.CALL, ++this.seqId));
      (new LeaveWorkspaceArgs(authenticationToken, workspaceGuid)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "leaveWorkspace failed: out of sequence response");
      } else {
         ServiceRefsReader result = new ServiceRefsReader(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // The order is contentDecodeException, appFeedbackInfo, notFoundException, and the first
         // non-null field is thrown.
         if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.notFoundException != null) {
            throw result.notFoundException;
         }
      }
   }

   /**
    * This reuses the V2 reader with contentDecodeException checked first. Success is a reply with
    * none of the three fields set.
    */
   public void moveNotebookToAccount(String authenticationToken, String notebookGuid) throws ContentDecodeException, AppFeedbackInfo, EdamNotFoundException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("moveNotebookToAccount", TMessage.CALL, ++this.seqId));
      (new MoveNotebookToAccountArgs(authenticationToken, notebookGuid)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "moveNotebookToAccount failed: out of sequence response");
      } else {
         ServiceRefsReaderV2 result = new ServiceRefsReaderV2(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.contentDecodeException != null) {
            throw result.contentDecodeException;
         } else if(result.appFeedbackInfo != null) {
            throw result.appFeedbackInfo;
         } else if(result.notFoundException != null) {
            throw result.notFoundException;
         }
      }
   }

   /**
    * It has the same argument and return shapes as getPromotionStatus but a different result type,
    * ListResult, and the same numeric literals for the message types and codes.
    */
   public List<PromotionStatusEntry> promotionsShown(String authenticationToken, List<String> promotionIds) throws ContentDecodeException, EdamNotFoundException, AppFeedbackInfo, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("promotionsShown", (byte)1, ++this.seqId));
      (new PromotionsShownArgs(authenticationToken, promotionIds)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == 3) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(4, "promotionsShown failed: out of sequence response");
      } else {
         ListResult result = new ListResult(null);
         result.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         // A non-null items list, even an empty one, is returned. The three info fields are then
         // tried in order, and with all four empty the numeric code 5 is used.
         if(result.items != null) {
            return result.items;
         } else if(result.firstInfo != null) {
            throw result.firstInfo;
         } else if(result.secondInfo != null) {
            throw result.secondInfo;
         } else if(result.thirdInfo != null) {
            throw result.thirdInfo;
         } else {
            throw new TApplicationException(5, "promotionsShown failed: unknown result");
         }
      }
   }

   /**
    * Feedback is serialized with the token. Only two error fields can come back, and when neither
    * is set the call returns normally.
    */
   public void sendAppFeedback(String authenticationToken, AppFeedback feedback) throws AppFeedbackInfo, ContentDecodeException, TException {
      this.outputProtocol.writeMessageBegin(new TMessage("sendAppFeedback", TMessage.CALL, ++this.seqId));
      (new SendAppFeedbackArgs(authenticationToken, feedback)).write(this.outputProtocol);
      this.outputProtocol.getTransport().flush();
      TMessage message = this.inputProtocol.readMessageBegin();
      if(message.type == TMessage.EXCEPTION) {
         TApplicationException applicationException = TApplicationException.read(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         throw applicationException;
      } else if(message.seqid != this.seqId) {
         throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendAppFeedback failed: out of sequence response");
      } else {
         // This result type is filled with readFrom. partOne outranks partTwo when both are
         // present.
         TwoPartResult result = new TwoPartResult(null);
         result.readFrom(this.inputProtocol);
         this.inputProtocol.readMessageEnd();
         if(result.partOne != null) {
            throw result.partOne;
         } else if(result.partTwo != null) {
            throw result.partTwo;
         }
      }
   }

   /**
    * Each call reads exactly one reply from this protocol, header through message end on every
    * normal path, so the next call finds the next reply at the front.
    */
   protected TProtocol inputProtocol;
   /**
    * Requests are written to this protocol, and its transport is flushed once per call, after the
    * argument struct is written.
    */
   protected TProtocol outputProtocol;
   /**
    * This holds the id of the most recent request. Each call increments it before sending and
    * compares the reply header against it. As an int it wraps from Integer.MAX_VALUE to
    * Integer.MIN_VALUE. Matching still works after the wrap as long as the peer echoes the id it
    * received, because the same wrapped value is sent and compared.
    */
   protected int seqId;
}
