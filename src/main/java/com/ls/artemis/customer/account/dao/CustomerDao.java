/*
 * Declares persistence operations for Customer records: insert, update, delete by key, and lookups
 * by id, account, mobile or parent id.
 */
package com.ls.artemis.customer.account.dao;

import com.ls.artemis.customer.account.object.Customer;

import java.util.List;

public interface CustomerDao {
    int deleteByPrimaryKey(String id);

    int insert(Customer record);

    Customer selectById(String id);

    int update(Customer record);

    Customer selectByAccount(Customer c);

    List<Customer> selectParentId(String id);

	Customer selectMobileOnly(String mobile);


}
