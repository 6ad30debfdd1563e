package com.ls.artemis.customer.account1.delegate;

import com.ls.artemis.customer.account1.object.Customer;

/**
 * 客户信息处理Delegate，作为存取客户信息的代理
 *
 * @see Customer
 */
public interface ICustomerDelegate {
    /**
     * 获取客户子类型
     *
     * @return 客户类型
     */
    public Class getCustomerClassType();

    /**
     * 添加客户
     *
     * @param customer 客户
     */
    public void addCustomer(Customer customer) throws Exception;

    /**
     * 更新客户
     *
     * @param customer 客户
     */
    public void updateCustomer(Customer customer) throws Exception;

    /**
     * 有选择的获取用户信息
     *
     * @param customer 客户
     * @return 客户信息
     */
    public Customer getCustomer(Customer customer) throws Exception;
}
