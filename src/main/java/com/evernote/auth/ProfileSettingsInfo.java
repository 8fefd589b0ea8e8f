/*
 * Holds a set of service settings (eight strings, four of them required, fifteen booleans and four
 * LocalizedString messages) and converts them to and from a Thrift protocol stream. read loops
 * over incoming fields by numeric id, fills the matching member and calls validate when the stop
 * marker arrives. write calls validate first, then emits every present field in ascending id order
 * and ends with a stop byte. A string or message counts as present when it is non-null, while each
 * boolean's presence lives in a shared flag array that the setters, read, equals and write all
 * consult. Because equals compares only present fields, presence decides equality as much as the
 * values do.
 */
package com.evernote.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Java serialization also carries the presence array, since it is an ordinary instance field, so a
 * serialized copy keeps which booleans were marked set.
 */
public class ProfileSettingsInfo
  implements Serializable
{
  /**
   * Each descriptor pairs a wire name with a Thrift type code (11 string, 2 bool, 12 struct) and a
   * field id. write emits these descriptors, but read matches ids and type codes through literal
   * numbers in its switch. Changing an id or type here therefore also needs the matching case in
   * read changed, or the two sides stop agreeing.
   */
  private static final TField ACCOUNT_EMAIL_DOMAIN_FIELD_DESC = new TField("accountEmailDomain", (byte)11, (short)4);
  private static final TField ANNOUNCEMENTS_URL_FIELD_DESC = new TField("announcementsUrl", (byte)11, (short)15);
  private static final TField CARDSCAN_URL_FIELD_DESC = new TField("cardscanUrl", (byte)11, (short)14);
  private static final TField CONFIG_URL_FIELD_DESC = new TField("configUrl", (byte)11, (short)26);
  private static final TField EN_LOGIN_VIEW_MSG_FIELD_DESC = new TField("ENLoginViewMsg", (byte)12, (short)23);
  private static final TField ENABLE_FACEBOOK_SHARING_FIELD_DESC = new TField("enableFacebookSharing", (byte)2, (short)5);
  private static final TField ENABLE_GIFT_SUBSCRIPTIONS_FIELD_DESC = new TField("enableGiftSubscriptions", (byte)2, (short)6);
  private static final TField ENABLE_GOOGLE_FIELD_DESC = new TField("enableGoogle", (byte)2, (short)16);
  private static final TField ENABLE_LINKED_IN_SHARING_FIELD_DESC = new TField("enableLinkedInSharing", (byte)2, (short)12);
  private static final TField ENABLE_PUBLIC_NOTEBOOKS_FIELD_DESC = new TField("enablePublicNotebooks", (byte)2, (short)13);
  private static final TField ENABLE_SHARED_NOTEBOOKS_FIELD_DESC = new TField("enableSharedNotebooks", (byte)2, (short)8);
  private static final TField ENABLE_SINGLE_NOTE_SHARING_FIELD_DESC = new TField("enableSingleNoteSharing", (byte)2, (short)9);
  private static final TField ENABLE_SPONSORED_ACCOUNTS_FIELD_DESC = new TField("enableSponsoredAccounts", (byte)2, (short)10);
  private static final TField ENABLE_SUPPORT_TICKETS_FIELD_DESC = new TField("enableSupportTickets", (byte)2, (short)7);
  private static final TField ENABLE_TWITTER_SHARING_FIELD_DESC = new TField("enableTwitterSharing", (byte)2, (short)11);
  private static final TField IS_SHOW_EN_LOGIN_FIELD_DESC = new TField("isShowENLogin", (byte)2, (short)22);
  private static final TField IS_SHOW_EN_REGISTER_FIELD_DESC = new TField("isShowENRegister", (byte)2, (short)19);
  private static final TField IS_SHOW_YX_LOGIN_FIELD_DESC = new TField("isShowYXLogin", (byte)2, (short)18);
  private static final TField IS_SHOW_YX_REGISTER_FIELD_DESC = new TField("isShowYXRegister", (byte)2, (short)17);
  private static final TField MARKETING_URL_FIELD_DESC = new TField("marketingUrl", (byte)11, (short)2);
  private static final TField SERVICE_HOST_FIELD_DESC = new TField("serviceHost", (byte)11, (short)1);
  private static final TField SHARE_ENABLED_FIELD_DESC = new TField("shareEnabled", (byte)2, (short)27);
  /**
   * The struct descriptor is named "BootstrapSettings", not after this class.
   */
  private static final TStruct STRUCT_DESC = new TStruct("BootstrapSettings");
  private static final TField SUPPORT_URL_FIELD_DESC = new TField("supportUrl", (byte)11, (short)3);
  private static final TField WEB_UI_URL_FIELD_DESC = new TField("webUiUrl", (byte)11, (short)25);
  private static final TField YX_LOGIN_EN_ENTRANCE_MSG_FIELD_DESC = new TField("YXLoginENEntranceMsg", (byte)12, (short)24);
  private static final TField YX_LOGIN_VIEW_MSG_FIELD_DESC = new TField("YXLoginViewMsg", (byte)12, (short)21);
  private static final TField YX_REGISTER_VIEW_MSG_FIELD_DESC = new TField("YXRegisterViewMsg", (byte)12, (short)20);
  /**
   * For every String and LocalizedString member, presence is simply non-null, so an empty string
   * counts as set and passes validate.
   */
  private String accountEmailDomain;
  private String announcementsUrl;
  private String cardscanUrl;
  private String configUrl;
  private LocalizedString ENLoginViewMsg;
  /**
   * Boolean members default to false, and that default is indistinguishable from an explicit false
   * without the matching presence flag in __isset_vector.
   */
  private boolean enableFacebookSharing;
  private boolean enableGiftSubscriptions;
  private boolean enableGoogle;
  private boolean enableLinkedInSharing;
  private boolean enablePublicNotebooks;
  private boolean enableSharedNotebooks;
  private boolean enableSingleNoteSharing;
  private boolean enableSponsoredAccounts;
  private boolean enableSupportTickets;
  private boolean enableTwitterSharing;
  private boolean isShowENLogin;
  private boolean isShowENRegister;
  private boolean isShowYXLogin;
  private boolean isShowYXRegister;
  private String marketingUrl;
  private String serviceHost;
  private boolean shareEnabled;
  private String supportUrl;
  private String webUiUrl;
  private LocalizedString YXLoginENEntranceMsg;
  private LocalizedString YXLoginViewMsg;
  private LocalizedString YXRegisterViewMsg;
  /**
   * Presence flags for the fifteen booleans, indexed as follows: 0 facebook, 1 gift subscriptions,
   * 2 support tickets, 3 shared notebooks, 4 single-note sharing, 5 sponsored accounts, 6 twitter,
   * 7 linkedIn, 8 public notebooks, 9 google, 10 isShowYXRegister, 11 isShowYXLogin, 12
   * isShowENRegister, 13 isShowENLogin, 14 shareEnabled. A new boolean field needs a new index and
   * a larger array.
   */
  private boolean[] __isset_vector = new boolean[15];
  
  /**
   * Leaves every string and message null and every flag false, so validate, and therefore write,
   * throws until serviceHost, marketingUrl, supportUrl and accountEmailDomain are all assigned.
   */
  public ProfileSettingsInfo() {}
  
  /**
   * Fills exactly the four fields validate requires; passing null for any of them leaves that
   * field unset and makes a later write throw.
   */
  public ProfileSettingsInfo(String serviceHost, String marketingUrl, String supportUrl, String accountEmailDomain)
  {
    this();
    this.serviceHost = serviceHost;
    this.marketingUrl = marketingUrl;
    this.supportUrl = supportUrl;
    this.accountEmailDomain = accountEmailDomain;
  }
  
  /**
   * Two instances are equal when every field is either absent on both sides or present on both
   * with equal values. A field present on one side only makes them unequal.
   */
  @Override
  public boolean equals(Object object)
  {
    // The instanceof test also returns false for a null argument, before the identity shortcut is
    // reached.
    if (!(object instanceof ProfileSettingsInfo)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    ProfileSettingsInfo that = (ProfileSettingsInfo)object;
    // The same four-step pattern repeats for every field: read both presence states, skip the
    // field when both are absent, return false when only one is present, otherwise compare the
    // values. Because presence is non-null, the equals call on the left value cannot meet a null
    // receiver.
    boolean thisSet = isSetServiceHost();
    boolean thatSet = that.isSetServiceHost();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!serviceHost.equals(that.serviceHost)) {
        return false;
      }
    }
    thisSet = isSetMarketingUrl();
    thatSet = that.isSetMarketingUrl();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!marketingUrl.equals(that.marketingUrl)) {
        return false;
      }
    }
    thisSet = isSetSupportUrl();
    thatSet = that.isSetSupportUrl();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!supportUrl.equals(that.supportUrl)) {
        return false;
      }
    }
    thisSet = isSetAccountEmailDomain();
    thatSet = that.isSetAccountEmailDomain();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!accountEmailDomain.equals(that.accountEmailDomain)) {
        return false;
      }
    }
    thisSet = isSetCardscanUrl();
    thatSet = that.isSetCardscanUrl();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!cardscanUrl.equals(that.cardscanUrl)) {
        return false;
      }
    }
    thisSet = isSetAnnouncementsUrl();
    thatSet = that.isSetAnnouncementsUrl();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!announcementsUrl.equals(that.announcementsUrl)) {
        return false;
      }
    }
    // Boolean presence comes from the flag array, not from the value. For example, if this object
    // has enableFacebookSharing set to true and the other has it unset, thisSet is true and
    // thatSet false, so equals returns false. If both are unset, differing raw values are ignored.
    thisSet = isSetEnableFacebookSharing();
    thatSet = that.isSetEnableFacebookSharing();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableFacebookSharing != that.enableFacebookSharing) {
        return false;
      }
    }
    thisSet = isSetEnableGiftSubscriptions();
    thatSet = that.isSetEnableGiftSubscriptions();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableGiftSubscriptions != that.enableGiftSubscriptions) {
        return false;
      }
    }
    thisSet = isSetEnableSupportTickets();
    thatSet = that.isSetEnableSupportTickets();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableSupportTickets != that.enableSupportTickets) {
        return false;
      }
    }
    thisSet = isSetEnableSharedNotebooks();
    thatSet = that.isSetEnableSharedNotebooks();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableSharedNotebooks != that.enableSharedNotebooks) {
        return false;
      }
    }
    thisSet = isSetEnableSingleNoteSharing();
    thatSet = that.isSetEnableSingleNoteSharing();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableSingleNoteSharing != that.enableSingleNoteSharing) {
        return false;
      }
    }
    thisSet = isSetEnableSponsoredAccounts();
    thatSet = that.isSetEnableSponsoredAccounts();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableSponsoredAccounts != that.enableSponsoredAccounts) {
        return false;
      }
    }
    thisSet = isSetEnableTwitterSharing();
    thatSet = that.isSetEnableTwitterSharing();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableTwitterSharing != that.enableTwitterSharing) {
        return false;
      }
    }
    thisSet = isSetEnableLinkedInSharing();
    thatSet = that.isSetEnableLinkedInSharing();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableLinkedInSharing != that.enableLinkedInSharing) {
        return false;
      }
    }
    thisSet = isSetEnablePublicNotebooks();
    thatSet = that.isSetEnablePublicNotebooks();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enablePublicNotebooks != that.enablePublicNotebooks) {
        return false;
      }
    }
    thisSet = isSetEnableGoogle();
    thatSet = that.isSetEnableGoogle();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (enableGoogle != that.enableGoogle) {
        return false;
      }
    }
    thisSet = isSetIsShowYXRegister();
    thatSet = that.isSetIsShowYXRegister();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (isShowYXRegister != that.isShowYXRegister) {
        return false;
      }
    }
    thisSet = isSetIsShowYXLogin();
    thatSet = that.isSetIsShowYXLogin();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (isShowYXLogin != that.isShowYXLogin) {
        return false;
      }
    }
    thisSet = isSetIsShowENRegister();
    thatSet = that.isSetIsShowENRegister();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (isShowENRegister != that.isShowENRegister) {
        return false;
      }
    }
    // LocalizedString members are compared with their own equals, so nested messages are equal
    // only as far as that method decides.
    thisSet = isSetYXRegisterViewMsg();
    thatSet = that.isSetYXRegisterViewMsg();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!YXRegisterViewMsg.equals(that.YXRegisterViewMsg)) {
        return false;
      }
    }
    thisSet = isSetYXLoginViewMsg();
    thatSet = that.isSetYXLoginViewMsg();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!YXLoginViewMsg.equals(that.YXLoginViewMsg)) {
        return false;
      }
    }
    thisSet = isSetIsShowENLogin();
    thatSet = that.isSetIsShowENLogin();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (isShowENLogin != that.isShowENLogin) {
        return false;
      }
    }
    thisSet = isSetENLoginViewMsg();
    thatSet = that.isSetENLoginViewMsg();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!ENLoginViewMsg.equals(that.ENLoginViewMsg)) {
        return false;
      }
    }
    thisSet = isSetYXLoginENEntranceMsg();
    thatSet = that.isSetYXLoginENEntranceMsg();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!YXLoginENEntranceMsg.equals(that.YXLoginENEntranceMsg)) {
        return false;
      }
    }
    thisSet = isSetWebUiUrl();
    thatSet = that.isSetWebUiUrl();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!webUiUrl.equals(that.webUiUrl)) {
        return false;
      }
    }
    thisSet = isSetConfigUrl();
    thatSet = that.isSetConfigUrl();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (!configUrl.equals(that.configUrl)) {
        return false;
      }
    }
    thisSet = isSetShareEnabled();
    thatSet = that.isSetShareEnabled();
    if ((thisSet) || (thatSet)) {
      if ((!thisSet) || (!thatSet)) {
        return false;
      }
      if (shareEnabled != that.shareEnabled) {
        return false;
      }
    }
    // Reaching this point means all 27 fields passed the absent-on-both or equal-on-both test.
    return true;
  }
  
  public String getAccountEmailDomain()
  {
    return accountEmailDomain;
  }
  
  public String getAnnouncementsUrl()
  {
    return announcementsUrl;
  }
  
  public String getCardscanUrl()
  {
    return cardscanUrl;
  }
  
  public String getConfigUrl()
  {
    return configUrl;
  }
  
  public LocalizedString getENLoginViewMsg()
  {
    return ENLoginViewMsg;
  }
  
  public String getMarketingUrl()
  {
    return marketingUrl;
  }
  
  public String getServiceHost()
  {
    return serviceHost;
  }
  
  public String getSupportUrl()
  {
    return supportUrl;
  }
  
  public String getWebUiUrl()
  {
    return webUiUrl;
  }
  
  public LocalizedString getYXLoginENEntranceMsg()
  {
    return YXLoginENEntranceMsg;
  }
  
  public LocalizedString getYXLoginViewMsg()
  {
    return YXLoginViewMsg;
  }
  
  public LocalizedString getYXRegisterViewMsg()
  {
    return YXRegisterViewMsg;
  }
  
  /**
   * Returns 0 for every instance, which stays consistent with equals whatever fields are set.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }
  
  /**
   * Boolean getters return the stored value whether or not its presence flag is set. An unset
   * field reads as false, so callers that need to tell "false" from "absent" must check the
   * matching isSet method.
   */
  public boolean isEnableFacebookSharing()
  {
    return enableFacebookSharing;
  }
  
  public boolean isEnableGiftSubscriptions()
  {
    return enableGiftSubscriptions;
  }
  
  public boolean isEnableGoogle()
  {
    return enableGoogle;
  }
  
  public boolean isEnableLinkedInSharing()
  {
    return enableLinkedInSharing;
  }
  
  public boolean isEnablePublicNotebooks()
  {
    return enablePublicNotebooks;
  }
  
  public boolean isEnableSharedNotebooks()
  {
    return enableSharedNotebooks;
  }
  
  public boolean isEnableSingleNoteSharing()
  {
    return enableSingleNoteSharing;
  }
  
  public boolean isEnableSponsoredAccounts()
  {
    return enableSponsoredAccounts;
  }
  
  public boolean isEnableSupportTickets()
  {
    return enableSupportTickets;
  }
  
  public boolean isEnableTwitterSharing()
  {
    return enableTwitterSharing;
  }
  
  public boolean isIsShowENLogin()
  {
    return isShowENLogin;
  }
  
  public boolean isIsShowENRegister()
  {
    return isShowENRegister;
  }
  
  public boolean isIsShowYXLogin()
  {
    return isShowYXLogin;
  }
  
  public boolean isIsShowYXRegister()
  {
    return isShowYXRegister;
  }
  
  /**
   * String and message presence checks test only for non-null; they never consult __isset_vector.
   */
  public boolean isSetAccountEmailDomain()
  {
    return accountEmailDomain != null;
  }
  
  public boolean isSetAnnouncementsUrl()
  {
    return announcementsUrl != null;
  }
  
  public boolean isSetCardscanUrl()
  {
    return cardscanUrl != null;
  }
  
  public boolean isSetConfigUrl()
  {
    return configUrl != null;
  }
  
  public boolean isSetENLoginViewMsg()
  {
    return ENLoginViewMsg != null;
  }
  
  /**
   * Boolean presence checks read a fixed slot of __isset_vector. The index each one uses must
   * match the one its setXIsSet method writes.
   */
  public boolean isSetEnableFacebookSharing()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetEnableGiftSubscriptions()
  {
    return __isset_vector[1];
  }
  
  public boolean isSetEnableGoogle()
  {
    return __isset_vector[9];
  }
  
  public boolean isSetEnableLinkedInSharing()
  {
    return __isset_vector[7];
  }
  
  public boolean isSetEnablePublicNotebooks()
  {
    return __isset_vector[8];
  }
  
  public boolean isSetEnableSharedNotebooks()
  {
    return __isset_vector[3];
  }
  
  public boolean isSetEnableSingleNoteSharing()
  {
    return __isset_vector[4];
  }
  
  public boolean isSetEnableSponsoredAccounts()
  {
    return __isset_vector[5];
  }
  
  public boolean isSetEnableSupportTickets()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetEnableTwitterSharing()
  {
    return __isset_vector[6];
  }
  
  public boolean isSetIsShowENLogin()
  {
    return __isset_vector[13];
  }
  
  public boolean isSetIsShowENRegister()
  {
    return __isset_vector[12];
  }
  
  public boolean isSetIsShowYXLogin()
  {
    return __isset_vector[11];
  }
  
  public boolean isSetIsShowYXRegister()
  {
    return __isset_vector[10];
  }
  
  public boolean isSetMarketingUrl()
  {
    return marketingUrl != null;
  }
  
  public boolean isSetServiceHost()
  {
    return serviceHost != null;
  }
  
  public boolean isSetShareEnabled()
  {
    return __isset_vector[14];
  }
  
  public boolean isSetSupportUrl()
  {
    return supportUrl != null;
  }
  
  public boolean isSetWebUiUrl()
  {
    return webUiUrl != null;
  }
  
  public boolean isSetYXLoginENEntranceMsg()
  {
    return YXLoginENEntranceMsg != null;
  }
  
  public boolean isSetYXLoginViewMsg()
  {
    return YXLoginViewMsg != null;
  }
  
  public boolean isSetYXRegisterViewMsg()
  {
    return YXRegisterViewMsg != null;
  }
  
  public boolean isShareEnabled()
  {
    return shareEnabled;
  }
  
  /**
   * Reads one struct from the protocol into this instance, field by field, until a field of type 0
   * appears. Fields missing from the stream keep whatever this object already held, so reusing an
   * instance can mix old and new values. It throws TProtocolException through validate if any of
   * the four required strings is still null at the end.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      // Each iteration consumes one field header. The loop exits only through the return at the
      // stop marker or through an exception from the protocol.
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      // type 0 marks the end of the struct
      if (type == 0) {
        validate();
        return;
      }
      // Dispatch is by field id, then by expected type. A known id that arrives with the wrong
      // type code is skipped rather than rejected. For example, id 5 arriving as type 11 leaves
      // enableFacebookSharing and its flag untouched.
      switch (field.id)
      {
      case 1:
        if (type == 11)
        {
          // String fields need no flag update, because assigning a non-null value is what makes
          // them present.
          serviceHost = protocol.readString();
          continue;
        }
        // The skip call consumes the unexpected value by its declared type, with Integer.MAX_VALUE
        // as the depth limit, so the stream stays aligned for the next field header.
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 2:
        if (type == 11)
        {
          marketingUrl = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 3:
        if (type == 11)
        {
          supportUrl = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 4:
        if (type == 11)
        {
          accountEmailDomain = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 5:
        if (type == 2)
        {
          // A boolean read sets both the value and its presence flag, so a received false still
          // counts as present in equals and write.
          enableFacebookSharing = protocol.readBool();
          setEnableFacebookSharingIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 6:
        if (type == 2)
        {
          enableGiftSubscriptions = protocol.readBool();
          setEnableGiftSubscriptionsIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 7:
        if (type == 2)
        {
          enableSupportTickets = protocol.readBool();
          setEnableSupportTicketsIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 8:
        if (type == 2)
        {
          enableSharedNotebooks = protocol.readBool();
          setEnableSharedNotebooksIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 9:
        if (type == 2)
        {
          enableSingleNoteSharing = protocol.readBool();
          setEnableSingleNoteSharingIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 10:
        if (type == 2)
        {
          enableSponsoredAccounts = protocol.readBool();
          setEnableSponsoredAccountsIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 11:
        if (type == 2)
        {
          enableTwitterSharing = protocol.readBool();
          setEnableTwitterSharingIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 12:
        if (type == 2)
        {
          enableLinkedInSharing = protocol.readBool();
          setEnableLinkedInSharingIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 13:
        if (type == 2)
        {
          enablePublicNotebooks = protocol.readBool();
          setEnablePublicNotebooksIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 14:
        if (type == 11)
        {
          cardscanUrl = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 15:
        if (type == 11)
        {
          announcementsUrl = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 16:
        if (type == 2)
        {
          enableGoogle = protocol.readBool();
          setEnableGoogleIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 17:
        if (type == 2)
        {
          isShowYXRegister = protocol.readBool();
          setIsShowYXRegisterIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 18:
        if (type == 2)
        {
          isShowYXLogin = protocol.readBool();
          setIsShowYXLoginIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 19:
        if (type == 2)
        {
          isShowENRegister = protocol.readBool();
          setIsShowENRegisterIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 20:
        if (type == 12)
        {
          // A fresh LocalizedString is created for each nested message and reads itself from the
          // same protocol. Any previously held instance is replaced, not merged.
          YXRegisterViewMsg = new LocalizedString();
          YXRegisterViewMsg.read(protocol);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 21:
        if (type == 12)
        {
          YXLoginViewMsg = new LocalizedString();
          YXLoginViewMsg.read(protocol);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 22:
        if (type == 2)
        {
          isShowENLogin = protocol.readBool();
          setIsShowENLoginIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 23:
        if (type == 12)
        {
          ENLoginViewMsg = new LocalizedString();
          ENLoginViewMsg.read(protocol);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 24:
        if (type == 12)
        {
          YXLoginENEntranceMsg = new LocalizedString();
          YXLoginENEntranceMsg.read(protocol);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 25:
        if (type == 11)
        {
          webUiUrl = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 26:
        if (type == 11)
        {
          configUrl = protocol.readString();
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      case 27:
        if (type == 2)
        {
          shareEnabled = protocol.readBool();
          setShareEnabledIsSet(true);
          continue;
        }
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
        continue;
      // Ids outside 1 to 27 are skipped, so extra fields in the stream are tolerated and not
      // stored.
      default:
        TProtocolUtil.skip(protocol, type, Integer.MAX_VALUE);
      }
    }
  }
  
  /**
   * Passing null here makes the field absent again, the same effect as
   * setAccountEmailDomainIsSet(false).
   */
  public void setAccountEmailDomain(String value)
  {
    accountEmailDomain = value;
  }
  
  /**
   * For reference fields only false has an effect, clearing the value to null. Passing true cannot
   * make a null field present.
   */
  public void setAccountEmailDomainIsSet(boolean value)
  {
    if (!value) {
      accountEmailDomain = null;
    }
  }
  
  public void setAnnouncementsUrl(String value)
  {
    announcementsUrl = value;
  }
  
  public void setAnnouncementsUrlIsSet(boolean value)
  {
    if (!value) {
      announcementsUrl = null;
    }
  }
  
  public void setCardscanUrl(String value)
  {
    cardscanUrl = value;
  }
  
  public void setCardscanUrlIsSet(boolean value)
  {
    if (!value) {
      cardscanUrl = null;
    }
  }
  
  public void setConfigUrl(String value)
  {
    configUrl = value;
  }
  
  public void setConfigUrlIsSet(boolean value)
  {
    if (!value) {
      configUrl = null;
    }
  }
  
  public void setENLoginViewMsg(LocalizedString value)
  {
    ENLoginViewMsg = value;
  }
  
  public void setENLoginViewMsgIsSet(boolean value)
  {
    if (!value) {
      ENLoginViewMsg = null;
    }
  }
  
  /**
   * Boolean setters always mark the field present, so setEnableFacebookSharing(false) produces a
   * present false that write will emit as byte 0.
   */
  public void setEnableFacebookSharing(boolean value)
  {
    enableFacebookSharing = value;
    setEnableFacebookSharingIsSet(true);
  }
  
  /**
   * Clearing the flag leaves the stored boolean unchanged. equals and write then ignore that
   * value, but the getter still returns it.
   */
  public void setEnableFacebookSharingIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  public void setEnableGiftSubscriptions(boolean value)
  {
    enableGiftSubscriptions = value;
    setEnableGiftSubscriptionsIsSet(true);
  }
  
  public void setEnableGiftSubscriptionsIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }
  
  public void setEnableGoogle(boolean value)
  {
    enableGoogle = value;
    setEnableGoogleIsSet(true);
  }
  
  public void setEnableGoogleIsSet(boolean value)
  {
    __isset_vector[9] = value;
  }
  
  public void setEnableLinkedInSharing(boolean value)
  {
    enableLinkedInSharing = value;
    setEnableLinkedInSharingIsSet(true);
  }
  
  public void setEnableLinkedInSharingIsSet(boolean value)
  {
    __isset_vector[7] = value;
  }
  
  public void setEnablePublicNotebooks(boolean value)
  {
    enablePublicNotebooks = value;
    setEnablePublicNotebooksIsSet(true);
  }
  
  public void setEnablePublicNotebooksIsSet(boolean value)
  {
    __isset_vector[8] = value;
  }
  
  public void setEnableSharedNotebooks(boolean value)
  {
    enableSharedNotebooks = value;
    setEnableSharedNotebooksIsSet(true);
  }
  
  public void setEnableSharedNotebooksIsSet(boolean value)
  {
    __isset_vector[3] = value;
  }
  
  public void setEnableSingleNoteSharing(boolean value)
  {
    enableSingleNoteSharing = value;
    setEnableSingleNoteSharingIsSet(true);
  }
  
  public void setEnableSingleNoteSharingIsSet(boolean value)
  {
    __isset_vector[4] = value;
  }
  
  public void setEnableSponsoredAccounts(boolean value)
  {
    enableSponsoredAccounts = value;
    setEnableSponsoredAccountsIsSet(true);
  }
  
  public void setEnableSponsoredAccountsIsSet(boolean value)
  {
    __isset_vector[5] = value;
  }
  
  public void setEnableSupportTickets(boolean value)
  {
    enableSupportTickets = value;
    setEnableSupportTicketsIsSet(true);
  }
  
  public void setEnableSupportTicketsIsSet(boolean value)
  {
    __isset_vector[2] = value;
  }
  
  public void setEnableTwitterSharing(boolean value)
  {
    enableTwitterSharing = value;
    setEnableTwitterSharingIsSet(true);
  }
  
  public void setEnableTwitterSharingIsSet(boolean value)
  {
    __isset_vector[6] = value;
  }
  
  public void setIsShowENLogin(boolean value)
  {
    isShowENLogin = value;
    setIsShowENLoginIsSet(true);
  }
  
  public void setIsShowENLoginIsSet(boolean value)
  {
    __isset_vector[13] = value;
  }
  
  public void setIsShowENRegister(boolean value)
  {
    isShowENRegister = value;
    setIsShowENRegisterIsSet(true);
  }
  
  public void setIsShowENRegisterIsSet(boolean value)
  {
    __isset_vector[12] = value;
  }
  
  public void setIsShowYXLogin(boolean value)
  {
    isShowYXLogin = value;
    setIsShowYXLoginIsSet(true);
  }
  
  public void setIsShowYXLoginIsSet(boolean value)
  {
    __isset_vector[11] = value;
  }
  
  public void setIsShowYXRegister(boolean value)
  {
    isShowYXRegister = value;
    setIsShowYXRegisterIsSet(true);
  }
  
  public void setIsShowYXRegisterIsSet(boolean value)
  {
    __isset_vector[10] = value;
  }
  
  public void setMarketingUrl(String value)
  {
    marketingUrl = value;
  }
  
  public void setMarketingUrlIsSet(boolean value)
  {
    if (!value) {
      marketingUrl = null;
    }
  }
  
  public void setServiceHost(String value)
  {
    serviceHost = value;
  }
  
  /**
   * Clearing serviceHost makes validate, and therefore write, throw until it is set again.
   */
  public void setServiceHostIsSet(boolean value)
  {
    if (!value) {
      serviceHost = null;
    }
  }
  
  public void setShareEnabled(boolean value)
  {
    shareEnabled = value;
    setShareEnabledIsSet(true);
  }
  
  public void setShareEnabledIsSet(boolean value)
  {
    __isset_vector[14] = value;
  }
  
  public void setSupportUrl(String value)
  {
    supportUrl = value;
  }
  
  public void setSupportUrlIsSet(boolean value)
  {
    if (!value) {
      supportUrl = null;
    }
  }
  
  public void setWebUiUrl(String value)
  {
    webUiUrl = value;
  }
  
  public void setWebUiUrlIsSet(boolean value)
  {
    if (!value) {
      webUiUrl = null;
    }
  }
  
  public void setYXLoginENEntranceMsg(LocalizedString value)
  {
    YXLoginENEntranceMsg = value;
  }
  
  public void setYXLoginENEntranceMsgIsSet(boolean value)
  {
    if (!value) {
      YXLoginENEntranceMsg = null;
    }
  }
  
  public void setYXLoginViewMsg(LocalizedString value)
  {
    YXLoginViewMsg = value;
  }
  
  public void setYXLoginViewMsgIsSet(boolean value)
  {
    if (!value) {
      YXLoginViewMsg = null;
    }
  }
  
  public void setYXRegisterViewMsg(LocalizedString value)
  {
    YXRegisterViewMsg = value;
  }
  
  public void setYXRegisterViewMsgIsSet(boolean value)
  {
    if (!value) {
      YXRegisterViewMsg = null;
    }
  }
  
  /**
   * Checks only the four required strings, in field-id order, so the exception names the first
   * missing one. Booleans and the other strings and messages are never required. The message
   * appends this struct's toString().
   */
  public void validate()
    throws TException
  {
    if (!isSetServiceHost()) {
      throw new TProtocolException("Required field 'serviceHost' is unset! Struct:" + toString());
    }
    if (!isSetMarketingUrl()) {
      throw new TProtocolException("Required field 'marketingUrl' is unset! Struct:" + toString());
    }
    if (!isSetSupportUrl()) {
      throw new TProtocolException("Required field 'supportUrl' is unset! Struct:" + toString());
    }
    if (!isSetAccountEmailDomain()) {
      throw new TProtocolException("Required field 'accountEmailDomain' is unset! Struct:" + toString());
    }
  }
  
  /**
   * Serializes this struct as a sequence of field headers and values, ending with a zero byte.
   * Booleans and the terminator are written through writeByte on a cast to TBinaryProtocol, so the
   * protocol passed in must be a TBinaryProtocol.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    // validate runs before anything is written, so a struct missing a required string throws
    // without emitting a partial field.
    validate();
    // After validate has passed, all four required strings are non-null, so each of these nested
    // checks is true and control always reaches the optional fields below.
    if (serviceHost != null)
    {
      protocol.writeFieldBegin(SERVICE_HOST_FIELD_DESC);
      protocol.writeString(serviceHost);
      if (marketingUrl != null)
      {
        protocol.writeFieldBegin(MARKETING_URL_FIELD_DESC);
        protocol.writeString(marketingUrl);
        if (supportUrl != null)
        {
          protocol.writeFieldBegin(SUPPORT_URL_FIELD_DESC);
          protocol.writeString(supportUrl);
          if (accountEmailDomain != null)
          {
            protocol.writeFieldBegin(ACCOUNT_EMAIL_DOMAIN_FIELD_DESC);
            // Optional fields follow in ascending id order (5 through 27), each emitted only when
            // present. Unset booleans and null strings or messages produce no bytes at all.
            protocol.writeString(accountEmailDomain);
            // booleans are written as a single byte, 1 or 0
            if (isSetEnableFacebookSharing())
            {
              protocol.writeFieldBegin(ENABLE_FACEBOOK_SHARING_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableFacebookSharing ? 1 : 0));
            }
            // For example, after setEnableGiftSubscriptions(true) this writes the field-6 header
            // and then byte 1. With the flag cleared, nothing is written for field 6.
            if (isSetEnableGiftSubscriptions())
            {
              protocol.writeFieldBegin(ENABLE_GIFT_SUBSCRIPTIONS_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableGiftSubscriptions ? 1 : 0));
            }
            if (isSetEnableSupportTickets())
            {
              protocol.writeFieldBegin(ENABLE_SUPPORT_TICKETS_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableSupportTickets ? 1 : 0));
            }
            if (isSetEnableSharedNotebooks())
            {
              protocol.writeFieldBegin(ENABLE_SHARED_NOTEBOOKS_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableSharedNotebooks ? 1 : 0));
            }
            if (isSetEnableSingleNoteSharing())
            {
              protocol.writeFieldBegin(ENABLE_SINGLE_NOTE_SHARING_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableSingleNoteSharing ? 1 : 0));
            }
            if (isSetEnableSponsoredAccounts())
            {
              protocol.writeFieldBegin(ENABLE_SPONSORED_ACCOUNTS_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableSponsoredAccounts ? 1 : 0));
            }
            if (isSetEnableTwitterSharing())
            {
              protocol.writeFieldBegin(ENABLE_TWITTER_SHARING_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableTwitterSharing ? 1 : 0));
            }
            if (isSetEnableLinkedInSharing())
            {
              protocol.writeFieldBegin(ENABLE_LINKED_IN_SHARING_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableLinkedInSharing ? 1 : 0));
            }
            if (isSetEnablePublicNotebooks())
            {
              protocol.writeFieldBegin(ENABLE_PUBLIC_NOTEBOOKS_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enablePublicNotebooks ? 1 : 0));
            }
            // Optional strings are emitted only when non-null, mirroring how equals decides
            // presence.
            if (isSetCardscanUrl())
            {
              protocol.writeFieldBegin(CARDSCAN_URL_FIELD_DESC);
              protocol.writeString(cardscanUrl);
            }
            if (isSetAnnouncementsUrl())
            {
              protocol.writeFieldBegin(ANNOUNCEMENTS_URL_FIELD_DESC);
              protocol.writeString(announcementsUrl);
            }
            if (isSetEnableGoogle())
            {
              protocol.writeFieldBegin(ENABLE_GOOGLE_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(enableGoogle ? 1 : 0));
            }
            if (isSetIsShowYXRegister())
            {
              protocol.writeFieldBegin(IS_SHOW_YX_REGISTER_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(isShowYXRegister ? 1 : 0));
            }
            if (isSetIsShowYXLogin())
            {
              protocol.writeFieldBegin(IS_SHOW_YX_LOGIN_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(isShowYXLogin ? 1 : 0));
            }
            if (isSetIsShowENRegister())
            {
              protocol.writeFieldBegin(IS_SHOW_EN_REGISTER_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(isShowENRegister ? 1 : 0));
            }
            // Nested messages write their own contents through the same protocol right after their
            // field header.
            if (isSetYXRegisterViewMsg())
            {
              protocol.writeFieldBegin(YX_REGISTER_VIEW_MSG_FIELD_DESC);
              YXRegisterViewMsg.write(protocol);
            }
            if (isSetYXLoginViewMsg())
            {
              protocol.writeFieldBegin(YX_LOGIN_VIEW_MSG_FIELD_DESC);
              YXLoginViewMsg.write(protocol);
            }
            if (isSetIsShowENLogin())
            {
              protocol.writeFieldBegin(IS_SHOW_EN_LOGIN_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(isShowENLogin ? 1 : 0));
            }
            if (isSetENLoginViewMsg())
            {
              protocol.writeFieldBegin(EN_LOGIN_VIEW_MSG_FIELD_DESC);
              ENLoginViewMsg.write(protocol);
            }
            if (isSetYXLoginENEntranceMsg())
            {
              protocol.writeFieldBegin(YX_LOGIN_EN_ENTRANCE_MSG_FIELD_DESC);
              YXLoginENEntranceMsg.write(protocol);
            }
            if (isSetWebUiUrl())
            {
              protocol.writeFieldBegin(WEB_UI_URL_FIELD_DESC);
              protocol.writeString(webUiUrl);
            }
            if (isSetConfigUrl())
            {
              protocol.writeFieldBegin(CONFIG_URL_FIELD_DESC);
              protocol.writeString(configUrl);
            }
            // shareEnabled, id 27, is the last field written, matching the highest id read
            // accepts.
            if (isSetShareEnabled())
            {
              protocol.writeFieldBegin(SHARE_ENABLED_FIELD_DESC);
              ((TBinaryProtocol)protocol).writeByte((byte)(shareEnabled ? 1 : 0));
            }
            // field stop marker
            ((TBinaryProtocol)protocol).writeByte((byte)0);
            // Only this return ends a write normally. Any missing required field has already made
            // validate throw before the first header.
            return;
          }
        }
      }
    }
  }
}
