/*
 * Wraps a parsed VK reply, which counts as successful when its error property is absent or JSON
 * null. getError() wraps that property in a VKError and returns null when it is missing or is not
 * an object.
 */
package com.dalrevia.radio.vkapi;

import org.json.JSONException;
import org.json.JSONObject;

public class VKResponse {

  /** VK response property names */
  private static final String RESP_PROPERTY_ERROR = "error";
  
  private JSONObject mSrc;
  
  public VKResponse(JSONObject srcJSON) {
    mSrc = srcJSON;
  }
  
  public boolean isSuccess() {
    return mSrc.isNull(RESP_PROPERTY_ERROR);
  }
  
  public VKError getError() {
    VKError err = null;
    try {
      JSONObject jsonErrObj = mSrc.getJSONObject(RESP_PROPERTY_ERROR);
      err = new VKError(jsonErrObj);
    } catch (JSONException e) {}
    
    return err;
  }

}
