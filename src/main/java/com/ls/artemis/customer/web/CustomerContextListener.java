/*
 * Registers JSON handler factories with JsonHandlerProvider when the Spring context publishes an
 * event, so service message contexts and Customer objects can be serialized as JSON.
 */
package com.ls.artemis.customer.web;

import com.longshine.indigo.serialization.json.JsonHandlerFactory;
import com.longshine.indigo.serialization.json.JsonHandlerProvider;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.serialization.json.JsonServiceMessageContextHandlerFactory;
import com.ls.artemis.customer.account.object.Customer;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * {@link Customer} 系统上下文监听器
 */
public class CustomerContextListener implements ApplicationListener {

	/** 
	 * @see org.springframework.context.ApplicationListener#onApplicationEvent(org.springframework.context.ApplicationEvent)
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		// The event type is not checked, so this registration runs for every event the listener
		// receives.
		JsonHandlerProvider.addFactory(ServiceMessageContext.class, new JsonServiceMessageContextHandlerFactory());
		// Customer uses a generic factory built from its class.
		JsonHandlerProvider.addFactory(Customer.class, new JsonHandlerFactory(Customer.class));
	}

}
