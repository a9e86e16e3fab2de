/* Stand-in for the Tencent COS SDK: makes upload tasks for a service. Not the vendor's code. */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

public class TransferManager {
    private final CosXmlSimpleService service;
    private final TransferConfig config;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** A task that uploads the file at srcPath as bucket/cosPath once resumed; uploadId is not used. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, config, bucket, cosPath, srcPath);
    }
}
