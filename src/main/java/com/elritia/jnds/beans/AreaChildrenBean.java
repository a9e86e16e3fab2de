/*
 * Java bean that Jackson fills through its setters, holding a district's code and name. Unknown
 * JSON keys are skipped rather than failing the parse, and either field may be null.
 */
package com.elritia.jnds.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 区/县。写成 Java，因为 areaName 既按属性读写，也被当 getAreaName() 调用。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaChildrenBean {
    private String bizCode;
    private String areaName;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
