package com.ls.artemis.customer.common.dao;

import com.ls.artemis.customer.common.object.SecurityQues;

/**
 * 安全问题Dao
 *
 * @see SecurityQues
 */
public interface SecurityQuesDao {
    /**
     * @return 全部安全问题
     */
    SecurityQues[] selectAll();
    /**
     * @param ids 安全问题Id
     * @return 这些Id的安全问题
     */
    SecurityQues[] selectByIds(String[] ids);
}
