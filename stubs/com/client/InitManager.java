/*
 * Enrollment and recognition meet in galleries, which all four public methods reach through
 * faces() while holding the instance lock. faces() hands back a new, unstored list for an unknown
 * gallery, so enroll must put that list back into the map, while removeSubject on an unknown
 * gallery changes nothing. recognize keeps the face with the highest correlation and compares it
 * with threshold read by Double.parseDouble, so a non-numeric threshold throws before any reply is
 * posted. Each answer reaches the callback later, from the main looper's queue, never inside the
 * calling method.
 */
package com.client;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.recognition.RecognitionCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the client of the outside face-recognition service, a plain one for this host.
 * Each gallery's enrolled images are kept in memory, each reduced to a small grey thumbnail, and a
 * face is recognised by how alike the thumbnails are. Replies are posted to the main looper, as
 * the network client's would arrive, in the JSON shapes the callers read.
 */
public final class InitManager {

    /** Thumbnails are THUMB x THUMB grey levels. */
    static final int THUMB = 16;

    final Handler handler = new Handler(Looper.getMainLooper());
    /** Each gallery's enrolled images, in enrollment order. */
    final Map<String, List<Face>> galleries = new HashMap<>();

    /**
     * The app id and key are what the service would check; this host accepts any.
     */
    public InitManager(String appId, String appKey) {
    }

    /**
     * Answers images[0].transaction with status "success" and the subject_id of the enrolled image
     * most like the given one when its similarity reaches threshold, else status "failure". The
     * selector, head scale and result count are not used here.
     */
    public synchronized void recognize(Bitmap image, String galleryName, String selector, String threshold,
            String minHeadScale, String maxResults, RecognitionCallback callback)
            throws UnsupportedEncodingException, JSONException {
        if (isEmpty(image)) {
            reply(callback, null, "No image to recognize");
            return;
        }
        int[] grey = thumbnail(image);
        Face best = null;
        double bestSimilarity = 0;
        for (Face face : faces(galleryName)) {
            double similarity = similarity(grey, face.grey);
            if (best == null || similarity > bestSimilarity) {
                best = face;
                bestSimilarity = similarity;
            }
        }
        JSONObject transaction = new JSONObject();
        if (best != null && bestSimilarity >= Double.parseDouble(threshold)) {
            transaction.put("status", "success").put("subject_id", best.subjectId);
        } else {
            transaction.put("status", "failure");
        }
        reply(callback, transactionReply(transaction), null);
    }

    /**
     * Adds the image to the gallery under subjectId and answers a "success" transaction. The other
     * options are not used here.
     */
    public synchronized void enroll(Bitmap image, String subjectId, String galleryName, String selector,
            String multipleFaces, String minHeadScale, RecognitionCallback callback)
            throws UnsupportedEncodingException, JSONException {
        if (isEmpty(image)) {
            reply(callback, null, "No image to enroll");
            return;
        }
        List<Face> faces = faces(galleryName);
        faces.add(new Face(subjectId, thumbnail(image)));
        galleries.put(galleryName, faces);
        reply(callback, transactionReply(new JSONObject().put("status", "success").put("subject_id", subjectId)), null);
    }

    /**
     * Answers status "Complete" with one subject_ids entry per enrolled image, so a subject
     * enrolled three times is listed three times. An unknown gallery has no ids.
     */
    public synchronized void viewGallery(String galleryName, RecognitionCallback callback) throws JSONException {
        JSONArray subjectIds = new JSONArray();
        for (Face face : faces(galleryName)) {
            subjectIds.put(face.subjectId);
        }
        reply(callback, new JSONObject().put("status", "Complete").put("subject_ids", subjectIds).toString(), null);
    }

    /**
     * Drops every image of the subject from the gallery and answers status "Complete".
     */
    public synchronized void removeSubject(String subjectId, String galleryName, RecognitionCallback callback)
            throws UnsupportedEncodingException, JSONException {
        for (Iterator<Face> it = faces(galleryName).iterator(); it.hasNext(); ) {
            if (it.next().subjectId.equals(subjectId)) {
                it.remove();
            }
        }
        reply(callback, new JSONObject().put("status", "Complete").toString(), null);
    }

    List<Face> faces(String galleryName) {
        List<Face> faces = galleries.get(galleryName);
        return faces != null ? faces : new ArrayList<Face>();
    }

    static boolean isEmpty(Bitmap image) {
        return image == null || image.getWidth() == 0 || image.getHeight() == 0;
    }

    static String transactionReply(JSONObject transaction) throws JSONException {
        return new JSONObject().put("images", new JSONArray().put(new JSONObject().put("transaction", transaction))).toString();
    }

    /**
     * Posts onSuccess(json), or onError(message) when json is null.
     */
    void reply(final RecognitionCallback callback, final String json, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onError(message);
                }
            }
        });
    }

    static int[] thumbnail(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        return shrink(argb, width, height);
    }

    /**
     * Averages the pixels' grey levels over a THUMB x THUMB grid laid on the whole image.
     */
    static int[] shrink(int[] argb, int width, int height) {
        int[] sum = new int[THUMB * THUMB];
        int[] count = new int[THUMB * THUMB];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int cell = y * THUMB / height * THUMB + x * THUMB / width;
                sum[cell] += (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                count[cell]++;
            }
        }
        for (int i = 0; i < sum.length; i++) {
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
        }
        return sum;
    }

    /**
     * Correlation of two thumbnails: 1 for the same picture at any brightness and contrast, about 0
     * for unrelated pictures, negative for opposite ones, and 0 when either is one flat grey.
     */
    static double similarity(int[] a, int[] b) {
        double meanA = 0;
        double meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i];
            meanB += b[i];
        }
        meanA /= a.length;
        meanB /= b.length;
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - meanA) * (b[i] - meanB);
            aa += (a[i] - meanA) * (a[i] - meanA);
            bb += (b[i] - meanB) * (b[i] - meanB);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }

    static final class Face {
        final String subjectId;
        final int[] grey;

        Face(String subjectId, int[] grey) {
            this.subjectId = subjectId;
            this.grey = grey;
        }
    }
}
