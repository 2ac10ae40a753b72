/*
 * Wraps the JSON error object from a VK reply and reads its fields only when asked. Each getter
 * looks up one property and returns null when it is missing or cannot be read as the requested
 * type, so callers must check for null.
 */
package com.dalrevia.radio.vkapi;

import org.json.JSONException;
import org.json.JSONObject;

public class VKError {
  
  /** VK response property names */
  private static final String RESP_PROPERTY_ERROR_CODE = "error_code";
  private static final String RESP_PROPERTY_ERROR_MSG = "error_msg";
  private static final String RESP_PROPERTY_CAPTCHA_SID = "captcha_sid" ;
  private static final String RESP_PROPERTY_CAPTCHA_IMG = "captcha_img";

  /**
   * Compare with getErrorCode(); when the error carries no captcha fields, the captcha getters
   * return null.
   */
  public static final int RESP_ERROR_CAPTCHA_NEEDED = 14;
  
  private JSONObject mJSONError;
  
  public VKError(JSONObject jsonErrorResp) {
    mJSONError = jsonErrorResp;
  }

  /**
   * Returns a boxed Integer so that a missing or non-numeric error_code gives null rather than 0.
   */
  public Integer getErrorCode() {
    Integer code = null;
    try {
      code = mJSONError.getInt(RESP_PROPERTY_ERROR_CODE);
    } catch (JSONException e) {}
    
    return code;
  }

  public String getErrorMessage() {
    String msg = null;
    try {
      msg = mJSONError.getString(RESP_PROPERTY_ERROR_MSG);
    } catch (JSONException e) {}
    
    return msg;
  }
  
  /**
   * @return Captcha ID or null if captcha is not needed
   */
  public String getCaptchaSid() {
    String sid = null;
    try {
      sid = mJSONError.getString(RESP_PROPERTY_CAPTCHA_SID);
    } catch (JSONException e) {}
    
    return sid;
  }
  
  /**
   * @return Captcha image URL or null if captcha is not needed
   */
  public String getCaptchaImgUrl() {
    String imgUrl = null;
    try {
      imgUrl = mJSONError.getString(RESP_PROPERTY_CAPTCHA_IMG);
    } catch (JSONException e) {}
    
    return imgUrl;
  }

}
