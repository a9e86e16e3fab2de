/*
 * Stand-in for the Baidu face SDK's FaceDetectManager: start() runs a background loop that reads
 * a frame from the CameraImageSource every FRAME_MS. A frame counts as one frontal face 60% of
 * the frame wide (errorCode 0), followed by a track event (OnEnter, then OnUpdate); no frame
 * gives errorCode 6 (no face in view) and, if a face was tracked, an OnLeave event. stop() ends
 * the loop. There is no detection model here. Not the vendor's code.
 */
package com.baidu.aip.face;

import android.content.Context;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

public class FaceDetectManager {
    public static final long FRAME_MS = 200;

    public interface OnFaceDetectListener {
        void onDetectFace(int errorCode, FaceInfo[] faces, ImageFrame frame);
    }

    private CameraImageSource imageSource;
    private OnFaceDetectListener detectListener;
    private FaceFilter.OnTrackListener trackListener;
    private Thread loop;
    private int faceId;

    public FaceDetectManager(Context context) {
    }

    public void setImageSource(CameraImageSource source) {
        imageSource = source;
    }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        detectListener = listener;
    }

    public void setOnTrackListener(FaceFilter.OnTrackListener listener) {
        trackListener = listener;
    }

    public void addPreProcessor(DetectRegionProcessor processor) {
    }

    public synchronized void start() {
        if (loop != null || imageSource == null) return;
        loop = new Thread(this::run, "face-detect");
        loop.setDaemon(true);
        loop.start();
    }

    public synchronized void stop() {
        if (loop != null) loop.interrupt();
        loop = null;
    }

    private void run() {
        boolean tracking = false;
        while (!Thread.currentThread().isInterrupted()) {
            ImageFrame frame = imageSource.readFrame();
            if (frame == null) {
                if (detectListener != null) detectListener.onDetectFace(6, null, null);
                if (tracking && trackListener != null) trackListener.onTrack(new FaceFilter.TrackedModel(FaceFilter.Event.OnLeave, null, null));
                tracking = false;
            } else {
                if (!tracking) faceId++;
                FaceInfo face = new FaceInfo(frame.getWidth() * 6 / 10, faceId);
                if (detectListener != null) detectListener.onDetectFace(0, new FaceInfo[]{face}, frame);
                if (trackListener != null) trackListener.onTrack(new FaceFilter.TrackedModel(tracking ? FaceFilter.Event.OnUpdate : FaceFilter.Event.OnEnter, face, frame));
                tracking = true;
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
