/*
 * Sends an SMS on SMSThreadPoolExecutor and returns "1000" at once. The status is fixed before the
 * send runs, and send failures are only printed.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.service.ISendMessageService;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.SMSThreadPoolExecutor;

import org.springframework.stereotype.Service;

/**
 * 短信发送实现类.
 *
 */
@Service("sendMessageService")
public class SendMessageServiceImpl implements ISendMessageService {

    /**
     * 发送短信.
     */
    @Override
    public String sendSMS(final MobileContent content) {
        SMSThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendMobile(content);
                }
            });

        // This status is returned whether or not the queued send later succeeds.
        return "1000";
    }

    public void sendMobile(final MobileContent content) {
        try {
            SMSClient.send(content);
        } catch (Exception e) {
            // Failures end here, on the pool thread, and never reach the sendSMS caller.
            e.printStackTrace();
        }
    }
}
