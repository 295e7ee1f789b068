package com.sf.sdk.ads;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Error that happens when requesting and showing CMP message.
 */
public interface SFCmpError {

	/**
	 * Error code values.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({
			// The listed codes are -1 and 1 to 4, with zero not among them. Neither getCode nor
			// getCmpCode is annotated with @Code, so lint does not check returned values against
			// this list.
			Code.UNSPECIFIED, Code.INTEGRATION_ERROR, Code.INTERNET_ERROR,
					Code.FORM_UNAVAILABLE, Code.FORM_NOT_REQUIRED,
	})
	public @interface Code {
		/**
		 * Indicates an unspecified error.
		 */
		int UNSPECIFIED = -1;

		/**
		 * Indicates a form error due to an integration error.
		 */
		int INTEGRATION_ERROR = 1;

		/**
		 * Indicates an error due to the internet being unavailable.
		 */
		int INTERNET_ERROR = 2;

		/**
		 * Indicates an error due to the form being unavailable.
		 */
		int FORM_UNAVAILABLE = 3;

		/**
		 * Indicates an error due to consent not being required.
		 */
		int FORM_NOT_REQUIRED = 4;
	}

	/**
	 * @return a code identifying the type of error.
	 */
	int getCode();

	/**
	 * @return a {@link String} describing the error.
	 */
	String getMessage();

	/**
	 * @return a CMP code identifying the type of error.
	 */
	int getCmpCode();

	/**
	 * @return a {@link String} describing the CMP error.
	 */
	String getCmpMessage();
}
