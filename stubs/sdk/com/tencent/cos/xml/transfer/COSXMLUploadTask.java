/*
 * Stand-in for the Tencent COS SDK's upload task: resume() sends the file with an HTTP PUT to the
 * backend replacement, <server>/cos/<bucket>/<key>, where <server> is the app's setting, the
 * system property "jnds.server" (else the app's default API host), and signs it with the
 * provider's temporary credentials. It reports the states, the bytes sent per upload slice and
 * the outcome; on success the result's accessUrl is where the server serves the file back.
 * The upload runs on the calling thread (the app calls it off the main thread and waits).
 * Not the vendor's code.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class COSXMLUploadTask {
    static final String SERVER_PROPERTY = "jnds.server";
    static final String DEFAULT_SERVER = "http://api.app.example:8080";

    private final CosXmlSimpleService service;
    private final TransferConfig config;
    private final CosXmlRequest request;
    private final String srcPath;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private TransferStateListener stateListener;

    COSXMLUploadTask(CosXmlSimpleService service, TransferConfig config, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.config = config;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public void resume() {
        state(TransferState.WAITING);
        File file = new File(srcPath);
        SessionQCloudCredentials credentials = (SessionQCloudCredentials) service.getCredentialProvider().getCredentials();
        if (!file.isFile()) {
            fail(new CosXmlClientException("no such file: " + srcPath));
            return;
        }
        if (credentials == null || credentials.getSecretId() == null || !credentials.isValid()) {
            fail(new CosXmlClientException("no valid credentials"));
            return;
        }
        state(TransferState.IN_PROGRESS);
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/cos/" + request.bucket + "/" + request.cosPath;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(file.length());
            c.setRequestProperty("Authorization", "q-ak=" + credentials.getSecretId());
            c.setRequestProperty("x-cos-security-token", String.valueOf(credentials.getToken()));
            long total = file.length(), sent = 0, slice = Math.max(1, config.sliceSizeForUpload), nextReport = slice;
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    if ((sent >= nextReport || sent == total) && progressListener != null) {
                        progressListener.onProgress(sent, total);
                        nextReport = sent + slice;
                    }
                }
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                fail(new CosXmlClientException("upload refused: HTTP " + code));
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = code;
            result.accessUrl = url;
            result.eTag = c.getHeaderField("ETag");
            state(TransferState.COMPLETED);
            if (resultListener != null) {
                resultListener.onSuccess(request, result);
            }
        } catch (IOException e) {
            fail(new CosXmlClientException(String.valueOf(e)));
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void state(TransferState s) {
        if (stateListener != null) {
            stateListener.onStateChanged(s);
        }
    }

    /** Both exceptions are always given: the app's listener takes them as non-null. */
    private void fail(CosXmlClientException e) {
        state(TransferState.FAILED);
        if (resultListener != null) {
            resultListener.onFail(request, e, new CosXmlServiceException(e.getMessage()));
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }
}
