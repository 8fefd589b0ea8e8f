/*
 * Holds an OpenID token payload and the service provider it belongs to, and moves both to and from
 * a Thrift protocol. read fills the fields from whatever field ids arrive, and write emits only
 * the non-null fields followed by a zero byte, which is the type that ends read's loop. A field
 * counts as set exactly when it is non-null, so the isSet methods, equals and write all follow
 * that one rule.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.io.Serializable;

public class OpenIdCredential implements Serializable {
   private static final TStruct STRUCT_DESC = new TStruct("OpenIdCredential");
   /**
    * Type 11 is a Thrift string and type 8 a 32-bit integer, and ids 1 and 2 match the cases in
    * read.
    */
   private static final TField TOKEN_PAYLOAD_FIELD_DESC = new TField("tokenPayload", (byte)11, (short)1);
   private static final TField SERVICE_PROVIDER_FIELD_DESC = new TField("serviceProvider", (byte)8, (short)2);
   private String tokenPayload;
   private ServiceProvider serviceProvider;

   public OpenIdCredential() {
   }

   public OpenIdCredential(String tokenPayload, ServiceProvider serviceProvider) {
      this();
      this.tokenPayload = tokenPayload;
      this.serviceProvider = serviceProvider;
   }

   /**
    * Two credentials are equal when each field is either absent in both or present in both with
    * equal values; two with a null token and the same provider are equal, while a null token
    * against a set one is not.
    */
   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof OpenIdCredential)) {
         return false;
      } else if (this == obj) {
         return true;
      } else {
         OpenIdCredential other = (OpenIdCredential)obj;
         boolean thisPresent = isSetTokenPayload();
         boolean thatPresent = other.isSetTokenPayload();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }
            if (!this.tokenPayload.equals(other.tokenPayload)) {
               return false;
            }
         }
         thisPresent = isSetServiceProvider();
         thatPresent = other.isSetServiceProvider();
         if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
               return false;
            }
            if (!this.serviceProvider.equals(other.serviceProvider)) {
               return false;
            }
         }
         return true;
      }
   }

   /**
    * A constant keeps hashCode consistent with equals for any field values.
    */
   @Override
   public int hashCode() {
      return 0;
   }

   public ServiceProvider getServiceProvider() {
      return this.serviceProvider;
   }

   public String getTokenPayload() {
      return this.tokenPayload;
   }

   public boolean isSetServiceProvider() {
      return this.serviceProvider != null;
   }

   public boolean isSetTokenPayload() {
      return this.tokenPayload != null;
   }

   /**
    * Loops until a field of type 0, the stop marker, arrives; a repeated id overwrites the earlier
    * value, and fields that never arrive keep their current values.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while (true) {
         TField f = iprot.readFieldBegin();
         if (f.type == 0) {
            return;
         }

         // Fields with an unknown id or an unexpected type are skipped.
         switch(f.id) {
         case 1:
            if (f.type == 11) {
               this.tokenPayload = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
            }
            break;
         case 2:
            if (f.type == 8) {
               // The wire integer is turned back into the enum through
               // ServiceProvider.findByValue.
               this.serviceProvider = ServiceProvider.findByValue(iprot.readI32());
            } else {
               TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, f.type, Integer.MAX_VALUE);
            break;
         }
      }
   }

   public void setServiceProvider(ServiceProvider serviceProvider) {
      this.serviceProvider = serviceProvider;
   }

   /**
    * Passing true changes nothing, because presence is defined only by a non-null value; only
    * false has an effect, clearing the field.
    */
   public void setServiceProviderIsSet(boolean value) {
      if (!value) {
         this.serviceProvider = null;
      }

   }

   public void setTokenPayload(String tokenPayload) {
      this.tokenPayload = tokenPayload;
   }

   /**
    * Same rule as setServiceProviderIsSet: only false clears the token.
    */
   public void setTokenPayloadIsSet(boolean value) {
      if (!value) {
         this.tokenPayload = null;
      }

   }

   public void write(TProtocol oprot) throws TException {
      if ((TBinaryProtocol)oprot == null) {
         throw null;
      } else {
         // Null fields are left out of the output entirely rather than written as empty values.
         if (this.tokenPayload != null) {
            oprot.writeFieldBegin(TOKEN_PAYLOAD_FIELD_DESC);
            oprot.writeString(this.tokenPayload);
         }

         if (this.serviceProvider != null) {
            oprot.writeFieldBegin(SERVICE_PROVIDER_FIELD_DESC);
            // The provider goes out as its getValue integer, which read maps back with
            // findByValue.
            oprot.writeI32(this.serviceProvider.getValue());
         }

         ((TBinaryProtocol)oprot).writeByte((byte)0);
      }
   }
}
