package com.evernote.cardscan;

import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.util.AppLocator;
import com.evernote.util.condition.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the card recognition service: posts a card photo to the service's URL (the card scan
 * URL that the bootstrap stored for the signed-in account) with the API key and secret, and parses
 * the recognized items from the XML the service answers.
 */
public class CardScanClient {

    private static final MediaType IMAGE = MediaType.parse("image/jpeg");

    private final String apiKey;
    private final String apiSecret;

    public CardScanClient(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    /**
     * Sends the card image and returns the parsed recognition result. Blocking call; throws when
     * the image can't be read, no service URL is known, the service fails or its answer is not
     * the expected XML.
     */
    public BizCardXmlParser processCardImage(Uri cardImageUri) throws IOException, XmlPullParserException {
        String url = AppLocator.accountManager().getAccount().getAccountInfo().getCardscanUrl();
        if (url == null) {
            throw new IOException("no card scan service URL");
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "card.jpg", RequestBody.create(IMAGE, readImage(cardImageUri)));
        if (apiKey != null) {
            body.addFormDataPart("key", apiKey);
        }
        if (apiSecret != null) {
            body.addFormDataPart("secret", apiSecret);
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = HttpClients.getDefaultClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("card scan service answered " + response.code());
            }
            BizCardXmlParser parser = new BizCardXmlParser();
            parser.parse(new StringReader(response.body().string()));
            return parser;
        }
    }

    private static byte[] readImage(Uri uri) throws IOException {
        try (InputStream in = Evernote.getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
