// Stand-in for the host platform's replicator API, which is not available here.
package com.appian.dl.replicator;

/** What a persister reports for an asynchronous upsert; the result arrives later. */
public class UpsertAsyncResponse<T, ID> {
  private final UpsertResponse<T, ID> response;

  public UpsertAsyncResponse(UpsertResponse<T, ID> response) {
    this.response = response;
  }

  public UpsertResponse<T, ID> getResponse() {
    return response;
  }

  @Override
  public String toString() {
    return "UpsertAsyncResponse{" + response + "}";
  }
}
