/*
 * Declares persistence operations for CustomerReg records; lookups go by activation key, by a
 * record used as the probe, or by parent id, and selectEmailValidateCode returns an int, not a
 * record.
 */
package com.ls.artemis.customer.account.dao;

import com.ls.artemis.customer.account.object.CustomerReg;

import java.util.List;

public interface CustomerRegDao {
    int deleteByPrimaryKey(String id);

    int insert(CustomerReg record);

    CustomerReg selectByActivePrimaryKey(String activeKey);

    int update(CustomerReg record);

	CustomerReg selectByPrimaryKey(CustomerReg record);

	int selectEmailValidateCode(CustomerReg customerReg);

	List<CustomerReg> selectByParentId(String id);
}
