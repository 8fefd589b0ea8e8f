package com.evernote.sharing2;

import com.evernote.api.error.AppFeedbackInfo;
import com.evernote.api.error.ContentDecodeException;
import com.evernote.api.error.EdamNotFoundException;
import com.evernote.s0.c;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.h_2;

/**
 * Same layout as CompositeResult but with no field 0. Note that ids 2 and 3 hold the two exception
 * types in the opposite order.
 */
class PairResult {
  /**
   * @thriftField 1
   */
  AppFeedbackInfo firstSection;
  
  /**
   * @thriftField 2
   */
  EdamNotFoundException secondSection;
  
  /**
   * @thriftField 3
   */
  ContentDecodeException thirdSection;
  
  /**
   * Reads fields until the stop field; unknown ids and unexpected types are skipped.
   */
  public void read(f_2 value) throws c {
    b currentField = null;
    value.p();
    while (true) {
      currentField = value.f();
      // Type 0 is the stop marker, and reading ends here.
      if (currentField.b==0) break;
      switch (currentField.c) {
        case 1:
          // Only a struct-typed value is read into the field. A mismatched type is skipped and the
          // field is left null.
          if (currentField.b==12) {
            firstSection = new AppFeedbackInfo();
            firstSection.read(value);
          } else {
            h_2.a(value, currentField.b, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (currentField.b==12) {
            secondSection = new EdamNotFoundException();
            secondSection.read(value);
          } else {
            h_2.a(value, currentField.b, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (currentField.b==12) {
            thirdSection = new ContentDecodeException();
            thirdSection.read(value);
          } else {
            h_2.a(value, currentField.b, Integer.MAX_VALUE);
          }
          break;
        // Unknown ids are consumed and ignored, so newer senders stay readable.
        default:
          h_2.a(value, currentField.b, Integer.MAX_VALUE);
          break;
      }
    }
  }
  
}
