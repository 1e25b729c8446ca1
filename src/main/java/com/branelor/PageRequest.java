/*
 * Holds one configured page as AppConfiguration parsed it and as a module's delegate reads it.
 */
package com.branelor;

import java.util.Map;

/**
 * One page of the app configuration: its id, its type, the module that serves it and its params.
 */
public class PageRequest {

    private final String pageId;
    private final String type;
    private final String module;
    /**
     * Each value is a String, or a List of Strings for a JSON array, as AppConfiguration.parse
     * stores it.
     */
    private final Map<String, Object> params;

    public PageRequest(String pageId, String type, String module, Map<String, Object> params) {
        this.pageId = pageId;
        this.type = type;
        this.module = module;
        this.params = params;
    }

    public String getPageId() {
        return pageId;
    }

    public String getType() {
        return type;
    }

    public String getModule() {
        return module;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
