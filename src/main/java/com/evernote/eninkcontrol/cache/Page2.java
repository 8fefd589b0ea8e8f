/*
 * A single page's metadata entry: owning pad id, type, name, paper, position, mime type, resource
 * name, blank flag and an optional origin resource. It is built either from an InkDocument2 or
 * from a plist dictionary, and toBundle writes back the same keys ("resName" for resourceName,
 * "origRes" for origin).
 */
package com.evernote.eninkcontrol.cache;

import android.net.Uri;

import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.Settings2;
import com.evernote.eninkcontrol.plist.PListDictionary;
import com.evernote.eninkcontrol.plist.PListObject;

public class Page2 extends PageInfo {
    long padId;
    int type;
    String name;
    /**
     * Both constructors overwrite this default.
     */
    String paper = Settings2.getInstance().getDefaultPaper();
    int pageNo;
    String mime;
    String resourceName;
    boolean blank;
    NotebookInfo origin = null;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPageNo() {
        return pageNo;
    }

    /**
     * Fixes type to 1 and mime to "image/png"; resourceName and origin are left unset.
     */
    public Page2(long notebookId, InkDocument2 view, String paperId, int index) {
        padId = notebookId;
        type = 1;
        name = view.getName();
        mime = "image/png";
        paper = paperId;
        pageNo = index;
        blank = view.isBlank();
    }

    public Page2(PListDictionary bundle) {
        padId = bundle.getLong("padId");
        type = bundle.getInt("type");
        name = bundle.getString("name");
        mime = bundle.getString("mime");
        paper = bundle.getString("paper");
        pageNo = bundle.getInt("pageNo");
        resourceName = bundle.getString("resName");
        blank = bundle.getBoolean("blank");
        // "origRes" is optional. Inside it, "name" and "hash" may be missing and default to null,
        // while "uri" and "mime" are read directly.
        PListObject origRes = bundle.getPlist("origRes", null);
        if (origRes != null) {
            PListDictionary item = (PListDictionary) origRes;
            Uri uri = Uri.parse(item.getString("uri"));
            origin = new NotebookInfo(item.getStringOrDefault("name", null),
                    uri,
                    item.getString("mime"),
                    item.getData("hash", null));
        } else {
            origin = null;
        }
    }

    public PListObject toBundle() {
        PListDictionary bundle = new PListDictionary();
        bundle.putLong("padId", padId);
        bundle.putInt("type", type);
        bundle.putString("name", name);
        bundle.putString("mime", mime);
        bundle.putString("paper", paper);
        bundle.putInt("pageNo", pageNo);
        bundle.putString("resName", resourceName);
        bundle.putBoolean("blank", blank);
        NotebookInfo o = origin;
        if (o != null) {
            PListDictionary item = new PListDictionary();
            // Name and hash are written only when non-null, matching the optional reads in the
            // bundle constructor; the uri must be non-null for toString.
            if (o.name != null) {
                item.putString("name", o.name);
            }
            item.putString("uri", o.uri.toString());
            if (o.hash != null) {
                item.putData("hash", o.hash);
            }
            item.putString("mime", o.mime);
            bundle.putPlist("origRes", item);
        }
        return bundle;
    }
}
