/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.audit;

import com.ls.themis.core.authentication.UserObject;

import java.util.Date;

/** The audit trail: one log line an action. */
public class AuditManager {

	public static void audit(UserObject userObject, String module, String category, String action,
			Exception suppressedException) {
		Object account = userObject == null ? null : userObject.getAccountObject();
		System.out.println("[Audit] " + new Date() + " " + module + "/" + category + " " + action + " by "
				+ (account == null ? "-" : account.toString())
				+ (suppressedException == null ? " ok" : " failed: " + suppressedException.getMessage()));
	}
}
