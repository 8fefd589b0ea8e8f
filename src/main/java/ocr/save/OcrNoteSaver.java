/*
 * Turns OCR output, either images with recognised text or plain text alone, into a new note saved
 * off the main thread. The constructor builds three lists in the same order: ocrImages, drafts
 * (attachments) and enmlResources (hash plus MIME type). buildEnml depends on that order to pair
 * each image's text with its media tag. saveNote wraps saveDraft in a Single on the io scheduler,
 * and OcrDraftSource answers the draft's callbacks from this object's state. The note guid comes
 * back through SaveCallbackWrapper and is handled on the main thread by opening the note or
 * showing a failure toast. Constructor errors are kept in initError and only surface when
 * saveDraft rethrows them.
 */
package ocr.save;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.enml.EnmlConverter;
import com.evernote.enml.MediaUtil;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppLocator;
import com.evernote.util.MimeTypes;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;
import com.obnevio.voicenote.R;

import app.velvitra.model.VelviTraNote;
import app.db.repo.VelviTraNoteRepository;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OcrNoteSaver {

    private static final String XML_DTD_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String XML_ENML_DTD_FORMAT = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    private static final String XML_EN_NOTE_FORMAT = "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">";
    private static final String XML_EN_NOTE_END = "</en-note>";


    /**
     * Tag for logging
     */
    protected static final TaggedLogger LOG = TaggedLogger.forClass(OcrNoteSaver.class);
    /**
     * Passed as the last argument of DraftNewNote; when non-empty it also triggers saving a
     * VelviTraNote record.
     */
    private String noteGuid;
    private String notebookGuid;
    /**
     * Stored only when no images are given; buildEnml uses it only if there are no image
     * resources.
     */
    private String plainText;
    private String title;

    private List<OcrImage> ocrImages = null;

    /**
     * Package-private so OcrDraftSource can return it as the draft's resources; null when there
     * are no images.
     */
    List<DraftResource> drafts = null;

    private List<EnmlConverter.ResourceInfo> enmlResources = null;

    /**
     * Holds any exception from construction so the failure reaches the Single's error path instead
     * of the caller of the constructor.
     */
    private Exception initError = null;

    /**
     * Null or empty ocrImages selects the plain-text note. Otherwise plainText is ignored and
     * every image becomes an Attachment plus a matching ResourceInfo. Any exception stops the loop
     * part-way and is kept in initError.
     */
    public OcrNoteSaver(String notebookGuid, List<OcrImage> ocrImages , String plainText, String noteGuid, String title) {
        try {
            this.noteGuid = noteGuid;
            this.title = title;
            this.notebookGuid = notebookGuid;
            if (ocrImages == null || ocrImages.size() <= 0) {
                this.plainText = plainText;
            } else {
                final Context appContext = Evernote.getAppContext();
                if (this.ocrImages == null) {
                    this.ocrImages = new ArrayList<>();
                }
                this.ocrImages.clear();

                this.ocrImages.addAll(ocrImages);

                if (drafts == null) {
                    drafts = new ArrayList<>();
                }
                drafts.clear();

                if (this.enmlResources == null) {
                    this.enmlResources = new ArrayList<>();
                }
                this.enmlResources.clear();
                for (OcrImage ocrImage : ocrImages) {
                    String mimeType = null;
                    // The MIME type is looked up from the raw path parsed as a Uri, while the
                    // attachment itself is built from a file Uri of the same path.
                    mimeType = MimeTypes.getMimeType(Uri.parse(ocrImage.getImagePath()), appContext);
                    String filePath = ocrImage.getImagePath();
                    File imageFile = new File(filePath);
                    Attachment resource = new Attachment(appContext, Uri.fromFile(imageFile), null);
                    this.drafts.add(resource);
                    // Added at the same index as the attachment and the source image; the
                    // attachment's hash is what the en-media tag refers to.
                    this.enmlResources.add(new EnmlConverter.ResourceInfo(resource.hash, mimeType));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            initError = e;
        }

    }

    /**
     * Rethrows a stored constructor error first, so the Single fails before any draft is created.
     * An empty notebook guid falls back to the active account's default notebook.
     */
    static void saveDraft(final OcrNoteSaver ocrNoteSaver, final SaveCallback saveCallback) throws Exception {
        if (ocrNoteSaver.initError != null) {
            throw ocrNoteSaver.initError;
        }

        final Context context = Evernote.getAppContext();
        AbstractAccount account = AppLocator.accountManager().getActiveAccount();

        String notebookGuid = ocrNoteSaver.notebookGuid ;
        if(StringUtils.isNullOrEmpty(notebookGuid)){
            notebookGuid = account.getSessionInfo().getDefaultNotebookGuid();
        }
        final DraftNewNote draft = new DraftNewNote(context, null,notebookGuid , false, true,
                new OcrDraftSource(ocrNoteSaver, context, saveCallback, account), account, ocrNoteSaver.noteGuid );


        // The record takes the draft's meta guid, or null when there is no meta info. Its result
        // is subscribed to but not consumed here.
        if(!TextUtils.isEmpty(ocrNoteSaver.noteGuid)){
            VelviTraNote velviTraNote = new VelviTraNote(draft.getMetaInfo()==null?null:draft.getMetaInfo().getGuid(),ocrNoteSaver.title,
                                                        ocrNoteSaver.noteGuid,false,0,true);
            new VelviTraNoteRepository().saveItem(velviTraNote).subscribe();
        }
        // Starts the save; completion comes back later through OcrDraftSource.update rather than
        // from this call.
        draft.requestSaveAndDone();

    }

    /**
     * Image resources take priority over plain text, and neither present yields an empty string.
     * Example with two images where only the second has text: header, a spacer div, media 1, a
     * spacer div, media 2, a text div, a trailing spacer div, then the closing tag. The trailing
     * spacer appears only when the last image has text.
     */
    static String buildEnml(final OcrNoteSaver saverHolder) {
        StringBuilder enmlBuilder = new StringBuilder();
        if(saverHolder.enmlResources!=null&&saverHolder.enmlResources.size()>0) {
            enmlBuilder.append(XML_DTD_FORMAT+XML_ENML_DTD_FORMAT+XML_EN_NOTE_FORMAT);
            final List<EnmlConverter.ResourceInfo> enmlResource = saverHolder.enmlResources;
            for (int i=0;i<enmlResource.size();i++) {
                EnmlConverter.ResourceInfo media = enmlResource.get(i);
                // Relies on ocrImages matching enmlResources in size and order, as the constructor
                // builds them.
                OcrImage ocrImage = saverHolder.ocrImages.get(i);
                String text = null;
                if(ocrImage!=null){
                    text = ocrImage.getText();
                }

                enmlBuilder.append("<div><br/></div>").append("<").append("en-media").append(" type=\"");
                  enmlBuilder.append(media.mime);
                  enmlBuilder.append("\" hash=\"");
                  // The hash goes through MediaUtil.encodeHash so the attribute matches the
                  // resource hash the attachment carries.
                  enmlBuilder.append(MediaUtil.encodeHash(media.hash));
                  enmlBuilder.append("\"/>");

                   if(!StringUtils.isNullOrEmpty(text)){
                       enmlBuilder.append("<div>");
                       enmlBuilder.append(EnmlConverter.encodeText(text,true));
                       enmlBuilder.append("</div>");
                      if (i==enmlResource.size()-1){
                          enmlBuilder.append("<div><br/></div>");
                      }
                   }
            }
            enmlBuilder.append(XML_EN_NOTE_END);

        }else if((!StringUtils.isNullOrEmpty(saverHolder.plainText))){
            enmlBuilder.append(XML_DTD_FORMAT + XML_ENML_DTD_FORMAT + XML_EN_NOTE_FORMAT);
            enmlBuilder.append("<div>");
            enmlBuilder.append(EnmlConverter.encodeText(saverHolder.plainText,true));
            enmlBuilder.append("</div>");
            enmlBuilder.append(XML_EN_NOTE_END);
        }

        return enmlBuilder.toString();
    }


    /**
     * When jump is true and a guid arrives, the note is opened. An empty guid or any error shows
     * the same failure toast, and the throwable itself is not used.
     */
    public void saveNote(final boolean jump) {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                // The emitter is handed to the draft source, so the Single emits only when the
                // draft handler calls update.
                saveDraft(OcrNoteSaver.this, new SaveCallbackWrapper(emitter));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object item) throws Exception {
                String noteGuid = (String)item;
                if(!StringUtils.isNullOrEmpty(noteGuid)){
                    if(jump){
                        gotoNotePage(noteGuid);
                    }
                }else {
                    ToastUtils.showToast(R.string.ocr_toast_save_note_fail);
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable throwable = (Throwable)o;
                ToastUtils.showToast(R.string.ocr_toast_save_note_fail);
            }
        });
    }

    /**
     * Does nothing without a visible top activity. When the helper store gives no intent, it
     * builds an explicit VIEW_NOTE intent carrying note_guid, and it finishes
     * OcrIdentifyListActivity after navigating away from it.
     */
    private void gotoNotePage(String noteGuid) {
        Activity activity = AppLocator.visibility().getTopActivity();
        if (activity == null) {
            return;
        }
        final Intent noteIntent = AppLocator.accountManager().getActiveAccount().getHelperStore().createNoteIntent(noteGuid, true);
        final Intent intent;
        if (noteIntent == null) {
            String action = "com.obnevio.voicenote.action.VIEW_NOTE";
            intent = new Intent(action);
            intent.setClass(activity, ActivityRouter.getNewNoteAloneActivity());
            intent.putExtra("note_guid", noteGuid);
        } else {
            intent = noteIntent;
        }
        activity.startActivity(intent);
        if (activity instanceof OcrIdentifyListActivity) {
            activity.finish();
        }
    }

    /**
     * Passes the guid of the saved note on to the waiting emitter.
     */
    static class SaveCallbackWrapper implements SaveCallback {
        /**
         * The only state of the wrapper; OcrDraftSource reaches the emitter through this field
         * after casting.
         */
        final SingleEmitter<String> wrapped;

        SaveCallbackWrapper(SingleEmitter<String> wrapped) {
            this.wrapped = wrapped;
        }
    }
}
