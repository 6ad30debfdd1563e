package com.ls.artemis.customer.account1.delegate;

/**
 * 功能说明：配置安全策略
 * 可以配置的项目有，安全问题的个数等
 */
public interface IGeneralDelegate {
    /**
     * 获取安全问题配置数目
     *
     * @return
     */
    public int getSecQuesCount();

    /**
     * 是否启用安全问题
     *
     * @return
     */
    public boolean enableSecQues();

    /**
     * 是否启用安全控件
     *
     * @return
     */
    public boolean enableSecController();


    /**
     * 是否启用CA证书
     *
     * @return
     */
    public boolean enableSecCA();
}
