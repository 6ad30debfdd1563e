package com.ls.artemis.customer.account1.dao;

import com.ls.artemis.customer.account1.object.CustomerReg;

/**
 * 客户注册信息操作
 *
 * @see CustomerReg
 */
public interface CustomerRegDao {

    /**
     * 删除记录
     *
     * @param customerReg CustomerReg实例
     * @return
     */
    public int deleteByPrimaryKey(CustomerReg customerReg);

    /**
     * 插入客户注册信息
     *
     * @param customerReg CustomerReg实例
     * @return
     */
    public int insert(CustomerReg customerReg);

    /**
     * 查询客户注册信息
     *
     * @param customerReg CustomerReg实例
     * @return
     */
    public CustomerReg selectByPrimaryKey(CustomerReg customerReg);

    /**
     * 更新客户注册信息
     *
     * @param customerReg CustomerReg实例
     * @return
     */
    public int update(CustomerReg customerReg);

    /**
     * 更新用户验证码
     *
     * @param customerReg CustomerReg实例
     * @return
     */
    public int updateByEmail(CustomerReg customerReg);

    /**
     * 按照条件来查询邮箱验证码
     *
     * @param customerReg CustomerReg实例
     * @return
     */
    public int selectEmailValidateCode(CustomerReg customerReg);

}
