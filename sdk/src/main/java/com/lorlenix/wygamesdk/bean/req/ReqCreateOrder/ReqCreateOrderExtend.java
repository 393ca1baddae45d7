package com.lorlenix.wygamesdk.bean.req.ReqCreateOrder;

/**
 * 创建订单时的扩展参数
 */
public class ReqCreateOrderExtend {
}
