/*
 * Sends remote calls to the user store service and turns each reply into either a return value or
 * a thrown exception. Every public method follows the same steps. It writes a call message named
 * after the method with the next sequence number, writes an args struct, flushes the output
 * transport, and then blocks while reading the reply from the input protocol. An exception reply
 * is rethrown and a reply with the wrong seqid is rejected; otherwise a result struct is read, and
 * its first set field, checked in a fixed order, decides the outcome. Both protocols and the seqId
 * counter are shared by all methods, so each call must read its whole reply before the next call
 * starts.
 */
package com.evernote.auth;

import com.evernote.account.AccountLimits;
import com.evernote.api.account.BusinessUsersParam;
import com.evernote.account.ServiceLevel;
import com.evernote.account.SubscriptionInfo;
import com.evernote.account.User;
import com.evernote.account.UserProfile;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.api.userstore.AuthenticationRequest;
import com.evernote.service.auth.GetMarketingPromotionActivityListV3Args;
import com.evernote.service.auth.MarketingPromotionListRequest;
import com.evernote.service.auth.OneTimePasswordParam;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;

/**
 * Client for the user store service. Each call sends one request message
 * (type 1) and reads back its result; a reply of type 3 carries an
 * application exception.
 */
public class UserStoreClient implements com.evernote.thrift.TServiceClient {
  /**
   * Protocol that replies are read from. Each method reads one reply message from it, start to
   * end, after flushing its own request.
   */
  protected TProtocol inputProtocol;
  /**
   * Protocol that requests are written to. Its transport is flushed at the end of every request so
   * that the whole call goes out before the client blocks on the reply.
   */
  protected TProtocol outputProtocol;
  /**
   * Sequence number of the latest request. It starts at 0, so the first call sends 1, the next
   * call sends 2, and so on. A reply is accepted only when its seqid equals this value, so nothing
   * else may write a request between a call's send and its read. Being an int, it wraps from
   * Integer.MAX_VALUE to Integer.MIN_VALUE, and the equality test still holds after the wrap.
   */
  protected int seqId;

  /**
   * Keeps the two protocols as given and sends nothing. The counter starts at 0 until the first
   * call.
   */
  public UserStoreClient(TProtocol iprot, TProtocol oprot) {
    this.inputProtocol = iprot;
    this.outputProtocol = oprot;
  }

  /**
   * Returns the request-side protocol required by TServiceClient; the input protocol has no getter
   * in this class.
   */
  @Override
  public TProtocol getOutputProtocol() {
    return this.outputProtocol;
  }

  /**
   * Asks the server whether the given client name and protocol version are accepted, and returns
   * its boolean answer. No service exception is declared, so only transport and application errors
   * can be thrown.
   */
  public boolean checkVersion(String clientName, short edamVersionMajor, short edamVersionMinor) throws com.evernote.thrift.TException {
    // seqId is incremented before the message is built, so the field already holds this call's
    // number when the reply's seqid is compared below.
    this.outputProtocol.writeMessageBegin(new TMessage("checkVersion", (byte) 1, ++this.seqId));
    CheckVersionArgs args = new CheckVersionArgs(clientName, edamVersionMajor, edamVersionMinor);
    args.write(this.outputProtocol);
    // Without this flush the request could stay buffered while the read below waits for a reply
    // that never comes.
    this.outputProtocol.getTransport().flush();

    // Blocks until the server's reply header arrives.
    TMessage msg = this.inputProtocol.readMessageBegin();
    // Type 3 marks an exception reply. It is checked before the sequence number, so such a reply
    // is thrown even when its seqid does not match. readMessageEnd runs before the throw so that
    // the input protocol is left at a message boundary.
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    // Any other seqid means the reply belongs to a different request. Code 4 is used for this
    // out-of-sequence case in every method.
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "checkVersion failed: out of sequence response");
    }
    CheckVersionResult result = new CheckVersionResult();
    result.read(this.inputProtocol);
    // Finishing the message here leaves the input protocol ready for the next call's
    // readMessageBegin.
    this.inputProtocol.readMessageEnd();
    // success is a primitive boolean and can never be null, so presence is tested with
    // isSetSuccess. A false that was set is returned as false, not treated as a missing result.
    if (result.isSetSuccess())
    {
      return result.success;
    }
    // Code 5 marks a reply that carried no usable field; every value-returning method ends this
    // way.
    throw new com.evernote.thrift.TApplicationException(5, "checkVersion failed: unknown result");
  }

  /**
   * Fetches bootstrap data for a locale. Only TException is declared, and the result struct is
   * checked for bootstrapInfo alone, so a reply without it ends in the unknown-result error rather
   * than a service exception.
   */
  public BootstrapInfo getBootstrapInfo(String locale) throws com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getBootstrapInfo", (byte) 1, ++this.seqId));
    GetBootstrapInfoArgs args = new GetBootstrapInfoArgs(locale);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getBootstrapInfo failed: out of sequence response");
    }
    // The reply is decoded into a BootstrapResult, whose bootstrapInfo field holds the returned
    // value.
    BootstrapResult result = new BootstrapResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.bootstrapInfo)
    {
      return result.bootstrapInfo;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getBootstrapInfo failed: unknown result");
  }

  /**
   * Sends the long-session request struct unchanged and returns the BlobValue from the reply.
   * Fields are tested in order: success is returned, otherwise firstStruct and then secondStruct
   * are thrown. If several are set, the earliest in that order wins; for example, a reply with
   * only secondStruct set throws secondStruct.
   */
  public BlobValue authenticateLongSessionV2(AuthenticationRequest longSessionParameters) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("authenticateLongSessionV2", (byte) 1, ++this.seqId));
    AuthenticateLongSessionArgs args = new AuthenticateLongSessionArgs(longSessionParameters);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "authenticateLongSessionV2 failed: out of sequence response");
    }
    AuthenticateLongSessionV2Result result = new AuthenticateLongSessionV2Result();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // Checked before either exception field, so a set success value hides any exception field that
    // was also decoded.
    if (null != result.success)
    {
      return result.success;
    }
    // Each of these fields is thrown directly, so its type must be a throwable matching the
    // declared AppFeedbackInfo or ContentDecodeException.
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "authenticateLongSessionV2 failed: unknown result");
  }

  /**
   * Sends only the token and returns the User read from the reply. The checks follow the same
   * success, firstStruct, secondStruct order as authenticateLongSessionV2.
   */
  public User getUser(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getUser", (byte) 1, ++this.seqId));
    GetUserArgs args = new GetUserArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getUser failed: out of sequence response");
    }
    // A new result struct is made for every call, so fields from an earlier reply cannot leak into
    // this one.
    GetUserResult result = new GetUserResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getUser failed: unknown result");
  }

  /**
   * Returns the SubscriptionInfo for the token's account using the same three-way success,
   * firstStruct, secondStruct check.
   */
  public SubscriptionInfo getSubscriptionInfo(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getSubscriptionInfo", (byte) 1, ++this.seqId));
    GetSubscriptionInfoArgs args = new GetSubscriptionInfoArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getSubscriptionInfo failed: out of sequence response");
    }
    GetSubscriptionInfoResult result = new GetSubscriptionInfoResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // Only null is treated as absent; any decoded SubscriptionInfo, however empty its contents, is
    // returned.
    if (null != result.success)
    {
      return result.success;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getSubscriptionInfo failed: unknown result");
  }

  /**
   * Returns the UserUrls for the token, failing with the unknown-result error when none of
   * success, firstStruct or secondStruct was decoded.
   */
  public UserUrls getUserUrls(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getUserUrls", (byte) 1, ++this.seqId));
    GetUserUrlsArgs args = new GetUserUrlsArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getUserUrls failed: out of sequence response");
    }
    GetUserUrlsResult result = new GetUserUrlsResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getUserUrls failed: unknown result");
  }

  /**
   * Passes the GetLoginInfoRequest through unchanged and returns the LoginInfo from the reply, or
   * throws the first exception field found.
   */
  public LoginInfo getLoginInfo(GetLoginInfoRequest request) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getLoginInfo", (byte) 1, ++this.seqId));
    GetLoginInfoArgs args = new GetLoginInfoArgs(request);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getLoginInfo failed: out of sequence response");
    }
    GetLoginInfoResult result = new GetLoginInfoResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getLoginInfo failed: unknown result");
  }

  /**
   * A void call whose PairResult has no success field. The method returns normally when neither
   * user nor session is set, so unlike the value-returning methods it never raises the
   * unknown-result error.
   */
  public void revokeLongSession(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("revokeLongSession", (byte) 1, ++this.seqId));
    RevokeLongSessionArgs args = new RevokeLongSessionArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "revokeLongSession failed: out of sequence response");
    }
    PairResult result = new PairResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // user is checked before session, so user is what gets thrown when both were decoded.
    if (null != result.user)
    {
      throw result.user;
    }
    else if (null != result.session)
    {
      throw result.session;
    }
  }

  /**
   * Exchanges the token for a BlobValue from the reply, using the same ordered checks as the other
   * BlobValue methods.
   */
  public BlobValue authenticateToBusiness(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("authenticateToBusiness", (byte) 1, ++this.seqId));
    AuthenticateToBusinessArgs args = new AuthenticateToBusinessArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "authenticateToBusiness failed: out of sequence response");
    }
    // The outcome is read from the AuthenticateToBusinessResult's success, firstStruct and
    // secondStruct fields.
    AuthenticateToBusinessResult result = new AuthenticateToBusinessResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "authenticateToBusiness failed: unknown result");
  }

  /**
   * Returns the list of UserProfile found in the reply's items field. Only null counts as absent,
   * so an empty list is returned as a normal result.
   */
  public List<UserProfile> listBusinessUsers(String authenticationToken, BusinessUsersParam businessUsersParam) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("listBusinessUsers", (byte) 1, ++this.seqId));
    // The request is built with the businessUsersParam passed by the caller.
    ListBusinessUsersArgs args = new ListBusinessUsersArgs(authenticationToken, businessUsersParam);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "listBusinessUsers failed: out of sequence response");
    }
    // Here the reply type is AuthListResponse, whose list field is named items rather than
    // success.
    AuthListResponse result = new AuthListResponse();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.items)
    {
      return result.items;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "listBusinessUsers failed: unknown result");
  }

  /**
   * A void call that declares three service exceptions. The SyncResult is built with this client
   * passed in, and the method returns normally when none of session, user or businessUser is set.
   */
  public void unregisterForSyncPushNotifications(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("unregisterForSyncPushNotifications", (byte) 1, ++this.seqId));
    UnregisterForSyncPushNotificationsArgs args = new UnregisterForSyncPushNotificationsArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "unregisterForSyncPushNotifications failed: out of sequence response");
    }
    // SyncResult is the only result struct given the client itself as a constructor argument.
    SyncResult result = new SyncResult(this);
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // The order session, user, businessUser decides which exception is thrown when more than one
    // was decoded.
    if (null != result.session)
    {
      throw result.session;
    }
    else if (null != result.user)
    {
      throw result.user;
    }
    else if (null != result.businessUser)
    {
      throw result.businessUser;
    }
  }

  /**
   * Looks up by username rather than token. It returns authResult, or else throws
   * subscriptionInfo, crossPromotionInfo and appFeedbackInfo, checked in that order.
   */
  public com.evernote.api.userstore.PublicUserInfo getPublicUserInfo(String username) throws EdamNotFoundException, ContentDecodeException, AppFeedbackInfo, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getPublicUserInfo", (byte) 1, ++this.seqId));
    GetPublicUserInfoArgs args = new GetPublicUserInfoArgs(username);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getPublicUserInfo failed: out of sequence response");
    }
    SessionResult result = new SessionResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // The returned value comes from the SessionResult's authResult field; the other three fields
    // are thrown.
    if (null != result.authResult)
    {
      return result.authResult;
    }
    else if (null != result.subscriptionInfo)
    {
      throw result.subscriptionInfo;
    }
    else if (null != result.crossPromotionInfo)
    {
      throw result.crossPromotionInfo;
    }
    else if (null != result.appFeedbackInfo)
    {
      throw result.appFeedbackInfo;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getPublicUserInfo failed: unknown result");
  }

  /**
   * Sends the token with the push credentials and returns the DaylightSpec held in result.result.
   * The three exception fields are checked in order afterward.
   */
  public DaylightSpec registerForSyncPushNotifications(String authenticationToken, PushNotificationCredentials pushNotificationCredentials) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("registerForSyncPushNotifications", (byte) 1, ++this.seqId));
    RegisterForSyncPushNotificationsArgs args = new RegisterForSyncPushNotificationsArgs(authenticationToken, pushNotificationCredentials);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "registerForSyncPushNotifications failed: out of sequence response");
    }
    ServiceResult result = new ServiceResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // Because the chain uses else-if, at most one branch runs, and only when no field is set does
    // control fall through to the error below.
    if (null != result.result)
    {
      return result.result;
    }
    else if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    else if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    else if (null != result.thirdStruct)
    {
      throw result.thirdStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "registerForSyncPushNotifications failed: unknown result");
  }

  /**
   * Returns a fresh BlobValue for the token from the reply's firstResult. secondStruct and
   * thirdStruct are the exception fields, with no field named firstStruct in this result type.
   */
  public BlobValue refreshAuthentication(String authenticationToken) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("refreshAuthentication", (byte) 1, ++this.seqId));
    RefreshAuthenticationArgs args = new RefreshAuthenticationArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "refreshAuthentication failed: out of sequence response");
    }
    // The outcome here is read from a SyncStateResult.
    SyncStateResult result = new SyncStateResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.firstResult)
    {
      return result.firstResult;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    if (null != result.thirdStruct)
    {
      throw result.thirdStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "refreshAuthentication failed: unknown result");
  }

  /**
   * Takes a ServiceLevel instead of a token. The returned AccountLimits sits in the result's
   * session field, and user is the only exception field checked.
   */
  public AccountLimits getAccountLimits(ServiceLevel serviceLevel) throws AppFeedbackInfo, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getAccountLimits", (byte) 1, ++this.seqId));
    GetAccountLimitsArgs args = new GetAccountLimitsArgs(serviceLevel);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getAccountLimits failed: out of sequence response");
    }
    GetAccountLimitsResult result = new GetAccountLimitsResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // If session is absent and user is null, the unknown-result error is raised; AppFeedbackInfo
    // is the only declared service exception.
    if (null != result.session)
    {
      return result.session;
    }
    else if (null != result.user)
    {
      throw result.user;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getAccountLimits failed: unknown result");
  }

  /**
   * Sends the token, the one-time code, the device identifier and the device description, in that
   * order, to the args constructor. Returns the BlobValue from the reply.
   */
  public BlobValue completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) throws AppFeedbackInfo, ContentDecodeException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("completeTwoFactorAuthentication", (byte) 1, ++this.seqId));
    // The argument order must match the CompleteTwoFactorAuthenticationArgs constructor, because
    // all four values are plain Strings and the compiler cannot catch a swap.
    CompleteTwoFactorAuthenticationArgs args = new CompleteTwoFactorAuthenticationArgs(authenticationToken, oneTimeCode, deviceIdentifier, deviceDescription);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "completeTwoFactorAuthentication failed: out of sequence response");
    }
    CompleteTwoFactorAuthenticationResult result = new CompleteTwoFactorAuthenticationResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "completeTwoFactorAuthentication failed: unknown result");
  }

  /**
   * Returns the server's boolean verdict on the one-time password. As in checkVersion, presence is
   * tested with isSetSuccess, so a set false is returned rather than treated as missing.
   */
  public boolean verifyOnetimePassword(String authenticationToken, OneTimePasswordParam oneTimePasswordParam) throws AppFeedbackInfo, ContentDecodeException, EdamNotFoundException, com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("verifyOnetimePassword", (byte) 1, ++this.seqId));
    VerifyOnetimePasswordArgs args = new VerifyOnetimePasswordArgs(authenticationToken, oneTimePasswordParam);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "verifyOnetimePassword failed: out of sequence response");
    }
    VerifyOnetimePasswordResult result = new VerifyOnetimePasswordResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // Only when success is unset are the three exception fields tried, in the order firstStruct,
    // secondStruct, thirdStruct.
    if (result.isSetSuccess())
    {
      return result.success;
    }
    else if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    else if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    else if (null != result.thirdStruct)
    {
      throw result.thirdStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5, "verifyOnetimePassword failed: unknown result");
  }

  /**
   * Same shape as getBootstrapInfo but with its own method name and args and result types. It
   * declares no service exceptions and checks only success.
   */
  public BootstrapInfo getYXBootstrapInfo(String locale) throws com.evernote.thrift.TException {
    this.outputProtocol.writeMessageBegin(new TMessage("getYXBootstrapInfo", (byte) 1, ++this.seqId));
    GetYXBootstrapInfoArgs args = new GetYXBootstrapInfoArgs(locale);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4, "getYXBootstrapInfo failed: out of sequence response");
    }
    GetYXBootstrapInfoResult result = new GetYXBootstrapInfoResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    throw new com.evernote.thrift.TApplicationException(5, "getYXBootstrapInfo failed: unknown result");
  }

  /**
   * Rebuilds a BlobValue from an existing token. Three exception fields follow success in the
   * check order, matching the three service exceptions declared.
   */
  public BlobValue buildAuthenticationResultByAuthToken(
    String authenticationToken) throws EdamNotFoundException,
    ContentDecodeException,
    AppFeedbackInfo,
    com.evernote.thrift.TException
  {
    this.outputProtocol.writeMessageBegin(new TMessage(
      "buildAuthenticationResultByAuthToken", (byte) 1, ++this.seqId));
    BuildAuthenticationResultByAuthTokenArgs args =
      new BuildAuthenticationResultByAuthTokenArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3)
    {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }

    // The error message is split across lines, but the check is the same seqid equality as in the
    // other methods.
    if (msg.seqid != this.seqId)
    {
      throw new com.evernote.thrift.TApplicationException(4,
        "buildAuthenticationResultByAuthToken failed: out of sequence response");
    }
    BuildAuthenticationResultByAuthTokenResult result =
      new BuildAuthenticationResultByAuthTokenResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.success)
    {
      return result.success;
    }
    else if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    else if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    else if (null != result.thirdStruct)
    {
      throw result.thirdStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5,
      "buildAuthenticationResultByAuthToken failed: unknown result");
  }

  /**
   * Returns the String held in the result's name field; any non-null name is accepted. Otherwise
   * firstStruct, secondStruct and thirdStruct are thrown in that order.
   */
  public String createSessionAuthenticationToken(String authenticationToken)
    throws EdamNotFoundException,
    ContentDecodeException,
    AppFeedbackInfo,
    com.evernote.thrift.TException
  {
    this.outputProtocol.writeMessageBegin(new TMessage(
      "createSessionAuthenticationToken", (byte) 1, ++this.seqId));
    CreateSessionAuthenticationTokenArgs args =
      new CreateSessionAuthenticationTokenArgs(authenticationToken);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3)
    {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }

    if (msg.seqid != this.seqId)
    {
      throw new com.evernote.thrift.TApplicationException(4,
        "createSessionAuthenticationToken failed: out of sequence response");
    }
    // An ExtendedResult carries this reply.
    ExtendedResult result = new ExtendedResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    if (null != result.name)
    {
      return result.name;
    }
    else if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    else if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    else if (null != result.thirdStruct)
    {
      throw result.thirdStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5,
      "createSessionAuthenticationToken failed: unknown result");
  }

  /**
   * Sends the token with an ExpungeUserParam and returns the server's boolean. The local api
   * string names the message and both error texts, so they cannot drift apart.
   */
  public boolean expungeUser(String authenticationToken, ExpungeUserParam param)
    throws EdamNotFoundException,
    ContentDecodeException,
    AppFeedbackInfo,
    com.evernote.thrift.TException
  {
    String api = "expungeUser";
    this.outputProtocol.writeMessageBegin(new TMessage(api, (byte) 1, ++this.seqId));
    ExpungeUserArgs args = new ExpungeUserArgs(authenticationToken, param);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4,
        api + " failed: out of sequence response");
    }
    BooleanResult result = new BooleanResult();
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // isSetSuccess lets a set false come back as false instead of falling through to the exception
    // checks.
    if (result.isSetSuccess())
    {
      return result.success;
    }
    else if (null != result.firstStruct)
    {
      throw result.firstStruct;
    }
    else if (null != result.secondStruct)
    {
      throw result.secondStruct;
    }
    else if (null != result.thirdStruct)
    {
      throw result.thirdStruct;
    }
    throw new com.evernote.thrift.TApplicationException(5,
      api + " failed: unknown result");
  }

  /**
   * Returns the list of promotion cards from the reply. The result struct is built with a null
   * constructor argument before being filled by read. When cards is null, metadata and then
   * pageInfo are thrown.
   */
  public List<PromotionCardOrListReturn> getMarketingPromotionCardV4(
    MarketingPromotionCardRequest request)
    throws ContentDecodeException,
    AppFeedbackInfo,
    com.evernote.thrift.TException
  {
    String api = "getMarketingPromotionCardV4";
    this.outputProtocol.writeMessageBegin(new TMessage(api, (byte) 1, ++this.seqId));
    GetMarketingPromotionCardV4Args args = new GetMarketingPromotionCardV4Args(request);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4,
        api + " failed: out of sequence response");
    }
    // All reply fields come from result.read below.
    GetMarketingPromotionCardsV4Result result = new GetMarketingPromotionCardsV4Result(null);
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // Only null counts as absent, so an empty card list is returned as a normal answer.
    if (null != result.cards)
    {
      return result.cards;
    }
    else if (null != result.metadata)
    {
      throw result.metadata;
    }
    else if (null != result.pageInfo)
    {
      throw result.pageInfo;
    }
    throw new com.evernote.thrift.TApplicationException(5,
      api + " failed: unknown result");
  }

  /**
   * Same flow as getMarketingPromotionCardV4, but it sends a MarketingPromotionListRequest and
   * decodes a PromotionCardsResult. It returns cards, or else throws metadata and then pageInfo.
   */
  public List<PromotionCardOrListReturn> getMarketingPromotionActivityListV3(
    MarketingPromotionListRequest request)
    throws ContentDecodeException,
    AppFeedbackInfo,
    com.evernote.thrift.TException
  {
    String api = "getMarketingPromotionActivityListV3";
    this.outputProtocol.writeMessageBegin(new TMessage(api, (byte) 1, ++this.seqId));
    GetMarketingPromotionActivityListV3Args args =
      new GetMarketingPromotionActivityListV3Args(request);
    args.write(this.outputProtocol);
    this.outputProtocol.getTransport().flush();

    TMessage msg = this.inputProtocol.readMessageBegin();
    if (msg.type == 3) {
      com.evernote.thrift.TApplicationException x = com.evernote.thrift.TApplicationException.read(this.inputProtocol);
      this.inputProtocol.readMessageEnd();
      throw x;
    }
    if (msg.seqid != this.seqId) {
      throw new com.evernote.thrift.TApplicationException(4,
        api + " failed: out of sequence response");
    }
    PromotionCardsResult result = new PromotionCardsResult(null);
    result.read(this.inputProtocol);
    this.inputProtocol.readMessageEnd();
    // When none of cards, metadata or pageInfo is set, the code-5 unknown-result error below is
    // raised.
    if (null != result.cards)
    {
      return result.cards;
    }
    else if (null != result.metadata)
    {
      throw result.metadata;
    }
    else if (null != result.pageInfo)
    {
      throw result.pageInfo;
    }
    throw new com.evernote.thrift.TApplicationException(5,
      api + " failed: unknown result");
  }
}
