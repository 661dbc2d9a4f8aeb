package com.brivolin.checkin;

import android.os.AsyncTask;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.QrCodeRequest;

final class PinQrCodeActivity$1 extends AsyncTask {
    final PinQrCodeActivity activity;

    PinQrCodeActivity$1(PinQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ParentcheckinClient client = ClientProvider.getClient();
        QrCodeRequest req = new QrCodeRequest();
        req.timeKey = activity.timeKey;
        req.gallery = UiHelper.galleryId;
        client.verifyQrCodePost(req).enqueue(activity);

        return null;
    }
}
