/*
 * Stand-in for the Tencent COS SDK's service settings. The stand-in uploads to the backend
 * replacement (see transfer/COSXMLUploadTask), so the region and https flag the app sets do not
 * change where the file goes. Not the vendor's code.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    public static class Builder {
        public Builder setRegion(String region) {
            return this;
        }

        public Builder isHttps(boolean https) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig();
        }
    }
}
