package com.prinevel.claimsapp.Net;

/**
 * Answer of a WebHelper request, always called on the main thread.
 */
public interface WebHelperResponseInterface {
    // response holds the server's JSON object under "jsonResponse"; a JSON array answer comes as responseArray
    public void requestDidFinish(CCJSONObject response, CCJSONArray responseArray);

    // the user has already been told why, when the request came from an activity
    public void requestDidFail();
}
