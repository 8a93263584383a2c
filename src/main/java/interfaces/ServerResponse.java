/*
 * Callback that receives the full JSON of a successful server response.
 */
package interfaces;

import org.json.JSONObject;

public interface ServerResponse {
    void requestCompleted(JSONObject pResponse);
}
