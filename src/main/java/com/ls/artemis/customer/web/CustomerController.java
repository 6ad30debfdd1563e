package com.ls.artemis.customer.web;

import com.ls.artemis.platform.web.AbstractController;

/**
 * {@link Customer} 模块 控制器 基类
 */
public abstract class CustomerController extends AbstractController {
}
