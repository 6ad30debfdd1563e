/*
 * Callback contract for assigning roles to a user after successful authentication.
 */
package com.ls.artemis.customer.authentication.delegate;

import com.ls.themis.core.authentication.UserObject;

public interface IAuthenticationDelegate {
	void dispatchUserRole(UserObject userObject);
}
