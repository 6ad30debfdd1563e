/*
 * Declares basic create, read, update and delete operations for CustomerReset records, keyed by a
 * String id.
 */
package com.ls.artemis.customer.account.dao;

import com.ls.artemis.customer.account.object.CustomerReset;

public interface CustomerResetDao {
    int deleteByPrimaryKey(String id);

    int insert(CustomerReset record);

    CustomerReset selectByPrimaryKey(String id);

    int update(CustomerReset record);
}
