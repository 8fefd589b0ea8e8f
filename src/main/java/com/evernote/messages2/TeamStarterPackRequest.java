/*
 * Carries two optional strings, a commerce service at Thrift id 1 and an app store locale at id 2,
 * where present means non-null. read fills them from a Thrift struct up to the stop marker. write
 * emits the present ones followed by the 0 stop byte, and equals compares presence first and
 * values second.
 */
package com.evernote.messages2;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.TException;
import java.io.Serializable;

public class TeamStarterPackRequest implements Serializable {
  private static final TStruct STRUCT_DESC = new TStruct("TeamStarterPackRequest");
  private static final TField COMMERCE_SERVICE_FIELD = new TField("commerceService", (byte)11, (short)1);
  private static final TField APP_STORE_LOCALE_FIELD = new TField("appStoreLocale", (byte)11, (short)2);
  private String commerceService;
  private String appStoreLocale;

  public TeamStarterPackRequest() {
  }

  public String getCommerceService() {
    return this.commerceService;
  }

  public void setCommerceService(String commerceService) {
    this.commerceService = commerceService;
  }

  /**
   * Passing true is a no-op. Passing false clears commerceService, so write omits it and
   * isSetCommerceService reports false; setAppStoreLocaleIsSet works the same way.
   */
  public void setCommerceServiceIsSet(boolean value) {
    if(!value) {
      this.commerceService = null;
    }

  }

  public String getAppStoreLocale() {
    return this.appStoreLocale;
  }

  public void setAppStoreLocale(String appStoreLocale) {
    this.appStoreLocale = appStoreLocale;
  }

  public void setAppStoreLocaleIsSet(boolean value) {
    if(!value) {
      this.appStoreLocale = null;
    }

  }

  /**
   * Returns false as soon as commerceService differs in presence or value; otherwise the result
   * rests on appStoreLocale alone. For example, two requests with commerceService null and
   * appStoreLocale "x" are equal. A request with appStoreLocale "x" and one with it null are not.
   */
  public boolean equals(Object otherObj) {
    if(!(otherObj instanceof TeamStarterPackRequest)) {
      return false;
    } else if(this == otherObj) {
      return true;
    } else {
      TeamStarterPackRequest other = (TeamStarterPackRequest)otherObj;
      boolean thisPresentCommerceService = this.isSetCommerceService();
      boolean otherPresentCommerceService = other.isSetCommerceService();
      if(!thisPresentCommerceService && !otherPresentCommerceService || thisPresentCommerceService && otherPresentCommerceService && this.commerceService.equals(other.commerceService)) {
        boolean thisPresentAppStoreLocale = this.isSetAppStoreLocale();
        boolean otherPresentAppStoreLocale = other.isSetAppStoreLocale();
        if(!thisPresentAppStoreLocale && !otherPresentAppStoreLocale) {
          return true;
        } else {
          return thisPresentAppStoreLocale && otherPresentAppStoreLocale?this.appStoreLocale.equals(other.appStoreLocale):false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * A constant value keeps equal objects hashing alike, which the equals contract requires.
   */
  public int hashCode() {
    return 0;
  }

  public boolean isSetCommerceService() {
    return this.commerceService != null;
  }

  public boolean isSetAppStoreLocale() {
    return this.appStoreLocale != null;
  }

  /**
   * Each id is taken only with type 11 (string), and a mismatched type or an unknown id is skipped
   * whole. Fields absent from the stream keep their current values, since nothing is reset before
   * the loop.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();

    while(true) {
      TField field = iprot.readFieldBegin();
      // a field of type 0 marks the end of the struct
      if(field.type == 0) {
        return;
      }

      switch(field.id) {
        case 1:
          if(field.type == 11) {
            this.commerceService = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if(field.type == 11) {
            this.appStoreLocale = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
    }
  }

  /**
   * oprot must be a TBinaryProtocol for the closing cast. With both fields null, the output is
   * just the single 0 stop byte.
   */
  public void write(TProtocol oprot) throws TException {
    if(this.commerceService != null && this.isSetCommerceService()) {
      oprot.writeFieldBegin(COMMERCE_SERVICE_FIELD);
      oprot.writeString(this.commerceService);
    }

    if(this.appStoreLocale != null && this.isSetAppStoreLocale()) {
      oprot.writeFieldBegin(APP_STORE_LOCALE_FIELD);
      oprot.writeString(this.appStoreLocale);
    }

    // field stop marker
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
