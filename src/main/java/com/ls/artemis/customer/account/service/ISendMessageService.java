/*
 * Declares sending an SMS built from a MobileContent, which returns a String result.
 */
package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.common.object.MobileContent;

public interface ISendMessageService {
	public String sendSMS(MobileContent record);
	
}
