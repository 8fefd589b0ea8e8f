/*
 * Sends images to the account's OCR endpoint and turns each reply into an OcrImage, which it
 * reports to the presenter through notifyResult. A list is handled one image at a time: each
 * request's callback reports its result first and only then starts the next index through
 * processNext, which stops at the end of the list or once the presenter is released. A retry sends
 * one existing image with no list, so it never chains. Each request is tagged with this service so
 * that OcrPresenter.release can cancel it, and checkQuota reuses the same account, signing and tag
 * for the quota endpoint.
 */
package com.obvara.ocr.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.evernote.Evernote;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.http.HttpManager;
import net.melsatia.TextResponseCallback;
import app.http.request.PostRequestBuilder;
import image.compress.ImageCompressor;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrResult;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OcrService {
    protected static final TaggedLogger logger = TaggedLogger.forClass(OcrService.class);
    /**
     * This is the result sink for recognition; the no-argument constructor leaves it null, which
     * fits only checkQuota because that method never reads it.
     */
    private OcrPresenter presenter;

    public OcrService() {
    }

    public OcrService(OcrPresenter ocrPresenter) {
        this.presenter = ocrPresenter;
    }

    /**
     * Builds the failure result (type 2) with a freshly decoded thumbnail; the selected flag comes
     * from the retried image, or is false when there is none.
     */
    private OcrImage buildImage(String imagePath, OcrImage ocrImage) {
        OcrImage failedImage = new OcrImage();
        boolean selected = ocrImage != null && ocrImage.isSelected();
        failedImage.setSelected(selected);
        failedImage.setImagePath(imagePath);
        failedImage.setThumbnail(createThumbnail(imagePath));
        failedImage.setText(null);
        failedImage.setType(2);
        return failedImage;
    }

    /**
     * The image sent is the retried OcrImage when ocrImage is set (list is then null), otherwise
     * list.get(index); list and index are captured so the callback can continue the chain.
     */
    private void recognizeFrom(final OcrImage ocrImage, final List<String> list, final int index) {
        final String imagePath = ocrImage == null ? list.get(index) : ocrImage.getImagePath();
        TextResponseCallback callback = new TextResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                OcrService.logger.debug("statusCode=" + statusCode + "onFailure ;error=" + error, null);
                EventTracker2.track("ocr", "failed_ocr", "", null);
                // On a transport failure this reports a type-2 image with the HTTP code and still
                // moves on, so one failed image does not halt the batch.
                OcrImage failedImage = OcrService.this.buildImage(imagePath, ocrImage);
                OcrService.this.presenter.notifyResult(statusCode, imagePath, failedImage);
                if (list != null) {
                    OcrService.processNext(OcrService.this, index, list);
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                OcrService.logger.debug("onSuccess ; code=" + statusCode + ", response=" + response, null);
                StringBuilder sb = new StringBuilder();
                OcrImage resultImage = new OcrImage();
                resultImage.setImagePath(imagePath);
                resultImage.setSelected(ocrImage != null && ocrImage.isSelected());
                // A retried image keeps its existing thumbnail; list entries decode theirs from
                // disk.
                resultImage.setThumbnail(ocrImage == null ? OcrService.this.createThumbnail(imagePath) : ocrImage.getThumbnail());
                try {
                    // A non-200 status or an empty body counts as failure; the return still runs
                    // the finally block, which reports the result.
                    if (statusCode != 200 || StringUtils.isNullOrEmpty(response)) {
                        EventTracker2.track("ocr", "failed_ocr", "", null);
                        resultImage.setType(2);
                        return;
                    }
                    OcrResult ocrResult = (OcrResult) new Gson().fromJson(response, new TypeToken<OcrResult<OcrIdentifyResult>>() {
                    }.getType());
                    // The payload is nested: the envelope's content holds a result string that is
                    // itself JSON, and it is parsed again below into word entries.
                    if (ocrResult != null && ocrResult.getCode() == 200 && ocrResult.getContent() != null && !StringUtils.isNullOrEmpty(((OcrIdentifyResult) ocrResult.getContent()).getResult())) {
                        OcrIdentifyResultBean ocrIdentifyResultBean = new Gson().fromJson(((OcrIdentifyResult) ocrResult.getContent()).getResult(), OcrIdentifyResultBean.class);
                        if (ocrIdentifyResultBean == null || ocrIdentifyResultBean.getWordsResult() == null) {
                            resultImage.setType(2);
                            EventTracker2.track("ocr", "failed_ocr", "", null);
                            return;
                        }
                        EventTracker2.track("ocr", "success_ocr", "", null);
                        List<OcrIdentifyResultBean.WordsResult> wordsResult = ocrIdentifyResultBean.getWordsResult();
                        // An empty list was already tracked as success_ocr above, but it gets type
                        // 3 and no text.
                        if (wordsResult.size() == 0) {
                            resultImage.setType(3);
                            return;
                        }
                        // Each entry becomes one line ending in a newline: the entries "ab" and
                        // "cd" produce "ab\ncd\n".
                        for (OcrIdentifyResultBean.WordsResult words : wordsResult) {
                            sb.append(words.getWords());
                            sb.append("\n");
                        }
                        if (!StringUtils.isNullOrEmpty(sb.toString())) {
                            resultImage.setType(1);
                            resultImage.setText(sb.toString());
                        }
                        return;
                    }
                    resultImage.setType(2);
                    EventTracker2.track("ocr", "failed_ocr", "", null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    resultImage.setType(2);
                    EventTracker2.track("ocr", "failed_ocr", "", null);
                } finally {
                    // Every outcome is reported, then the next queued image is processed
                    OcrService.this.presenter.notifyResult(statusCode, imagePath, resultImage);
                    if (list != null) {
                        OcrService.processNext(OcrService.this, index, list);
                    }
                }
            }
        };
        try {
            String url = AppLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/ocr/v1/ocr";
            String compressedImage = ImageCompressor.compressToLimit(imagePath);
            JSONObject body = new JSONObject();
            // signRequest fills the body first, then authToken and the compressed image string are
            // added.
            WechatLoginManager.signRequest(body);
            body.put("authToken", AppLocator.accountManager().getAccount().getAuthToken());
            body.put("image", compressedImage);
            PostRequestBuilder request = HttpManager.getInstance().newPostRequest();
            // This tag lets OcrPresenter.release cancel the request through
            // HttpManager.cancelByTag.
            request.setTag(this);
            request.setUrl(url);
            request.setRawBody(true);
            request.setContent(body.toString());
            request.execute(callback);
            EventTracker2.track("ocr", "send_a_photo", "", null);
        } catch (Exception e2) {
            e2.printStackTrace();
            this.presenter.notifyResult(11414, imagePath, buildImage(imagePath, ocrImage));
        }
    }

    /**
     * Starts the image after index, if one exists and the presenter was not released. The next > 0
     * check also stops an index + 1 that overflowed to a negative value.
     */
    static void processNext(OcrService ocrService, int index, List list) {
        int next = index + 1;
        if (next > 0 && list != null && next < list.size() && !ocrService.presenter.isReleased()) {
            ocrService.recognizeFrom(null, list, next);
        }
    }

    /**
     * Queries the getLimit endpoint and reports through OcrQuotaCallback; it sends the body with
     * setJsonBody, never reads the presenter, and reports 11414 straight to the listener if
     * building the request throws.
     */
    public void checkQuota(OcrQuotaListener ocrQuotaListener) {
        OcrQuotaCallback ocrQuotaCallback = new OcrQuotaCallback(this, ocrQuotaListener);
        try {
            String str = AppLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/ocr/v1/getLimit";
            JSONObject jSONObject = new JSONObject();
            WechatLoginManager.signRequest(jSONObject);
            jSONObject.put("authToken", AppLocator.accountManager().getAccount().getAuthToken());
            PostRequestBuilder newPostRequest = HttpManager.getInstance().newPostRequest();
            newPostRequest.setTag(this);
            newPostRequest.setUrl(str);
            newPostRequest.setJsonBody(jSONObject);
            newPostRequest.execute(ocrQuotaCallback);
        } catch (Exception e2) {
            e2.printStackTrace();
            ocrQuotaListener.onQuotaError(11414);
        }
    }

    /**
     * Reads only the image bounds first, then decodes a subsampled bitmap to save memory, and lets
     * ThumbnailUtils crop and scale it to the exact resource dimensions.
     */
    public Bitmap createThumbnail(String imagePath) {
        int thumbnailWidth = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
        int thumbnailHeight = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int height = options.outHeight;
        int widthRatio = options.outWidth / thumbnailWidth;
        int heightRatio = height / thumbnailHeight;
        // The smaller ratio keeps the decoded bitmap at least as large as the target on both
        // sides; a 4000x1000 image with a 200x200 target gives ratios 20 and 5, so 5 is used.
        if (widthRatio >= heightRatio) {
            widthRatio = heightRatio;
        }
        // An image smaller than the target on either side gives a ratio of 0, so sampling falls
        // back to 1 (full size).
        options.inSampleSize = widthRatio > 0 ? widthRatio : 1;
        // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the intermediate decoded bitmap.
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath, options), thumbnailWidth, thumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public void recognizeImages(List<String> list) {
        if (list != null && list.size() != 0) {
            recognizeFrom(null, list, 0);
        }
    }

    /**
     * Wraps the single path in a one-element list so it uses the same callback code; processNext
     * then finds no next index.
     */
    public void recognizeImage(String imagePath) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(imagePath);
        if (arrayList.size() != 0) {
            recognizeFrom(null, arrayList, 0);
        }
    }

    /**
     * Re-sends an existing image without a list, so its selection and thumbnail carry over and
     * nothing is chained after it.
     */
    public void retryImage(OcrImage ocrImage) {
        recognizeFrom(ocrImage, null, 0);
    }
}
