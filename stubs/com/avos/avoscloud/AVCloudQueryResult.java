/*
 * The result list is always empty here, so getCount is 0; the SDK fills it with the rows its
 * server returned for the CQL query.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the LeanCloud SDK result of a CQL query (the in-process backend runs no CQL). */
public class AVCloudQueryResult {
    private final List<? extends AVObject> results = new ArrayList<>();

    public List<? extends AVObject> getResults() {
        return results;
    }

    public int getCount() {
        return results.size();
    }
}
