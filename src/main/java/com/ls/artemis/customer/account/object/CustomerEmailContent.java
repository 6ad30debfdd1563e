/*
 * Declares no fields or methods of its own, so it carries exactly EmailContent's fields.
 */
package com.ls.artemis.customer.account.object;

import com.ls.artemis.customer.common.object.EmailContent;

/**
 * 客户邮件实体类
 */
public class CustomerEmailContent extends EmailContent {

	private static final long serialVersionUID = 1L;
}
