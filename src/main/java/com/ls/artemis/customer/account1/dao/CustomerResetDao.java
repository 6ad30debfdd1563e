package com.ls.artemis.customer.account1.dao;

import com.ls.artemis.customer.account1.object.CustomerReset;

/**
 * 客户重置密码信息操作
 *
 * @see CustomerReset
 */
public interface CustomerResetDao {

    /**
     * @param custId 客户id
     * @return 删除结果
     * @see CustomerReset
     */
    int deleteByPrimaryKey(String custId);

    /**
     * @param record CustomerReset实例
     * @return 插入结果
     * @see CustomerReset
     */
    int insert(CustomerReset record);

    /**
     * @param custId 客户id
     * @return 查询结果
     * @see CustomerReset
     */
    CustomerReset selectByPrimaryKey(String custId);

    /**
     * @param record CustomerReset实例
     * @return 更新结果
     * @see CustomerReset
     */
    int update(CustomerReset record);
}
