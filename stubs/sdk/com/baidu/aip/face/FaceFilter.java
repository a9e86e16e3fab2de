/*
 * Stand-in for the Baidu face SDK's FaceFilter types: a tracked face (its event and the cropped
 * face picture) and the listener that receives it. Not the vendor's code.
 */
package com.baidu.aip.face;

import android.graphics.Bitmap;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

public class FaceFilter {
    public enum Event { OnEnter, OnUpdate, OnLeave }

    public interface OnTrackListener {
        void onTrack(TrackedModel trackedModel);
    }

    public static class TrackedModel {
        private final Event event;
        private final FaceInfo info;
        private final ImageFrame frame;

        TrackedModel(Event event, FaceInfo info, ImageFrame frame) {
            this.event = event;
            this.info = info;
            this.frame = frame;
        }

        public Event getEvent() {
            return event;
        }

        /** A face that is (still) in view. */
        public boolean meetCriteria() {
            return event != Event.OnLeave && info != null;
        }

        /** The face picture: the frame itself, since a frame here is one face. */
        public Bitmap cropFace() {
            return frame.getBitmap();
        }
    }
}
