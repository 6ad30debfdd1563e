/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.ls.artemis.customer.account1.delegate;

public interface IModifyPasswordDelegate {
}
