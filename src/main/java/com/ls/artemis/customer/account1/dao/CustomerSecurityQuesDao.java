package com.ls.artemis.customer.account1.dao;

import com.ls.artemis.customer.account1.object.CustomerSecurityQues;

/**
 * 客户安全问题Dao
 *
 * @see CustomerSecurityQues
 */
public interface CustomerSecurityQuesDao {
    /**
     * 根据安全问题用户ID查找安全问题
     *
     * @param custId，客户ID标签信息
     * @return CustomerSecurityQues[]安全问题数组
     * @see CustomerSecurityQues
     */
    CustomerSecurityQues[] selectByCustId(String custId);

    /**
     * 插入安全问题
     *
     * @param custSecurityQues 安全问题
     */
    int insert(CustomerSecurityQues custSecurityQues);


    /**
     * 删除安全问题
     *
     * @see CustomerSecurityQues
     */
    int deleteByCustId(String custId);

}
