package com.evernote.messages2;

import com.evernote.api.common.AppFeedbackInfo;
import com.evernote.api.common.ContentDecodeException;
import com.evernote.api.common.EdamNotFoundException;
import com.evernote.s0.TException;
import com.evernote.s0.g.TField;
import com.evernote.s0.g.TList;
import com.evernote.s0.g.TProtocol;
import java.util.ArrayList;
import java.util.List;

/**
 * Call result with a list of ShapeResult at field 0 and three possible error structs at fields 1
 * to 3. Each starts null and is filled only if its field arrives.
 */
class ResponseWrapper {
  AppFeedbackInfo firstPart;
  EdamNotFoundException secondPart;
  ContentDecodeException thirdPart;
  List<ShapeResult> items;

  public void read(TProtocol iProtocol) throws TException {
    iProtocol.p();
    while (true) {
      TField schemeField = iProtocol.f();
      if (schemeField.b == 0) {
        return;
      }
      switch (schemeField.c) {
        // Field id 0 holds the returned list. A mismatched type is skipped, which leaves items
        // null.
        case 0:
          if (schemeField.b == 15) {
            {
              TList list = iProtocol.j();
              // The declared count sizes the list and bounds the loop. A count of 0 gives an empty
              // list, not null.
              this.items = new ArrayList<ShapeResult>(list.b);
              for (int i = 0; i < list.b; ++i) {
                ShapeResult element;
                element = new ShapeResult();
                element.read(iProtocol);
                this.items.add(element);
              }
            }
          } else {
            // The skip helper gets the largest depth limit, so nesting depth isn't bounded here.
            com.evernote.s0.g.TProtocolUtil.a(iProtocol, schemeField.b, Integer.MAX_VALUE);
          }
          break;
        case 1:
          if (schemeField.b == 12) {
            this.firstPart = new AppFeedbackInfo();
            this.firstPart.read(iProtocol);
          } else {
            com.evernote.s0.g.TProtocolUtil.a(iProtocol, schemeField.b, Integer.MAX_VALUE);
          }
          break;
        case 2:
          if (schemeField.b == 12) {
            this.secondPart = new EdamNotFoundException();
            this.secondPart.read(iProtocol);
          } else {
            com.evernote.s0.g.TProtocolUtil.a(iProtocol, schemeField.b, Integer.MAX_VALUE);
          }
          break;
        case 3:
          if (schemeField.b == 12) {
            this.thirdPart = new ContentDecodeException();
            this.thirdPart.read(iProtocol);
          } else {
            com.evernote.s0.g.TProtocolUtil.a(iProtocol, schemeField.b, Integer.MAX_VALUE);
          }
          break;
        default:
          // Ids outside 0 to 3 are skipped, so results from a newer schema still parse.
          com.evernote.s0.g.TProtocolUtil.a(iProtocol, schemeField.b, Integer.MAX_VALUE);
      }
    }

  }

  /**
   * Field values come only from read, so a fresh instance has all four fields null.
   */
  ResponseWrapper(ConstructorTag id) {

  }

}
