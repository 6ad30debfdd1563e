/*
 * MyBatis mapper that reads, writes and deletes CustomerVerifyInfo rows by id or by an account
 * name and scene type pair.
 */
package com.ls.artemis.customer.account1.dao;

import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;

import org.apache.ibatis.annotations.Param;

public interface CustomerVerifyInfoDao {

    CustomerVerifyInfo selectVerifyInfoById(String id);

    CustomerVerifyInfo selectVerifyInfoByType(
            @Param("accountName") String userName,
            @Param("sceneType") String verifyType);

    /**
     * Returns the number of affected rows, as MyBatis does for writes.
     */
    int insertVerifyInfo(CustomerVerifyInfo record);

    int updateVerifyInfo(CustomerVerifyInfo record);

    int deleteVerifyInfoById(String id);

    int deleteVerifyInfo(
            @Param("accountName") String userName,
            @Param("sceneType") String verifyType);

    public CustomerVerifyInfo selectVerifyInfoByPrimaryKey(CustomerVerifyInfo customerVerifyInfo);
}
