/*
 * Stand-in for the Tencent COS SDK's transfer settings. The upload sends the file in one request
 * and reports its progress once per upload slice; the other sizes have no effect here.
 * Not the vendor's code.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    final long sliceSizeForUpload;

    private TransferConfig(Builder b) {
        sliceSizeForUpload = b.sliceSizeForUpload;
    }

    public static class Builder {
        private long sliceSizeForUpload = 1024 * 1024;

        public Builder setDividsionForCopy(long size) {
            return this;
        }

        public Builder setSliceSizeForCopy(long size) {
            return this;
        }

        public Builder setDivisionForUpload(long size) {
            return this;
        }

        public Builder setSliceSizeForUpload(long size) {
            sliceSizeForUpload = size;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
