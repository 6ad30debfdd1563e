/*
 * Single-method strategy that checks a VerificationParmeter and reports pass or fail as a boolean.
 */
package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.VerificationParmeter;

public interface VerificationFactory {
	public boolean verify(VerificationParmeter verifyPara) throws Exception;
}
