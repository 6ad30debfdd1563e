package com.ls.artemis.customer.account1.dao;

import com.ls.artemis.customer.account1.object.Customer;

/**
 * 客户信息保存Dao
 *
 * @see Customer
 */
public interface CustomerDao {

    /**
     * 删除记录
     *
     * @see Customer
     */
    public int deleteByPrimaryKey(String custId);

    /**
     * 插入客户信息
     *
     * @param cust Customer实例
     * @see Customer
     */
    public int insert(Customer cust);

    /**
     * 查询客户信息
     *
     * @param custId 客户id
     * @return Customer对象
     * @see Customer
     */
    public Customer selectById(String custId);

    /**
     * 更新客户信息
     *
     * @param cust Customer实例
     */
    public int update(Customer cust);

    /**
     * 根据账户信息查询客户
     *
     * @param customer
     * @return
     */
    public Customer selectByAccount(Customer customer);

    /**
     * 根据安全手机查找对应的个数
     *
     * @param secMobile
     * @return
     */
    public int selectCountBySafeMobile(String secMobile);
}
