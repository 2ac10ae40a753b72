/*
 * Tests how VKResponse reads a VK API reply. A reply without an error object is a success. A reply
 * with an error object exposes its code, message and captcha fields through VKError, and any
 * missing or malformed field reads as null.
 */
package com.dalrevia.radio.vkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VKResponseTest {

	private static VKResponse response(String json) throws Exception {
		return new VKResponse(new JSONObject(json));
	}

	@Test
	public void successHasNoErrorObject() throws Exception {
		VKResponse posted = response("{\"response\":{\"post_id\":1}}");
		assertTrue(posted.isSuccess());
		assertNull(posted.getError());
		// An explicit JSON null error still counts as success.
		assertTrue(response("{\"error\":null}").isSuccess());
	}

	@Test
	public void errorObjectGivesCodeMessageAndCaptchaFields() throws Exception {
		VKResponse captcha = response("{\"error\":{\"error_code\":14,\"error_msg\":\"Captcha needed\","
				+ "\"captcha_sid\":\"42\",\"captcha_img\":\"http://vk/captcha.php?sid=42\"}}");
		assertFalse(captcha.isSuccess());
		VKError error = captcha.getError();
		// getErrorCode returns an Integer, so the constant is boxed for the comparison.
		assertEquals(Integer.valueOf(VKError.RESP_ERROR_CAPTCHA_NEEDED), error.getErrorCode());
		assertEquals("Captcha needed", error.getErrorMessage());
		assertEquals("42", error.getCaptchaSid());
		assertEquals("http://vk/captcha.php?sid=42", error.getCaptchaImgUrl());
	}

	@Test
	public void missingOrMalformedFieldsGiveNull() throws Exception {
		// A non-numeric error_code gives null rather than throwing, and absent fields give null
		// too.
		VKError bare = response("{\"error\":{\"error_code\":\"many\"}}").getError();
		assertNull(bare.getErrorCode());
		assertNull(bare.getErrorMessage());
		assertNull(bare.getCaptchaSid());
		assertNull(bare.getCaptchaImgUrl());

		// An error given as a string rather than an object marks failure yet yields no VKError, so
		// getError can be null even when isSuccess is false.
		VKResponse notAnObject = response("{\"error\":\"denied\"}");
		assertFalse(notAnObject.isSuccess());
		assertNull(notAnObject.getError());
	}
}
