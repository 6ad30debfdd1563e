/*
 * Declares persistence operations for CustomerCancel records: delete, insert and update return an
 * int; lookups go by id, by account through a record, or by parent id.
 */
package com.ls.artemis.customer.account.dao;

import com.ls.artemis.customer.account.object.CustomerCancel;

import java.util.List;

public interface CustomerCancelDao {
    int deleteByPrimaryKey(String id);

    int insert(CustomerCancel record);

    CustomerCancel selectById(String id);

    int update(CustomerCancel record);

    CustomerCancel selectByAccount(CustomerCancel record);

    List<CustomerCancel> selectParentId(String id);
}
