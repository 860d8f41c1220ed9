package ucd.pacc.download;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import ucd.pacc.util.JsonDataFinder;

/**
 * Shapes the server's answer for one post-processing script into the object that user JSON keeps
 * under "postProcessingScript".
 */
class PostProcessingBodyGetter {

    /**
     * Keeps only the script's name and body. An answer that is not a JSON object throws
     * JSONException; a missing name or body ends the run through JsonDataFinder.
     */
    static JSONObject getFinalContent(String scriptContent) throws JSONException {
        JSONObject script = new JSONObject(scriptContent);
        JSONObject finalContent = new JSONObject();
        finalContent.put("name", JsonDataFinder.getStringFromJson(script, "name"));
        finalContent.put("body", JsonDataFinder.getStringFromJson(script, "body"));
        return finalContent;
    }
}
