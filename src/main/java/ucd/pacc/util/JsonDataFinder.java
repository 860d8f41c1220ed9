package ucd.pacc.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.List;
import java.util.Optional;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Static lookups. On failure they call ErrorHandler.printErrorAndExit and return empty or null
 * only if that call returns.
 */
public class JsonDataFinder {

    /**
     * Shared across calls and used only to turn list results back into JSON text.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Method to find the data from the json
     * @param json
     *      json in which data is required to be found
     * @param dataPathInJson
     *          path of data in json
     * @return data
     */
    public static Optional<Object> findDataInJson(String json, String dataPathInJson) {
        try{
            Object found = JsonPath.read(json, dataPathInJson);
            // A list result is written to text and re-parsed, so callers get a jettison JSONArray
            // instead of a List.
            return Optional.ofNullable(ifListReturnJSONArray(found));  //a List is returned as JSONArray
        }
        catch (PathNotFoundException p){
            return Optional.empty();
        }

        catch (JSONException e){
            ErrorHandler.printErrorAndExit(" Unable to construct JSONArray for "+ dataPathInJson +" in json " + json);
        } catch (JsonProcessingException e) {
            ErrorHandler.printErrorAndExit("[ERROR] Unable to convert JsonArray/List structure into String for "+ dataPathInJson +" in "+ json);
        }
        // Reached only when printErrorAndExit returns after a failure.
        return Optional.empty();
    }

    /**
     * If the data_found_from_JsonPath is a LIST, then return this data as JsonArray
     * @param o
     *      data found from JsonPath
     * @return
     *          data as JsonArray if data is List or data
     * @throws JsonProcessingException
     * @throws JSONException
     */
    private static Object ifListReturnJSONArray (Object o) throws  JsonProcessingException, JSONException {
        if(o instanceof List){
            String data = mapper.writeValueAsString(o);
            return new JSONArray(data);
        }
        return o;
    }

    /**
     * Method to get the JSONObject at an index of a JSONArray
     * @param json
     *          json as JSONArray
     * @param index
     *          index of json to be retrived
     * @return
     *          json object with respect to index
     */
    public static  JSONObject getJsonFromJsonArray(JSONArray json, int index){
       try{
           // An element that is not a JSONObject throws ClassCastException, which is not caught
           // here.
           return (JSONObject)json.get(index);
       }
       catch (JSONException e){
           ErrorHandler.printErrorAndExit(" Unable to retrieve the index " +index+ " from json " + json);
       }
        return null;
    }

    /**
     * To get String data from JSON
     * @param json
     *      jsonformat from which data is requested
     * @param key
     *      key of the String in json
     * @return
     *      data
     */
    public static String getStringFromJson(JSONObject json, String key){
        try{
            // A value that is not a String throws ClassCastException, which is not caught here.
            return (String)json.get(key);
        }
        catch (JSONException e){
            ErrorHandler.printErrorAndExit(" Unable to get data :" + key + " from " + json);
        }
        return null;
    }
}
