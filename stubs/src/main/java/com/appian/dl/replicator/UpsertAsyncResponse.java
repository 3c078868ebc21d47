// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

/** What a persister reports for an asynchronous upsert; the persisters here support none. */
public class UpsertAsyncResponse<T, ID> {
}
